/*
 * Part of the backend stand-in (see Backend.java): the endpoints of one area.
 * Profile: the signed-in user's base info (name, sex), the one delivery address kept on the user,
 * and the version check against the seed's "version" entry (the package is a file under files/).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ProfileApi {
    static void register(Backend b) {
        b.route("GET", "/api/v1/user/base", true, req -> {
            JsonObject u = user(b, req.userId);
            JsonObject o = new JsonObject();
            o.addProperty("sex", u.get("sex").getAsInt());
            o.addProperty("member", u.get("member").getAsString());
            o.addProperty("realName", u.get("realName").getAsString());
            return o;
        });

        // city_name, area_name and school_name come as "" from the app and are not kept.
        b.route("POST", "/api/v1/user", true, req -> {
            JsonObject u = user(b, req.userId);
            String name = req.param("name");
            String sex = req.param("sex");
            if (name == null || sex == null || !sex.matches("[012]")) {
                throw new Backend.ApiError(400, "参数错误");
            }
            u.addProperty("realName", name.trim());
            u.addProperty("sex", Integer.parseInt(sex));
            return null;
        });

        // No address yet: no data, which the app shows as an empty list.
        b.route("GET", "/api/v1/user/address", true, req -> user(b, req.userId).get("address"));

        // addr_id "0" adds the address; the id of the kept address replaces it.
        b.route("POST", "/api/v1/user/address", true, req -> {
            JsonObject u = user(b, req.userId);
            JsonElement old = u.get("address");
            int id = Integer.parseInt(req.param("addr_id"));
            if (id != 0 && (old == null || old.getAsJsonObject().get("id").getAsInt() != id)) {
                throw new Backend.ApiError(404, "地址不存在");
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", id != 0 ? id : b.nextId("address"));
            for (String key : new String[]{"name", "mobile", "province", "city", "area", "addr"}) {
                String v = req.param(key);
                if (v == null || (v.trim().isEmpty() && !key.equals("city") && !key.equals("area"))) {
                    throw new Backend.ApiError(400, "请填写完整的地址");
                }
                a.addProperty(key, v.trim());
            }
            if (!a.get("mobile").getAsString().matches("1\\d{10}")) {
                throw new Backend.ApiError(400, "手机号格式错误");
            }
            u.add("address", a);
            return null;
        });

        b.route("GET", "/api/v1/version", false, req -> {
            JsonObject latest = b.db.getAsJsonObject("version");
            boolean update = compare(latest.get("version").getAsString(), req.param("version")) > 0;
            JsonObject o = new JsonObject();
            o.addProperty("update", update);
            o.addProperty("must", update && latest.get("must").getAsBoolean());
            o.addProperty("url", update ? b.url("/files/" + latest.get("file").getAsString()) : "");
            o.add("remarks", update ? latest.get("remarks") : new JsonArray());
            o.addProperty("version", latest.get("version").getAsString());
            return o;
        });
    }

    private static JsonObject user(Backend b, int id) {
        for (JsonElement e : b.db.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new Backend.ApiError(404, "用户不存在");
    }

    /** Compares dotted versions part by part: "1.10.0" is newer than "1.9.2"; a missing version is oldest. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null || b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** The leading digits of a version part ("2-beta" gives 2), 0 when there are none. */
    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
