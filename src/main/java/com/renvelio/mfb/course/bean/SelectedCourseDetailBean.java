/*
 * Read-only data for one enrolled course: its title, date range, lesson count, a type code, an
 * assistant and the list of its class sessions. There are only getters, so nothing in the class
 * sets these fields, and a list that was never filled stays null.
 */
package com.renvelio.mfb.course.bean;

import java.util.List;

/**
 * 已报名课程详情
 */
public class SelectedCourseDetailBean {
    private String title;
    private String startDate;
    private String endDate;
    private int lessons;
    private int type;
    private AssistantInfo assistantInfo;
    /**
     * Null when nothing has filled it, so check it before iterating.
     */
    private List<ClassInfo> classInfos;

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getLessons() {
        return lessons;
    }

    public int getType() {
        return type;
    }

    public AssistantInfo getAssistantInfo() {
        return assistantInfo;
    }

    public List<ClassInfo> getClassInfos() {
        return classInfos;
    }

    /**
     * 课节
     */
    public static class ClassInfo {
        private int id;
        private int number;
        private String title;
        //yyyy-MM-dd HH:mm:ss
        private String startAt;
        /**
         * Kept as text rather than as a date type, like startAt, so any time comparison has to
         * parse it first.
         */
        private String endAt;
        private int status;
        //课后作业是否完成
        private boolean finish;

        public int getId() {
            return id;
        }

        public int getNumber() {
            return number;
        }

        public String getTitle() {
            return title;
        }

        public String getStartAt() {
            return startAt;
        }

        public String getEndAt() {
            return endAt;
        }

        public int getStatus() {
            return status;
        }

        public boolean isFinish() {
            return finish;
        }
    }
}
