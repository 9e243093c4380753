/*
 * Mutable model for one row of the lesson detail list, built through setters. type chooses between
 * a class row and a homework row, num holds the row's place in the sequence, and topIsFinish
 * carries the completion of the row above, so a row can use it without looking that row up.
 */
package com.renvelio.mfb.course.bean;

/**
 * 课节详情页中一行（课前、正课、课后、作业）的显示数据
 */
public class LessonDetailLessonBean {
    private int courseId;
    private int id;
    private int lessonId;
    //0课 1作业
    private int type;
    //序号
    private int num;
    //上一行是否已完成
    private boolean topIsFinish;
    /**
     * If row 1 is finished, row 2 gets topIsFinish true. The first row has no row above it, so it
     * keeps the default false unless it is set.
     */
    private boolean finish;
    //HH:mm
    private String startAt;
    /**
     * Uses the same short HH:mm form as startAt, unlike the full date-time text in
     * LessonDetailBean, so only the time part is kept here.
     */
    private String endAt;
    private int status;
    private String title;

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isTopIsFinish() {
        return topIsFinish;
    }

    public void setTopIsFinish(boolean topIsFinish) {
        this.topIsFinish = topIsFinish;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getEndAt() {
        return endAt;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
