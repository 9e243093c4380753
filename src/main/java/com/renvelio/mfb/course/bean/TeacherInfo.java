/*
 * Read-only teacher data: a numeric id, an avatar image string and a real name, exposed through
 * getters only.
 */
package com.renvelio.mfb.course.bean;

/**
 * 老师信息
 */
public class TeacherInfo {
    private int id;
    //头像
    private String headimg;
    private String realName;

    public int getId() {
        return id;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getRealName() {
        return realName;
    }
}
