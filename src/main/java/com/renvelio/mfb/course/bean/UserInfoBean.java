/*
 * Read-only basic user data: sex as an int code, the member number and the real name, exposed
 * through getters only.
 */
package com.renvelio.mfb.course.bean;

/**
 * 用户基本信息
 */
public class UserInfoBean {
    private int sex;
    //学员号
    private String member;
    private String realName;

    public int getSex() {
        return sex;
    }

    public String getMember() {
        return member;
    }

    public String getRealName() {
        return realName;
    }
}
