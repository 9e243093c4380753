/*
 * Part of the backend stand-in (see Backend.java): the live room. REST: room info (live and replay rooms, db "rooms"),
 * the Agora token, the chat messages (db "messages"); and the live-class WebSocket server on Backend.WS_PORT, which
 * keeps who is in which room, answers login and ping, relays chat, keeps each page's drawing history and the current
 * page, and takes votes. Room.of(...) lets a test act as the teacher of a room.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class LiveApi {
    /** Chat messages per page of GET /api/v1/lesson/{id}/msg. */
    static final int MSG_PAGE = 5;

    private static Backend b;
    private static Socket socket;

    static void register(Backend backend) throws java.io.IOException {
        b = backend;
        if (!b.db.has("rooms")) b.db.add("rooms", new JsonArray());
        if (!b.db.has("messages")) b.db.add("messages", new JsonArray());
        long now = System.currentTimeMillis();
        for (JsonElement e : b.db.getAsJsonArray("rooms")) {
            JsonObject r = e.getAsJsonObject();
            // a live room's clock: it has been live for the seed's liveTime seconds
            r.addProperty("liveSince", now - (r.has("liveTime") ? r.get("liveTime").getAsLong() : 0) * 1000);
        }

        b.route("GET", "/api/v1/room/{id}", true, req -> {
            JsonObject room = room(req.pathInt("id"), roomType(req));
            checkUser(room, req.userId);
            JsonObject out = room.deepCopy();
            for (String k : new String[]{"roomType", "liveSince", "blackUsers", "page", "draws", "votes", "logins", "pings"}) out.remove(k);
            out.addProperty("black", room.getAsJsonArray("blackUsers").contains(new JsonPrimitive(req.userId)));
            int status = status(room);
            out.addProperty("status", status);
            if (status == 2 || status == 4) {
                out.addProperty("liveTime", (System.currentTimeMillis() - room.get("liveSince").getAsLong()) / 1000);
            }
            return out;
        });
        b.route("GET", "/api/v1/room/{id}/token", true, req -> {
            JsonObject room = room(req.pathInt("id"), roomType(req));
            checkUser(room, req.userId);
            // an Agora-style token for this user and channel (the Agora stand-in takes any)
            return room.get("channelName").getAsString() + ":" + req.userId + ":" + UUID.randomUUID();
        });
        b.route("GET", "/api/v1/lesson/{id}/msg", true, req -> {
            int lessonId = req.pathInt("id");
            int type = roomType(req);
            room(lessonId, type);
            String last = req.param("last_id");
            int lastId = last == null || last.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(last);
            JsonArray page = new JsonArray();
            JsonArray all = b.db.getAsJsonArray("messages");
            // newest first: the store is in id order
            for (int i = all.size() - 1; i >= 0 && page.size() < MSG_PAGE; i--) {
                JsonObject m = all.get(i).getAsJsonObject();
                if (m.get("lessonId").getAsInt() == lessonId && typeOf(m) == type && m.get("id").getAsInt() < lastId) {
                    page.add(m);
                }
            }
            return page;
        });
        b.route("POST", "/api/v1/lesson/{id}/msg", true, req -> {
            JsonObject room = room(req.pathInt("id"), roomType(req));
            String msg = req.param("msg");
            if (msg == null || msg.trim().isEmpty()) throw new Backend.ApiError(400, "消息不能为空");
            if (isMuted(room, req.userId)) throw new Backend.ApiError(400, "禁言中");
            JsonObject user = null;
            for (JsonElement u : b.db.getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("id").getAsInt() == req.userId) user = u.getAsJsonObject();
            }
            return Room.of(room).say(1, req.userId, user.get("realName").getAsString(), 1, msg);
        });

        socket = new Socket();
        socket.start();
        try {
            if (!socket.started.await(10, TimeUnit.SECONDS)) throw new java.io.IOException("live socket did not start");
        } catch (InterruptedException e) {
            throw new java.io.IOException(e);
        }
    }

    private static int roomType(Backend.Req req) {
        String t = req.param("room_type");
        return t == null || t.isEmpty() ? 1 : Integer.parseInt(t);
    }

    private static int typeOf(JsonObject o) {
        return o.has("roomType") ? o.get("roomType").getAsInt() : 1;
    }

    /** The room of a lesson (room_type 1 main lesson, 2 assistant lesson); with its runtime fields added. */
    static JsonObject room(int lessonId, int roomType) {
        for (JsonElement e : b.db.getAsJsonArray("rooms")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("id").getAsInt() == lessonId && typeOf(r) == roomType) {
                if (!r.has("blackUsers")) r.add("blackUsers", new JsonArray());
                if (!r.has("page")) r.addProperty("page", 0);
                if (!r.has("draws")) r.add("draws", new JsonObject());
                if (!r.has("votes")) r.add("votes", new JsonObject());
                return r;
            }
        }
        throw new Backend.ApiError(404, "房间不存在");
    }

    /** The lesson of a room (db "lessons"), or null. */
    private static JsonObject lesson(JsonObject room) {
        for (JsonElement e : b.db.getAsJsonArray("lessons")) {
            if (e.getAsJsonObject().get("id").getAsInt() == room.get("id").getAsInt()) return e.getAsJsonObject();
        }
        return null;
    }

    /** A room's status is its lesson's (1 preheat, 2 live, 3 ended, 4 paused/recorded, 5 warm-up). */
    private static int status(JsonObject room) {
        JsonObject lesson = lesson(room);
        return (lesson != null ? lesson : room).get("status").getAsInt();
    }

    /** Only the students of the lesson's course may enter its room. */
    private static void checkUser(JsonObject room, int userId) {
        JsonObject lesson = lesson(room);
        if (lesson == null) return;
        for (JsonElement e : b.db.getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (course.get("id").getAsInt() == lesson.get("courseId").getAsInt()
                    && course.getAsJsonArray("students").contains(new JsonPrimitive(userId))) return;
        }
        throw new Backend.ApiError(400, "未报名该课程");
    }

    private static boolean isMuted(JsonObject room, int userId) {
        return room.get("roomIsBlack").getAsBoolean() || room.get("lessonIsBlack").getAsBoolean()
                || room.getAsJsonArray("blackUsers").contains(new JsonPrimitive(userId));
    }

    private static String message(String cmd, JsonElement output) {
        JsonObject o = new JsonObject();
        o.addProperty("cmd", cmd);
        o.addProperty("code", 200);
        o.addProperty("tip", "");
        if (output != null) o.add("output", output);
        return o.toString();
    }

    /** One socket: the room it joined (from its URL) and, after login, its user. */
    private static final class Conn {
        int lessonId, roomType, userId;
    }

    private static final class Socket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Socket() {
            super(new InetSocketAddress("127.0.0.1", Backend.WS_PORT));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Map<String, String> q = new HashMap<>();
            String path = handshake.getResourceDescriptor();
            int i = path.indexOf('?');
            if (i >= 0) {
                for (String kv : path.substring(i + 1).split("&")) {
                    int j = kv.indexOf('=');
                    if (j > 0) q.put(kv.substring(0, j), kv.substring(j + 1));
                }
            }
            Conn c = new Conn();
            try {
                c.lessonId = Integer.parseInt(q.get("chatid"));
                c.roomType = Integer.parseInt(q.get("room_type"));
            } catch (RuntimeException e) {
                conn.close(CloseFrame.POLICY_VALIDATION, "bad room");
                return;
            }
            conn.setAttachment(c);
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            Conn c = conn.getAttachment();
            if (c == null) return;
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            String cmd = m.get("cmd").getAsString();
            synchronized (b) {
                JsonObject room;
                try {
                    room = room(c.lessonId, c.roomType);
                } catch (Backend.ApiError e) {
                    conn.close(CloseFrame.POLICY_VALIDATION, "no room");
                    return;
                }
                if ("login".equals(cmd)) {
                    int id = m.get("id").getAsInt();
                    String token = m.getAsJsonObject("body").get("token").getAsString();
                    if (id == 0 || b.userOf(token) != id) {
                        conn.send(message("offline", null));
                        return;
                    }
                    c.userId = id;
                    Room.of(room).hit("logins", id);
                    conn.send(message("login", null));
                    return;
                }
                if (c.userId == 0) return;
                switch (cmd) {
                    case "ping":
                        Room.of(room).hit("pings", c.userId);
                        conn.send(message("pong", null));
                        break;
                    case "getPptid":
                        conn.send(message("getPptid", room.get("page")));
                        break;
                    case "getHistoryDrawApp": {
                        JsonElement draws = room.getAsJsonObject("draws").get(m.get("pptid").getAsString());
                        conn.send(message("getHistoryDrawApp", draws == null ? new JsonArray() : draws));
                        break;
                    }
                    case "postVote": {
                        JsonObject body = m.getAsJsonObject("body");
                        JsonObject votes = room.getAsJsonObject("votes");
                        String q = body.get("question_id").getAsString();
                        if (!votes.has(q)) votes.add(q, new JsonObject());
                        votes.getAsJsonObject(q).addProperty("" + c.userId, body.get("vote_id").getAsString());
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        /** Sends to every socket in a room (after login), or only to one user's sockets when userId is not 0. */
        void send(JsonObject room, int userId, String text) {
            for (WebSocket conn : getConnections()) {
                Conn c = conn.getAttachment();
                if (c != null && c.userId != 0 && c.lessonId == room.get("id").getAsInt() && c.roomType == typeOf(room)
                        && (userId == 0 || c.userId == userId) && conn.isOpen()) {
                    conn.send(text);
                }
            }
        }
    }

    /** The teacher's (and the platform's) side of one live room, for tests and for the chat endpoint. */
    public static final class Room {
        private final JsonObject room;

        private Room(JsonObject room) {
            this.room = room;
        }

        static Room of(JsonObject room) {
            return new Room(room);
        }

        public static Room of(int lessonId, int roomType) {
            synchronized (b) {
                return new Room(room(lessonId, roomType));
            }
        }

        /** The room as stored (status, mute flags, page, draws, votes, counters). */
        public JsonObject data() {
            return room;
        }

        /** Draws on the current page: kept in the page's history and sent to the room. */
        public void draw(String cmd, Object... output) {
            JsonArray out = new JsonArray();
            for (Object o : output) {
                if (o instanceof Number) out.add((Number) o);
                else out.add(String.valueOf(o));
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("cmd", cmd);
            entry.add("output", out);
            synchronized (b) {
                String page = room.get("page").getAsString();
                JsonObject draws = room.getAsJsonObject("draws");
                if (!draws.has(page)) draws.add(page, new JsonArray());
                draws.getAsJsonArray(page).add(entry);
            }
            socket.send(room, 0, message(cmd, out));
        }

        public void turnPage(int page) {
            synchronized (b) {
                room.addProperty("page", page);
            }
            socket.send(room, 0, message("getPptid", new JsonPrimitive(page)));
        }

        /** Opens a question (type 1 single, 2 multiple choice) or, with open false, closes it. */
        public void ask(int questionId, int type, boolean open) {
            JsonObject q = new JsonObject();
            q.addProperty("action", open ? "Y" : "N");
            q.addProperty("question", questionId);
            q.addProperty("type", type);
            socket.send(room, 0, message("question", q));
        }

        /** A user's vote on a question ("2" or "1,3"), or null. */
        public String vote(int questionId, int userId) {
            synchronized (b) {
                JsonObject votes = room.getAsJsonObject("votes").getAsJsonObject("" + questionId);
                return votes == null || !votes.has("" + userId) ? null : votes.get("" + userId).getAsString();
            }
        }

        public void praise(int... userIds) {
            JsonArray ids = new JsonArray();
            for (int id : userIds) ids.add(id);
            socket.send(room, 0, message("praise", ids));
        }

        /** Mutes or unmutes one user. */
        public void mute(int userId, boolean on) {
            synchronized (b) {
                JsonArray black = room.getAsJsonArray("blackUsers");
                JsonElement id = new JsonPrimitive(userId);
                black.remove(id);
                if (on) black.add(id);
            }
            socket.send(room, 0, message(on ? "black" : "unblack", new JsonPrimitive(userId)));
        }

        /** Mutes or unmutes everyone: the room (lesson false) or the lesson (lesson true). */
        public void muteAll(boolean lesson, boolean on) {
            synchronized (b) {
                room.addProperty(lesson ? "lessonIsBlack" : "roomIsBlack", on);
            }
            socket.send(room, 0, message((on ? "black" : "unblack") + (lesson ? "lesson" : "room"), null));
        }

        /** 1 preheat, 2 live, 3 ended, 4 paused, 5 preheat. */
        public void setStatus(int status) {
            synchronized (b) {
                room.addProperty("status", status);
                JsonObject lesson = lesson(room);
                if (lesson != null) lesson.addProperty("status", status);
            }
            socket.send(room, 0, message("actions", new JsonPrimitive(status)));
        }

        /** Moves the class on to another (main) lesson. */
        public void switchLesson(int lessonId) {
            socket.send(room, 0, message("startlesson", new JsonPrimitive("" + lessonId)));
        }

        /** Stores a chat line of this room and sends it to the room; returns it. */
        public JsonObject say(int type, int userId, String realName, int roleId, String text) {
            JsonObject m = new JsonObject();
            synchronized (b) {
                m.addProperty("id", b.nextId("liveMsg"));
                m.addProperty("lessonId", room.get("id").getAsInt());
                m.addProperty("roomType", typeOf(room));
                m.addProperty("type", type);
                m.addProperty("userId", userId);
                m.addProperty("message", text);
                JsonObject info = new JsonObject();
                info.addProperty("roleId", roleId);
                info.addProperty("realName", realName);
                m.add("userInfo", info);
                b.db.getAsJsonArray("messages").add(m);
            }
            socket.send(room, 0, message("sendmsg", m));
            return m;
        }

        public void deleteMsg(int id) {
            synchronized (b) {
                JsonArray all = b.db.getAsJsonArray("messages");
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                        all.remove(i);
                        break;
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            socket.send(room, 0, message("deletemsg", out));
        }

        /** Forced logout: the user's sessions end and their sockets are told so. */
        public void kick(int userId) {
            b.revokeTokens(userId);
            socket.send(room, userId, message("offline", null));
        }

        /** Drops every socket of the room, as a network failure would (close code 1001). */
        public void dropConnections() {
            for (WebSocket conn : socket.getConnections()) {
                Conn c = conn.getAttachment();
                if (c != null && c.lessonId == room.get("id").getAsInt() && c.roomType == typeOf(room)) {
                    conn.close(CloseFrame.GOING_AWAY, "dropped");
                }
            }
        }

        /** How many logins / pings ("logins", "pings") a user sent to this room. */
        public int count(String what, int userId) {
            synchronized (b) {
                JsonObject counts = room.has(what) ? room.getAsJsonObject(what) : new JsonObject();
                return counts.has("" + userId) ? counts.get("" + userId).getAsInt() : 0;
            }
        }

        void hit(String what, int userId) {
            if (!room.has(what)) room.add(what, new JsonObject());
            room.getAsJsonObject(what).addProperty("" + userId, count(what, userId) + 1);
        }
    }
}
