/*
 * One homework entry for a course lesson, with its status, score and expiry. expiredAt is text in
 * the noted pattern and must be parsed before it can be compared with the current time. No range
 * is checked here for currectScore.
 */
package com.renvelio.mfb.course.bean;

/**
 * 课程作业
 */
public class HomeworkListBean {
    private int id;
    private int lessonId;
    private String title;
    //1未完成 2批改中 3已过期 4已批改
    private int status;
    private int currectScore;
    //yyyy-MM-dd HH:mm:ss
    private String expiredAt;

    public int getId() {
        return id;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrectScore() {
        return currectScore;
    }

    public String getExpiredAt() {
        return expiredAt;
    }
}
