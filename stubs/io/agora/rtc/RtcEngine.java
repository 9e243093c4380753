package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Plain stand-in for Agora RTC 3.x's RtcEngine (io.agora.rtc). The real SDK needs Android's native
 * libraries and Agora's servers; here no audio or video flows. What it does:
 * - joinChannel reports onJoinChannelSuccess(channel, uid, elapsed) and then, standing in for "the
 *   teacher is in the channel", onUserJoined and onFirstRemoteVideoDecoded for {@link #TEACHER_UID}
 *   (the live screen places the teacher's video on onFirstRemoteVideoDecoded);
 * - leaveChannel reports onLeaveChannel, if a channel was joined;
 * - setupRemoteVideo records the canvas per uid; CreateTextureView gives a plain TextureView.
 * Callbacks are posted to the main looper (the real SDK calls them on its own thread).
 */
public class RtcEngine {

    /** The uid of the remote user that every joined channel reports. */
    public static final int TEACHER_UID = 999999999;
    /** No real stream: the size reported for the remote video. */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    private static RtcEngine engine;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean videoEnabled;
    private String channel;
    /** Counts joins, so callbacks of a channel already left are dropped. */
    private int session;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        engine = new RtcEngine(handler);
        return engine;
    }

    public static synchronized void destroy() {
        if (engine != null) {
            engine.channel = null;
            engine.session++;
            engine = null;
        }
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    /** No audio or video flows here, so the profile changes nothing. */
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    /** uid 0 means "assign one". Returns -17 (join rejected) while already in a channel. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channel != null) {
            return -17;
        }
        long start = SystemClock.elapsedRealtime();
        int uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        channel = channelName;
        int joined = ++session;
        mainHandler.post(() -> {
            if (joined != session) {
                return;
            }
            int elapsed = (int) (SystemClock.elapsedRealtime() - start);
            handler.onJoinChannelSuccess(channelName, uid, elapsed);
            handler.onUserJoined(TEACHER_UID, elapsed);
            if (videoEnabled) {
                handler.onFirstRemoteVideoDecoded(TEACHER_UID, VIDEO_WIDTH, VIDEO_HEIGHT, elapsed);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        session++;
        remoteCanvases.clear();
        mainHandler.post(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        remoteCanvases.put(remote.uid, remote);
        return 0;
    }
}
