/*
 * Part of the backend stand-in (see Backend.java): the endpoints of one area, here homework and the
 * wrong-question book. Data: db "homework" (per lesson: questions with their options, "isTrue" "1" on the
 * correct ones; "expireDay" = days from today; "subject" = subject id of the course), "submissions" (a
 * user's answers to a homework, with the score) and "wrong" (userId, homeworkId, questionId: the choice
 * questions a user answered wrong, kept until removed). Submitting grades the choice questions from the
 * correct options; short answers are left to the teacher and not scored.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeworkApi {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static void register(Backend b) {
        CourseApi.homeworkOfLesson = (userId, lessonId) -> list(b, userId, lessonId);

        b.route("GET", "/api/v1/homework/list/{id}", true, req -> {
            JsonObject lesson = CourseApi.lesson(b, req.pathInt("id"));
            if (lesson == null) throw new Backend.ApiError(400, "课节不存在");
            checkEnrolled(b, req.userId, lesson);
            return list(b, req.userId, req.pathInt("id"));
        });

        b.route("GET", "/api/v1/homework/nosubmit/{id}", true, req -> {
            JsonObject hw = homework(b, req.userId, req.pathInt("id"));
            if (submission(b, req.userId, req.pathInt("id")) != null) throw new Backend.ApiError(400, "作业已提交");
            JsonArray list = new JsonArray();
            for (JsonElement e : hw.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("id", q.get("id"));
                o.add("type", q.get("type"));
                o.add("title", q.get("title"));
                o.addProperty("img", str(q, "img"));
                o.addProperty("titleImgWidth", num(q, "titleImgWidth"));
                o.addProperty("titleImgHeigh", num(q, "titleImgHeigh"));
                // no answers here: a short answer's model answer (its option) and the isTrue flags stay back
                JsonArray options = new JsonArray();
                for (JsonElement oe : q.get("type").getAsInt() == 3 ? new JsonArray() : options(q)) {
                    JsonObject opt = option(oe.getAsJsonObject());
                    opt.remove("isTrue");
                    options.add(opt);
                }
                o.add("options", options);
                list.add(o);
            }
            return list;
        });

        b.route("POST", "/api/v1/homework/upload", true, req -> {
            byte[] data = req.files.get("uploadfile");
            if (data == null || data.length == 0) throw new Backend.ApiError(400, "没有上传文件");
            return b.saveUpload(req.fileNames.get("uploadfile"), data);
        });

        b.route("POST", "/api/v1/homework/save/{id}", true, req -> {
            int homeworkId = req.pathInt("id");
            JsonObject hw = homework(b, req.userId, homeworkId);
            if (!String.valueOf(hw.get("lessonId").getAsInt()).equals(req.param("lessonid"))) {
                throw new Backend.ApiError(400, "作业不属于该课节");
            }
            if (submission(b, req.userId, homeworkId) != null) throw new Backend.ApiError(400, "作业已提交");
            if (expired(hw)) throw new Backend.ApiError(400, "作业已过期");
            Map<Integer, JsonObject> given = new LinkedHashMap<>();
            try {
                for (JsonElement e : JsonParser.parseString(req.param("data")).getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject();
                    given.put(Integer.parseInt(a.get("question_id").getAsString()), a);
                }
            } catch (RuntimeException e) {
                throw new Backend.ApiError(400, "答案格式错误");
            }
            // every question needs an answer (text, options or images)
            JsonArray answers = new JsonArray();
            for (JsonElement e : hw.getAsJsonArray("questions")) {
                int qid = e.getAsJsonObject().get("id").getAsInt();
                JsonObject a = given.get(qid);
                String text = a == null || !a.has("answer") ? "" : a.get("answer").getAsString();
                JsonArray imgs = a == null || !a.has("answer_img") ? new JsonArray() : a.getAsJsonArray("answer_img");
                if (text.isEmpty() && imgs.size() == 0) return 0;
                JsonObject s = new JsonObject();
                s.addProperty("questionId", qid);
                s.addProperty("answer", text);
                s.add("answerImg", imgs);
                answers.add(s);
            }
            int choices = 0;
            int right = 0;
            JsonArray wrong = b.db.getAsJsonArray("wrong");
            for (int i = 0; i < answers.size(); i++) {
                JsonObject q = hw.getAsJsonArray("questions").get(i).getAsJsonObject();
                if (q.get("type").getAsInt() == 3) continue;
                choices++;
                int qid = q.get("id").getAsInt();
                removeWrong(b, req.userId, Set.of(qid));
                if (correctOptions(q).equals(chosen(answers.get(i).getAsJsonObject().get("answer").getAsString()))) {
                    right++;
                } else {
                    JsonObject w = new JsonObject();
                    w.addProperty("userId", req.userId);
                    w.addProperty("homeworkId", homeworkId);
                    w.addProperty("questionId", qid);
                    wrong.add(w);
                }
            }
            JsonObject sub = new JsonObject();
            sub.addProperty("userId", req.userId);
            sub.addProperty("homeworkId", homeworkId);
            sub.addProperty("score", choices == 0 ? 100 : Math.round(100f * right / choices));
            sub.add("answers", answers);
            b.db.getAsJsonArray("submissions").add(sub);
            return 1;
        });

        b.route("GET", "/api/v1/homework/submited/{id}", true, req -> {
            JsonObject hw = homework(b, req.userId, req.pathInt("id"));
            JsonObject sub = submission(b, req.userId, req.pathInt("id"));
            if (sub == null) throw new Backend.ApiError(400, "作业还未提交");
            JsonArray list = new JsonArray();
            for (JsonElement e : hw.getAsJsonArray("questions")) {
                list.add(analysis(e.getAsJsonObject(), sub));
            }
            return list;
        });

        b.route("GET", "/api/v1/wrong/course-list", true, req -> {
            // course id -> subjects of the homework its wrong questions came from
            Map<Integer, Set<Integer>> courses = new LinkedHashMap<>();
            for (JsonObject w : wrongOf(b, req.userId)) {
                JsonObject hw = homeworkById(b, w.get("homeworkId").getAsInt());
                int courseId = CourseApi.lesson(b, hw.get("lessonId").getAsInt()).get("courseId").getAsInt();
                courses.computeIfAbsent(courseId, k -> new HashSet<>()).add(hw.get("subject").getAsInt());
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : b.db.getAsJsonArray("courses")) {
                JsonObject course = e.getAsJsonObject();
                Set<Integer> subjects = courses.get(course.get("id").getAsInt());
                if (subjects == null) continue;
                JsonObject o = new JsonObject();
                o.add("id", course.get("id"));
                o.add("title", course.get("title"));
                JsonArray s = new JsonArray();
                subjects.forEach(s::add);
                o.add("subjects", s);
                list.add(o);
            }
            return list;
        });

        b.route("GET", "/api/v1/wrong/list/{id}", true, req -> {
            int courseId = req.pathInt("id");
            JsonArray list = new JsonArray();
            for (JsonObject w : wrongOf(b, req.userId)) {
                JsonObject hw = homeworkById(b, w.get("homeworkId").getAsInt());
                JsonObject lesson = CourseApi.lesson(b, hw.get("lessonId").getAsInt());
                if (lesson.get("courseId").getAsInt() != courseId) continue;
                int qid = w.get("questionId").getAsInt();
                JsonObject q = null;
                for (JsonElement e : hw.getAsJsonArray("questions")) {
                    if (e.getAsJsonObject().get("id").getAsInt() == qid) q = e.getAsJsonObject();
                }
                JsonObject l = new JsonObject();
                l.add("id", lesson.get("id"));
                l.add("title", lesson.get("title"));
                JsonObject o = new JsonObject();
                o.addProperty("questionId", qid);
                o.add("lesson", l);
                o.add("homeworkBean", analysis(q, submission(b, req.userId, hw.get("id").getAsInt())));
                list.add(o);
            }
            return list;
        });

        b.route("POST", "/api/v1/wrong/move", true, req -> {
            // the app sends a JSON array text "[12,13]"; "12,13" is read the same way
            Set<Integer> ids = new HashSet<>();
            try {
                for (String s : req.param("question_ids").replace("[", "").replace("]", "").split(",")) {
                    if (!s.trim().isEmpty()) ids.add(Integer.parseInt(s.trim()));
                }
            } catch (RuntimeException e) {
                throw new Backend.ApiError(400, "参数错误");
            }
            return removeWrong(b, req.userId, ids) > 0;
        });
    }

    /** The homework of a lesson as the user sees it (HomeworkListBean JSON). */
    static JsonArray list(Backend b, int userId, int lessonId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : b.db.getAsJsonArray("homework")) {
            JsonObject hw = e.getAsJsonObject();
            if (hw.get("lessonId").getAsInt() != lessonId) continue;
            JsonObject sub = submission(b, userId, hw.get("id").getAsInt());
            JsonObject o = new JsonObject();
            o.add("id", hw.get("id"));
            o.add("lessonId", hw.get("lessonId"));
            o.add("title", hw.get("title"));
            o.addProperty("status", sub != null ? 4 : expired(hw) ? 3 : 1);
            o.addProperty("currectScore", sub != null ? sub.get("score").getAsInt() : 0);
            o.addProperty("expiredAt", expiredAt(hw));
            list.add(o);
        }
        return list;
    }

    /** One question with its correct options and the user's answer (HomeworkAnalysisBean JSON). */
    private static JsonObject analysis(JsonObject q, JsonObject sub) {
        JsonObject o = new JsonObject();
        o.add("type", q.get("type"));
        o.add("title", q.get("title"));
        o.addProperty("titleImg", str(q, "img"));
        o.addProperty("titleImgWidth", num(q, "titleImgWidth"));
        o.addProperty("titleImgHeigh", num(q, "titleImgHeigh"));
        JsonArray options = new JsonArray();
        for (JsonElement oe : options(q)) options.add(option(oe.getAsJsonObject()));
        o.add("options", options);
        o.addProperty("parsing", str(q, "parsing"));
        o.addProperty("parsingImg", str(q, "parsingImg"));
        o.addProperty("parsingImgWidth", num(q, "parsingImgWidth"));
        o.addProperty("parsingImgHeigh", num(q, "parsingImgHeigh"));
        for (JsonElement e : sub.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("questionId").getAsInt() != q.get("id").getAsInt()) continue;
            JsonObject u = new JsonObject();
            u.addProperty("answer", str(a, "answer"));
            JsonArray imgs = a.getAsJsonArray("answerImg");
            u.addProperty("answerImg", imgs == null || imgs.size() == 0 ? "" : imgs.toString());
            u.addProperty("currecting", str(a, "currecting"));
            u.addProperty("currectingImg", str(a, "currectingImg"));
            u.addProperty("currectingImgWidth", num(a, "currectingImgWidth"));
            u.addProperty("currectingImgHeigh", num(a, "currectingImgHeigh"));
            o.add("userAnswer", u);
        }
        return o;
    }

    private static JsonObject option(JsonObject opt) {
        JsonObject o = new JsonObject();
        o.add("id", opt.get("id"));
        o.addProperty("option", str(opt, "option"));
        o.addProperty("img", str(opt, "img"));
        o.addProperty("imgWidth", num(opt, "imgWidth"));
        o.addProperty("imgHeigh", num(opt, "imgHeigh"));
        o.addProperty("isTrue", "1".equals(str(opt, "isTrue")) ? "1" : "0");
        return o;
    }

    private static JsonArray options(JsonObject q) {
        return q.has("options") ? q.getAsJsonArray("options") : new JsonArray();
    }

    private static Set<Integer> correctOptions(JsonObject q) {
        Set<Integer> set = new HashSet<>();
        for (JsonElement e : options(q)) {
            if ("1".equals(str(e.getAsJsonObject(), "isTrue"))) set.add(e.getAsJsonObject().get("id").getAsInt());
        }
        return set;
    }

    /** Option ids as the app sends them ("15,12"); an unreadable answer chooses nothing. */
    private static Set<Integer> chosen(String answer) {
        Set<Integer> set = new HashSet<>();
        try {
            for (String s : answer.split(",")) set.add(Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            set.clear();
        }
        return set;
    }

    /** The homework, which must exist and belong to a course of the user. */
    private static JsonObject homework(Backend b, int userId, int id) {
        JsonObject hw = homeworkById(b, id);
        if (hw == null) throw new Backend.ApiError(400, "作业不存在");
        checkEnrolled(b, userId, CourseApi.lesson(b, hw.get("lessonId").getAsInt()));
        return hw;
    }

    private static JsonObject homeworkById(Backend b, int id) {
        for (JsonElement e : b.db.getAsJsonArray("homework")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static void checkEnrolled(Backend b, int userId, JsonObject lesson) {
        if (!CourseApi.enrolled(b, userId, lesson.get("courseId").getAsInt())) {
            throw new Backend.ApiError(400, "未报名该课程");
        }
    }

    private static JsonObject submission(Backend b, int userId, int homeworkId) {
        for (JsonElement e : b.db.getAsJsonArray("submissions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("userId").getAsInt() == userId && s.get("homeworkId").getAsInt() == homeworkId) return s;
        }
        return null;
    }

    private static List<JsonObject> wrongOf(Backend b, int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.db.getAsJsonArray("wrong")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == userId) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Removes the user's wrong questions with these ids; returns how many were removed. */
    private static int removeWrong(Backend b, int userId, Set<Integer> questionIds) {
        JsonArray wrong = b.db.getAsJsonArray("wrong");
        int removed = 0;
        for (int i = wrong.size() - 1; i >= 0; i--) {
            JsonObject w = wrong.get(i).getAsJsonObject();
            if (w.get("userId").getAsInt() == userId && questionIds.contains(w.get("questionId").getAsInt())) {
                wrong.remove(i);
                removed++;
            }
        }
        return removed;
    }

    private static String expiredAt(JsonObject hw) {
        return LocalDate.now().plusDays(hw.get("expireDay").getAsInt()).format(DAY) + " 23:59:59";
    }

    private static boolean expired(JsonObject hw) {
        return LocalDateTime.now().isAfter(LocalDate.now().plusDays(hw.get("expireDay").getAsInt()).atTime(23, 59, 59));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }
}
