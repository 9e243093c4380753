/*
 * Draft answer for one question stored on the device, saved and loaded with fastjson. Its images
 * are MediaInfoBean entries that hold both a local path and a remote address. questionId is an int
 * here but a string in HomeworkAnswerBean, so converting between the two needs String.valueOf.
 */
package com.renvelio.mfb.course.bean;

import java.util.List;

/**
 * 本地保存的一道题的答案，用 fastjson 存取
 */
public class HomeworkAnswerLocalBean {
    private int questionId;
    private String answer;
    private List<MediaInfoBean> answerImg;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<MediaInfoBean> getAnswerImg() {
        return answerImg;
    }

    public void setAnswerImg(List<MediaInfoBean> answerImg) {
        this.answerImg = answerImg;
    }
}
