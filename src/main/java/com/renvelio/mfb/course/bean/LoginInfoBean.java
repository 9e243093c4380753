/*
 * Login result holding the token and the user's id and name. It is read-only and filled from the
 * parsed response.
 */
package com.renvelio.mfb.course.bean;

/**
 * 登录结果
 */
public class LoginInfoBean {
    private String token;
    private int userId;
    private String userName;

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
