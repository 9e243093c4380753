/*
 * Keeps the signed-in user's data in SpHelp under seven fixed keys. saveUser writes the login
 * fields (phone, token, id, user name) together from a UserInfo built with Builder. Real name, sex
 * and member number each have their own save method, so a fresh login leaves them unchanged. Reads
 * fall back to "" or 0 when a key is absent, and clearUser removes all seven keys in one edit.
 */
package com.renvelio.mfb.course.cache;

/**
 * 登录用户缓存，存于 SpHelp
 */
public class UserCache {
    private static final String KEY_PHONE = "user_phone";
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_REAL_NAME = "user_real_name";
    private static final String KEY_SEX = "user_sex";
    private static final String KEY_MEMBER = "user_member";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final UserCache instance = new UserCache();

    public static UserCache getInstance() {
        return instance;
    }

    /**
     * Overwrites only the four login keys, each with its own apply. Real name, sex and member
     * number keep their earlier values until they are saved again or cleared.
     */
    public void saveUser(UserInfo userInfo) {
        SpHelp sp = SpHelp.getInstance();
        sp.save(KEY_PHONE, userInfo.phone);
        sp.save(KEY_TOKEN, userInfo.token);
        sp.save(KEY_USER_ID, userInfo.userId);
        sp.save(KEY_USER_NAME, userInfo.userName);
    }

    public void clearUser() {
        SpHelp.getInstance().remove(KEY_PHONE, KEY_TOKEN, KEY_USER_ID, KEY_USER_NAME, KEY_REAL_NAME, KEY_SEX, KEY_MEMBER);
    }

    public String getToken() {
        return SpHelp.getInstance().getString(KEY_TOKEN);
    }

    /**
     * Returns 0 when no user id is stored, for example right after clearUser.
     */
    public int getUserId() {
        return SpHelp.getInstance().getInt(KEY_USER_ID);
    }

    public String getPhone() {
        return SpHelp.getInstance().getString(KEY_PHONE);
    }

    public void savePhone(String phone) {
        SpHelp.getInstance().save(KEY_PHONE, phone);
    }

    public String getRealName() {
        return SpHelp.getInstance().getString(KEY_REAL_NAME);
    }

    public void saveRealName(String realName) {
        SpHelp.getInstance().save(KEY_REAL_NAME, realName);
    }

    public int getSex() {
        return SpHelp.getInstance().getInt(KEY_SEX);
    }

    public void saveSex(int sex) {
        SpHelp.getInstance().save(KEY_SEX, sex);
    }

    public void saveMember(String member) {
        SpHelp.getInstance().save(KEY_MEMBER, member);
    }

    public String getUserMember() {
        return SpHelp.getInstance().getString(KEY_MEMBER);
    }

    /**
     * 登录信息
     */
    public static class UserInfo {
        private String phone = "";
        private String token = "";
        private int userId;
        private String userName = "";
    }

    /**
     * build hands back the same UserInfo every time, so a setter called after build changes the
     * object that was already handed out. Strings left unset stay "" and userId stays 0.
     */
    public static class Builder {
        private final UserInfo userInfo = new UserInfo();

        public Builder setPhone(String phone) {
            userInfo.phone = phone;
            return this;
        }

        public Builder setToken(String token) {
            userInfo.token = token;
            return this;
        }

        public Builder setUserId(int userId) {
            userInfo.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            userInfo.userName = userName;
            return this;
        }

        public UserInfo build() {
            return userInfo;
        }
    }
}
