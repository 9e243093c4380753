/*
 * Stand-in for the course backend (REST under /api/... and the live-class WebSocket), written from the
 * app's callers (IApiService, Model, the beans, the socket handlers). It runs on 127.0.0.1 and keeps its
 * data in memory, starting from the seed file stubs/backend/seed.json. Each area registers its endpoints
 * from its own file (AccountApi, CourseApi, HomeworkApi, ProfileApi, LiveApi, ReplayApi).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    /** The ports config.EvmHelp's DEV setting points at. */
    public static final int HTTP_PORT = 8866;
    public static final int WS_PORT = 8867;

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** One request: path parameters, query, form fields, uploaded files and the signed-in user. */
    public static class Req {
        public String method;
        public final Map<String, String> path = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public int userId;

        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        public int pathInt(String name) {
            return Integer.parseInt(path.get(name));
        }
    }

    /** Answers {"code": code, "message": message} instead of data. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Route {
        String method;
        Pattern pattern;
        List<String> names = new ArrayList<>();
        boolean auth;
        Handler handler;
    }

    private static Backend instance;

    public final Gson gson = new Gson();
    /** All data, as loaded from seed.json and changed by requests. */
    public final JsonObject db;
    public final File filesDir;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> lastSms = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private HttpServer http;

    private Backend(File dir) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        filesDir = new File(dir, "files");
    }

    /** Starts the stand-in once per JVM; later calls return the running one. */
    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            File dir = new File(System.getProperty("backend.dir", "stubs/backend"));
            Backend b = new Backend(dir);
            AccountApi.register(b);
            CourseApi.register(b);
            HomeworkApi.register(b);
            ProfileApi.register(b);
            LiveApi.register(b);
            ReplayApi.register(b);
            b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
            b.http.createContext("/", b::serve);
            b.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            b.http.start();
            instance = b;
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on http://127.0.0.1:" + HTTP_PORT + " and ws://127.0.0.1:" + WS_PORT);
    }

    /** Registers a route; pattern segments like {id} become path parameters. */
    public void route(String method, String pattern, boolean auth, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.auth = auth;
        r.handler = handler;
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pattern);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            r.names.add(m.group(1));
            m.appendReplacement(sb, "([^/]+)");
        }
        m.appendTail(sb);
        r.pattern = Pattern.compile(sb.toString());
        routes.add(r);
    }

    // ---- tokens, SMS codes, ids, files ----

    public String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The user id of a token, or 0 when the token is unknown. */
    public int userOf(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? 0 : id;
    }

    /** Ends every session of a user (used for a forced logout). */
    public void revokeTokens(int userId) {
        tokens.values().removeIf(id -> id == userId);
    }

    /** Generates and "sends" a code to a phone for a purpose (type). */
    public String sendSms(String phone, String type) {
        String code = String.format("%04d", new java.security.SecureRandom().nextInt(10000));
        lastSms.put(phone + "#" + type, code);
        lastSms.put(phone, code);
        return code;
    }

    /** The last code sent to a phone, for tests. */
    public String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Checks (without using up) the code sent to a phone for a type. */
    public boolean checkSms(String phone, String type, String code) {
        return code != null && code.equals(lastSms.get(phone + "#" + type));
    }

    public synchronized int nextId(String kind) {
        JsonObject ids = db.getAsJsonObject("nextIds");
        int id = ids.has(kind) ? ids.get(kind).getAsInt() : 1000;
        ids.addProperty(kind, id + 1);
        return id;
    }

    /** Stores an upload and returns its URL under /files/. */
    public String saveUpload(String name, byte[] data) {
        String key = UUID.randomUUID().toString().substring(0, 8) + "_" + name;
        uploads.put(key, data);
        return url("/files/" + key);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + HTTP_PORT + path;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Req req = new Req();
            req.method = ex.getRequestMethod();
            parseQuery(ex.getRequestURI().getRawQuery(), req.query);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, req);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.form);
            }
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if (!r.method.equals(req.method) || !m.matches()) continue;
                for (int i = 0; i < r.names.size(); i++) req.path.put(r.names.get(i), m.group(i + 1));
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                req.userId = userOf(auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
                if (r.auth && req.userId == 0) {
                    send(ex, 401, envelope(401, "登录已过期", null));
                    return;
                }
                Object data;
                synchronized (this) {
                    data = r.handler.handle(req);
                }
                send(ex, 200, envelope(200, "success", data));
                return;
            }
            send(ex, 404, envelope(404, "not found", null));
        } catch (ApiError e) {
            send(ex, 200, envelope(e.code, e.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, envelope(500, String.valueOf(e), null));
        }
    }

    private String envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o.toString();
    }

    private void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = uploads.get(name);
        File f = new File(filesDir, name);
        if (data == null && f.isFile() && f.getParentFile().equals(filesDir)) data = Files.readAllBytes(f.toPath());
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // A "Range: bytes=from-[to]" request gets that part, as a 206 with its Content-Range, or a
        // 416 when it starts past the end.
        int from = 0, to = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data, from, to - from + 1);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body into form fields and files. */
    private static void parseMultipart(byte[] body, String type, Req req) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                req.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                req.fileNames.put(name.group(1), file.group(1));
            } else {
                req.form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
