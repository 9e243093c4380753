/*
 * Part of the backend stand-in (see Backend.java): the replay. The replay rooms are entries of db "rooms" (served by
 * LiveApi): a video replay has `videoUrl`; a whiteboard replay has `playDraw` (the recording, files/replay_draw_101.json:
 * {command, content, draw_time, ppt_id} per action, draw_time in epoch ms between the room's startTime and endTime)
 * and `playUrl` (the audio). The media files (files/replay_video.mp4, replay_audio.m4a) hold only an MP4 movie header
 * (moov/mvhd) giving their duration, which is all the player stand-in reads. Here: the watch time a student reports
 * (db "learn": the longest time reported per user and lesson, in seconds).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ReplayApi {
    static void register(Backend b) {
        if (!b.db.has("learn")) b.db.add("learn", new JsonArray());
        b.route("POST", "/api/v1/finish/lesson/{id}/learn", true, req -> {
            int lessonId = req.pathInt("id");
            if (CourseApi.lesson(b, lessonId) == null) throw new Backend.ApiError(404, "课节不存在");
            long time;
            try {
                time = Long.parseLong(req.param("time"));
            } catch (NumberFormatException e) {
                throw new Backend.ApiError(400, "时长错误");
            }
            JsonArray learn = b.db.getAsJsonArray("learn");
            for (JsonElement e : learn) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("userId").getAsInt() == req.userId && o.get("lessonId").getAsInt() == lessonId) {
                    o.addProperty("time", Math.max(time, o.get("time").getAsLong()));
                    return null;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("userId", req.userId);
            o.addProperty("lessonId", lessonId);
            o.addProperty("time", time);
            learn.add(o);
            return null;
        });
    }
}
