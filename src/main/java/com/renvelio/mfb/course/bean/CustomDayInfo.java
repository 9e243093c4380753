/*
 * One day cell of the week date strip, filled through setters by the caller. Only day, date,
 * weekStr and the two flags can be read back, because year, month and week have setters but no
 * getters.
 */
package com.renvelio.mfb.course.bean;

/**
 * 周日期条中的一天
 */
public class CustomDayInfo {
    private int year;
    private int month;
    private int day;
    //yyyy-MM-dd
    private String date;
    /**
     * week is the numeric weekday and weekStr its display text. They are set separately, so the
     * caller must keep the two in agreement.
     */
    private int week;
    private String weekStr;
    /**
     * Plain booleans default to false, so a day counts as not today and without classes unless a
     * setter says otherwise.
     */
    private boolean currentDay;
    //当天是否有课
    private boolean havaClass;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getWeekStr() {
        return weekStr;
    }

    public void setWeekStr(String weekStr) {
        this.weekStr = weekStr;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public boolean isHavaClass() {
        return havaClass;
    }

    public void setHavaClass(boolean havaClass) {
        this.havaClass = havaClass;
    }
}
