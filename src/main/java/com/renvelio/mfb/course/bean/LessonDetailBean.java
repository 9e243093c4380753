/*
 * Detail of one lesson: its number, title, handout address, start and end times, teacher, status
 * and completion, its homework list, and the assistant's lessons before and after it, each an
 * AssistantLesson. The times are text in the noted pattern and must be parsed before use.
 */
package com.renvelio.mfb.course.bean;

import java.util.List;

/**
 * 课节详情
 */
public class LessonDetailBean {
    private int id;
    private int courseId;
    //第几节
    private int no;
    private String title;
    //讲义地址
    private String handoutDraw;
    //yyyy-MM-dd HH:mm:ss
    private String startAt;
    /**
     * Uses the same text pattern as startAt.
     */
    private String endAt;
    private String teacherName;
    /**
     * status and finish are separate fields and are read independently.
     */
    private int status;
    private boolean finish;
    /**
     * Null when absent from the data, so check it before iterating.
     */
    private List<HomeworkListBean> homeworkListBeanList;
    //课前
    private AssistantLesson lessonBefor;
    //课后
    private AssistantLesson lessonAfter;

    public int getId() {
        return id;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getNo() {
        return no;
    }

    public String getTitle() {
        return title;
    }

    public String getHandoutDraw() {
        return handoutDraw;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public int getStatus() {
        return status;
    }

    public boolean isFinish() {
        return finish;
    }

    public List<HomeworkListBean> getHomeworkListBeanList() {
        return homeworkListBeanList;
    }

    /**
     * Both assistant lessons are null when absent from the data, so check them before reading.
     */
    public AssistantLesson getLessonBefor() {
        return lessonBefor;
    }

    public AssistantLesson getLessonAfter() {
        return lessonAfter;
    }

    /**
     * 助教的课前/课后课
     */
    public static class AssistantLesson {
        /**
         * Carries lessonId and courseId alongside its own id.
         */
        private int id;
        private int lessonId;
        private int courseId;
        private String title;
        private int status;
        private boolean finish;
        //yyyy-MM-dd HH:mm:ss
        private String startAt;
        /**
         * Uses the same text pattern as startAt.
         */
        private String endAt;

        public int getId() {
            return id;
        }

        public int getLessonId() {
            return lessonId;
        }

        public int getCourseId() {
            return courseId;
        }

        public String getTitle() {
            return title;
        }

        public int getStatus() {
            return status;
        }

        public boolean isFinish() {
            return finish;
        }

        public String getStartAt() {
            return startAt;
        }

        public String getEndAt() {
            return endAt;
        }
    }
}
