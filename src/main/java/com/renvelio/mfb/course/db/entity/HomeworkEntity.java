/*
 * Plain mutable holder for one stored homework answer, mapped column by column by HomeworkDao. Its
 * nullable Long id tells the DAO whether to insert or update, and lastSaveTime decides which draft
 * counts as the latest.
 */
package com.renvelio.mfb.course.db.entity;

/**
 * 本地保存的作业答案（草稿），一道题一行
 */
public class HomeworkEntity {
    //主键，未保存过时为null
    private Long id;
    private int userId;
    private int lessonId;
    private int homeworkId;
    private int questionId;
    //1单选 2多选 3简答
    private int questionType;
    //HomeworkAnswerLocalBean的JSON
    private String answer;
    /**
     * HomeworkDao sorts on this value to find the latest draft of a homework, so later saves need
     * larger values.
     */
    private long lastSaveTime;

    public Long getId() {
        return id;
    }

    /**
     * Set by HomeworkDao.saveHomework after the first insert; setting it by hand turns the next
     * save into an update of that row.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(int homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public long getLastSaveTime() {
        return lastSaveTime;
    }

    public void setLastSaveTime(long lastSaveTime) {
        this.lastSaveTime = lastSaveTime;
    }
}
