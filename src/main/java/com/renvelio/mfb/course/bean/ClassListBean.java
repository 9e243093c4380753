/*
 * One day's classes, plus the time of the next class for days that have none. The nested ClassBean
 * carries each class's course type and title, assistant, times, number, status and completion
 * flag. Despite the shared name, it is a separate type from the top-level ClassBean.
 */
package com.renvelio.mfb.course.bean;

import java.util.List;

/**
 * 某一天的课程列表
 */
public class ClassListBean {
    /**
     * Null when absent from the parsed data, so check it before iterating.
     */
    private List<ClassBean> list;
    //下一节课时间，当天无课时显示
    private String nextClassTime;

    public List<ClassBean> getList() {
        return list;
    }

    public String getNextClassTime() {
        return nextClassTime;
    }

    public static class ClassBean {
        private int id;
        /**
         * A nested object that is null when the data carries no assistant.
         */
        private AssistantInfo assistantInfo;
        private int courseType;
        private String courseTitle;
        //"HH:mm"
        private String startTime;
        private String endTime;
        private int number;
        /**
         * status and finish are separate fields and are read independently.
         */
        private int status;
        private boolean finish;

        public int getId() {
            return id;
        }

        public AssistantInfo getAssistantInfo() {
            return assistantInfo;
        }

        public int getCourseType() {
            return courseType;
        }

        public String getCourseTitle() {
            return courseTitle;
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

        public boolean isFinish() {
            return finish;
        }
    }
}
