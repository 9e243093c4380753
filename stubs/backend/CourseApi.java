/*
 * Part of the backend stand-in (see Backend.java): the endpoints of one area, here courses and lessons
 * (my courses, a course's lessons, the days that have lessons, the lessons of a day, a lesson's detail and
 * the check before entering a lesson). Data: db "courses" and "lessons"; a lesson's date is "day" (days
 * from today) with "start"/"end" times, so the seed stays current.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BiFunction;

final class CourseApi {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DOT_DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The homework of a lesson for a user (HomeworkListBean JSON), as the homework area lists it; that area
     * sets this in HomeworkApi.register. Empty until then.
     */
    static BiFunction<Integer, Integer, JsonArray> homeworkOfLesson = (userId, lessonId) -> new JsonArray();

    static void register(Backend b) {
        b.route("GET", "/api/v1/my/course", true, req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : b.db.getAsJsonArray("courses")) {
                JsonObject course = e.getAsJsonObject();
                if (!inCourse(course, req.userId)) continue;
                List<JsonObject> lessons = mainLessons(b, course.get("id").getAsInt());
                JsonObject o = new JsonObject();
                o.add("id", course.get("id"));
                o.add("title", course.get("title"));
                o.add("tips", course.get("tips"));
                o.addProperty("lessons", lessons.size());
                o.addProperty("overCount", lessons.stream().filter(l -> l.get("status").getAsInt() == 3).count());
                o.add("teacher", course.get("teacher"));
                if (course.has("assistantInfo")) o.add("assistantInfo", assistant(b, course));
                list.add(o);
            }
            return list;
        });

        b.route("GET", "/api/v2/my/course/{id}", true, req -> {
            JsonObject course = course(b, req.pathInt("id"));
            if (course == null || !inCourse(course, req.userId)) throw new Backend.ApiError(400, "未报名该课程");
            List<JsonObject> lessons = mainLessons(b, course.get("id").getAsInt());
            JsonArray infos = new JsonArray();
            for (JsonObject l : lessons) {
                JsonObject o = new JsonObject();
                o.add("id", l.get("id"));
                o.add("number", l.get("no"));
                o.add("title", l.get("title"));
                o.addProperty("startAt", startAt(l));
                o.addProperty("endAt", endAt(l));
                o.add("status", l.get("status"));
                o.addProperty("finish", finish(req.userId, l));
                infos.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("title", course.get("title"));
            o.addProperty("startDate", lessons.isEmpty() ? "" : date(lessons.get(0)).format(DOT_DAY));
            o.addProperty("endDate", lessons.isEmpty() ? "" : date(lessons.get(lessons.size() - 1)).format(DOT_DAY));
            o.addProperty("lessons", lessons.size());
            o.add("type", course.get("type"));
            if (course.has("assistantInfo")) o.add("assistantInfo", assistant(b, course));
            o.add("classInfos", infos);
            return o;
        });

        b.route("GET", "/api/v1/my/coursedate", true, req -> {
            LocalDate from = parseDay(req.param("s_date"));
            LocalDate to = parseDay(req.param("e_date"));
            TreeSet<String> days = new TreeSet<>();
            for (JsonObject l : myLessons(b, req.userId)) {
                LocalDate d = date(l);
                if (!d.isBefore(from) && !d.isAfter(to)) days.add(d.format(DAY));
            }
            return new ArrayList<>(days);
        });

        b.route("GET", "/api/v2/date/course", true, req -> {
            LocalDate day = parseDay(req.param("date"));
            JsonArray list = new JsonArray();
            String next = "";
            LocalDateTime after = LocalDateTime.now().isAfter(day.atStartOfDay()) ? LocalDateTime.now() : day.atStartOfDay();
            for (JsonObject l : myLessons(b, req.userId)) {
                if (date(l).equals(day)) {
                    JsonObject course = course(b, l.get("courseId").getAsInt());
                    JsonObject o = new JsonObject();
                    o.add("id", l.get("id"));
                    o.add("courseTitle", course.get("title"));
                    o.add("startTime", l.get("start"));
                    o.add("endTime", l.get("end"));
                    o.add("number", l.get("no"));
                    o.add("status", l.get("status"));
                    o.addProperty("finish", finish(req.userId, l));
                    o.add("courseType", course.get("type"));
                    if (course.has("assistantInfo")) o.add("assistantInfo", assistant(b, course));
                    list.add(o);
                } else if (next.isEmpty() && LocalDateTime.parse(startAt(l), TIME).isAfter(after)) {
                    next = startAt(l).substring(0, 16);
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            o.addProperty("nextClassTime", list.size() == 0 ? next : "");
            return o;
        });

        b.route("GET", "/api/v2/my/lesson/{id}", true, req -> {
            JsonObject l = lesson(b, req.pathInt("id"));
            if (l == null || l.has("of")) throw new Backend.ApiError(400, "课节不存在");
            JsonObject course = course(b, l.get("courseId").getAsInt());
            if (!inCourse(course, req.userId)) throw new Backend.ApiError(400, "未报名该课程");
            JsonArray teachers = course.getAsJsonArray("teacher");
            JsonObject o = new JsonObject();
            o.add("id", l.get("id"));
            o.add("courseId", l.get("courseId"));
            o.add("no", l.get("no"));
            o.add("title", l.get("title"));
            String handout = l.get("handout").getAsString();
            o.addProperty("handoutDraw", handout.isEmpty() ? "" : b.url("/files/" + handout));
            o.addProperty("startAt", startAt(l));
            o.addProperty("endAt", endAt(l));
            o.addProperty("teacherName", teachers.size() == 0 ? "" : teachers.get(0).getAsJsonObject().get("realName").getAsString());
            o.add("status", l.get("status"));
            o.addProperty("finish", finish(req.userId, l));
            // the assistant's own lessons around this one, when the app names that assistant
            String assistantId = req.param("assistant_id");
            for (JsonElement e : b.db.getAsJsonArray("lessons")) {
                JsonObject a = e.getAsJsonObject();
                if (a.has("of") && a.get("of").getAsInt() == l.get("id").getAsInt()
                        && a.get("assistantUserId").getAsString().equals(assistantId)) {
                    JsonObject s = new JsonObject();
                    s.add("id", a.get("id"));
                    s.add("lessonId", a.get("id"));
                    s.add("courseId", a.get("courseId"));
                    s.add("title", a.get("title"));
                    s.add("status", a.get("status"));
                    s.addProperty("finish", a.get("status").getAsInt() == 3);
                    s.addProperty("startAt", startAt(a));
                    s.addProperty("endAt", endAt(a));
                    o.add("before".equals(a.get("place").getAsString()) ? "lessonBefor" : "lessonAfter", s);
                }
            }
            o.add("homeworkListBeanList", homeworkOfLesson.apply(req.userId, l.get("id").getAsInt()));
            return o;
        });

        b.route("GET", "/api/v1/check/lesson/{id}", true, req -> {
            JsonObject l = lesson(b, req.pathInt("id"));
            if (l == null) throw new Backend.ApiError(400, "课节不存在");
            if (!enrolled(b, req.userId, l.get("courseId").getAsInt())) throw new Backend.ApiError(400, "未报名该课程");
            if (l.get("status").getAsInt() == 1) throw new Backend.ApiError(400, "课程还未开始");
            return l.get("status");
        });
    }

    /** The lesson with this id (main or assistant's), or null. */
    static JsonObject lesson(Backend b, int id) {
        for (JsonElement e : b.db.getAsJsonArray("lessons")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean enrolled(Backend b, int userId, int courseId) {
        JsonObject course = course(b, courseId);
        return course != null && inCourse(course, userId);
    }

    static String startAt(JsonObject lesson) {
        return date(lesson).format(DAY) + " " + lesson.get("start").getAsString() + ":00";
    }

    static String endAt(JsonObject lesson) {
        return date(lesson).format(DAY) + " " + lesson.get("end").getAsString() + ":00";
    }

    private static LocalDate date(JsonObject lesson) {
        return LocalDate.now().plusDays(lesson.get("day").getAsInt());
    }

    /** The app sends "yyyy-MM-dd", and "y-M-d" (unpadded) after a tap in the month calendar. */
    private static LocalDate parseDay(String s) {
        try {
            return LocalDate.parse(s, DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Backend.ApiError(400, "日期格式错误");
        }
    }

    private static JsonObject course(Backend b, int id) {
        for (JsonElement e : b.db.getAsJsonArray("courses")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean inCourse(JsonObject course, int userId) {
        for (JsonElement s : course.getAsJsonArray("students")) {
            if (s.getAsInt() == userId) return true;
        }
        return false;
    }

    /** A course's own lessons (not the assistant's), by start time. */
    private static List<JsonObject> mainLessons(Backend b, int courseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.db.getAsJsonArray("lessons")) {
            JsonObject l = e.getAsJsonObject();
            if (!l.has("of") && l.get("courseId").getAsInt() == courseId) list.add(l);
        }
        list.sort(Comparator.comparing(CourseApi::startAt));
        return list;
    }

    /** The main lessons of all the user's courses, by start time. */
    private static List<JsonObject> myLessons(Backend b, int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.db.getAsJsonArray("courses")) {
            if (inCourse(e.getAsJsonObject(), userId)) list.addAll(mainLessons(b, e.getAsJsonObject().get("id").getAsInt()));
        }
        list.sort(Comparator.comparing(CourseApi::startAt));
        return list;
    }

    /** Done: the lesson is over and none of its homework is still to do (1) or overdue (3). */
    private static boolean finish(int userId, JsonObject lesson) {
        if (lesson.get("status").getAsInt() != 3) return false;
        for (JsonElement h : homeworkOfLesson.apply(userId, lesson.get("id").getAsInt())) {
            int status = h.getAsJsonObject().get("status").getAsInt();
            if (status == 1 || status == 3) return false;
        }
        return true;
    }

    /** The course's assistant, with the address of the QR code image. */
    private static JsonObject assistant(Backend b, JsonObject course) {
        JsonObject a = course.getAsJsonObject("assistantInfo").deepCopy();
        a.addProperty("qrCode", b.url("/files/" + a.get("qrCode").getAsString()));
        return a;
    }
}
