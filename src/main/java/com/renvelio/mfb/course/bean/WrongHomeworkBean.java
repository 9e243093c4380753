/*
 * One wrong question passed between pages: its question id, the lesson it belongs to and its
 * analysis data. Every part is Serializable so the bean can travel in a Bundle.
 */
package com.renvelio.mfb.course.bean;

import java.io.Serializable;

/**
 * 错题，随 Bundle 传给解析页
 */
public class WrongHomeworkBean implements Serializable {
    private int questionId;
    private Lesson lesson;
    /**
     * Serializing this bean also writes this field, so its type must stay Serializable or putting
     * the bean into a Bundle fails at runtime.
     */
    private HomeworkAnalysisBean homeworkBean;

    public int getQuestionId() {
        return questionId;
    }

    public Lesson getLesson() {
        return lesson;
    }

    public HomeworkAnalysisBean getHomeworkBean() {
        return homeworkBean;
    }

    /**
     * 错题所属课节，用于筛选
     */
    public static class Lesson implements Serializable {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
