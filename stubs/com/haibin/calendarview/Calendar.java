// Stand-in for com.haibin.calendarview.Calendar of the CalendarView library (com.haibin:calendarview),
// which no registry here serves: one day of the calendar, with an optional scheme (mark).
package com.haibin.calendarview;

public class Calendar {

    int year;
    int month;
    int day;
    /** 0 = Sunday ... 6 = Saturday */
    int week;
    boolean currentDay;
    boolean currentMonth;
    String scheme;
    int schemeColor;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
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

    public int getWeek() {
        return week;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    /** A day is marked once a scheme has been put on it (an empty text counts). */
    boolean hasScheme() {
        return scheme != null;
    }

    /** The day as yyyyMMdd: the key of the scheme map given to CalendarView.setSchemeDate. */
    @Override
    public String toString() {
        return String.format("%d%02d%02d", year, month, day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
