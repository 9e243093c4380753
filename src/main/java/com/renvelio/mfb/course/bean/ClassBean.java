/*
 * Read-only record of one class of the day, holding its title, start and end time text, number and
 * status. ClassListBean has a different nested ClassBean with the same simple name, so imports
 * must pick the right one.
 */
package com.renvelio.mfb.course.bean;

/**
 * 今日课程
 */
public class ClassBean {
    private String title;
    private String startTime;
    private String endTime;
    private int number;
    private int status;

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }
}
