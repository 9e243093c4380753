/*
 * One question's answer in the homework submission. The fields use snake_case because the JSON
 * keys follow the getter names, so renaming a getter changes the request. Unlike
 * HomeworkAnswerLocalBean, the question id is a string and the images are plain address strings.
 */
package com.renvelio.mfb.course.bean;

import java.util.List;

/**
 * 提交作业时一道题的答案，由 fastjson 序列化，键名即 getter 名：question_id、answer、answer_img
 */
public class HomeworkAnswerBean {
    private String question_id;
    private String answer;
    private List<String> answer_img;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<String> getAnswer_img() {
        return answer_img;
    }

    public void setAnswer_img(List<String> answer_img) {
        this.answer_img = answer_img;
    }
}
