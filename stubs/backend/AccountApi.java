/*
 * Part of the backend stand-in (see Backend.java): the endpoints of one area.
 * Account: SMS codes (a generated code per phone and type; type 1 login, 2 change phone, 3 password),
 * code check (answers a one-time check code for the next step), login by code or password, password
 * change, phone change. Users are db "users".
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AccountApi {
    static void register(Backend b) {
        // check code -> "phone#type", answered by /auth/sms/check and used up by the next step
        Map<String, String> checkCodes = new ConcurrentHashMap<>();

        b.route("POST", "/api/v1/auth/sms", false, req -> {
            String phone = phone(req.param("phone"));
            String type = req.param("type");
            if (!"2".equals(type) && user(b, phone) == null) throw new Backend.ApiError(400, "该手机号未注册");
            b.sendSms(phone, type);
            return null;
        });

        b.route("POST", "/api/v1/auth/sms/check", false, req -> {
            String phone = req.param("phone");
            String type = req.param("type");
            if (!b.checkSms(phone, type, req.param("code"))) throw new Backend.ApiError(400, "验证码错误");
            String checkCode = UUID.randomUUID().toString().replace("-", "");
            checkCodes.put(checkCode, phone + "#" + type);
            JsonObject data = new JsonObject();
            data.addProperty("code", checkCode);
            return data;
        });

        b.route("POST", "/api/v1/auth/login", false, req -> {
            String phone = req.param("phone");
            if (!b.checkSms(phone, "1", req.param("code"))) throw new Backend.ApiError(400, "验证码错误");
            JsonObject user = user(b, phone);
            if (user == null) throw new Backend.ApiError(400, "该手机号未注册");
            return loginInfo(b, user);
        });

        b.route("POST", "/api/v1/auth/password", false, req -> {
            JsonObject user = user(b, req.param("account"));
            if (user == null || !user.get("password").getAsString().equals(req.param("password"))) {
                throw new Backend.ApiError(400, "账号或密码错误");
            }
            return loginInfo(b, user);
        });

        b.route("POST", "/api/v1/auth/update/password", false, req -> {
            String mobile = req.param("mobile");
            String password = req.param("password");
            if (!(mobile + "#3").equals(checkCodes.remove(String.valueOf(req.param("code"))))) {
                throw new Backend.ApiError(400, "验证已失效，请重新获取验证码");
            }
            if (password == null || password.length() < 8 || password.length() > 20 || password.contains(" ")) {
                throw new Backend.ApiError(400, "密码格式错误");
            }
            JsonObject user = user(b, mobile);
            if (user == null) throw new Backend.ApiError(400, "该手机号未注册");
            user.addProperty("password", password);
            return null;
        });

        b.route("POST", "/api/v1/user/mobile", true, req -> {
            JsonObject user = userById(b, req.userId);
            String oldPhone = user.get("phone").getAsString();
            String newPhone = phone(req.param("new_mobile"));
            if (!(oldPhone + "#2").equals(checkCodes.get(String.valueOf(req.param("code"))))) {
                throw new Backend.ApiError(400, "验证已失效，请重新验证原手机号");
            }
            if (user(b, newPhone) != null) throw new Backend.ApiError(400, "该手机号已被使用");
            if (!b.checkSms(newPhone, "2", req.param("new_code"))) throw new Backend.ApiError(400, "验证码错误");
            checkCodes.remove(req.param("code"));
            user.addProperty("phone", newPhone);
            return null;
        });
    }

    /** The phone if it is a mainland mobile number (as the app checks it), else a 400 answer. */
    private static String phone(String phone) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) throw new Backend.ApiError(400, "手机号格式错误");
        return phone;
    }

    private static JsonObject user(Backend b, String phone) {
        for (JsonElement e : b.db.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject userById(Backend b, int id) {
        for (JsonElement e : b.db.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new Backend.ApiError(403, "用户不存在");
    }

    private static JsonObject loginInfo(Backend b, JsonObject user) {
        int id = user.get("id").getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("token", b.issueToken(id));
        data.addProperty("userId", id);
        data.addProperty("userName", user.get("userName").getAsString());
        return data;
    }
}
