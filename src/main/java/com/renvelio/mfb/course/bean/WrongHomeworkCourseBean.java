/*
 * Read-only course entry with an id, a title and an int array of subjects; the getter returns the
 * array itself, not a copy.
 */
package com.renvelio.mfb.course.bean;

/**
 * 有错题的课程
 */
public class WrongHomeworkCourseBean {
    private int id;
    private String title;
    private int[] subjects;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int[] getSubjects() {
        return subjects;
    }
}
