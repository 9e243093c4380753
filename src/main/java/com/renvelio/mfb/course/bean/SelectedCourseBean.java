/*
 * An enrolled course with its title, tips, progress counts, teachers and assistant. Progress is
 * overCount out of lessons, so 3 of 10 gives 30 percent. When lessons is 0 it must be checked
 * before dividing, because int division by zero throws ArithmeticException.
 */
package com.renvelio.mfb.course.bean;

import java.util.List;

/**
 * 已报名课程
 */
public class SelectedCourseBean {
    private int id;
    private String title;
    private String tips;
    //总课节数
    private int lessons;
    //已上课节数
    private int overCount;
    /**
     * Null when absent from the data, so check it before iterating.
     */
    private List<TeacherInfo> teacher;
    private AssistantInfo assistantInfo;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }

    public int getLessons() {
        return lessons;
    }

    public int getOverCount() {
        return overCount;
    }

    public List<TeacherInfo> getTeacher() {
        return teacher;
    }

    public AssistantInfo getAssistantInfo() {
        return assistantInfo;
    }
}
