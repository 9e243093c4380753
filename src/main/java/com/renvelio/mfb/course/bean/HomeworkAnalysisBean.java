/*
 * Analysis of one submitted question: its type, text and image, its options, the explanation and
 * its image, and in UserAnswer the student's answer with the teacher's remarks. Java serialization
 * needs every object reached from the bean to be Serializable when it travels in a Bundle, which
 * is why both nested classes implement it.
 */
package com.renvelio.mfb.course.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 已提交作业的题目解析，也作为错题内容随 Bundle 传递
 */
public class HomeworkAnalysisBean implements Serializable {
    //1单选 2多选 3简答
    private int type;
    private String title;
    private String titleImg;
    /**
     * The width and height belong to titleImg. As plain ints they are 0 when absent from the data.
     */
    private int titleImgWidth;
    private int titleImgHeigh;
    /**
     * HomeworkOptionBean must stay Serializable, or serializing this bean fails at runtime with
     * NotSerializableException.
     */
    private List<HomeworkOptionBean> options;
    //解析
    private String parsing;
    private String parsingImg;
    /**
     * The same path, width and height shape is used for the explanation image.
     */
    private int parsingImgWidth;
    private int parsingImgHeigh;
    private UserAnswer userAnswer;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public int getTitleImgWidth() {
        return titleImgWidth;
    }

    public int getTitleImgHeigh() {
        return titleImgHeigh;
    }

    public List<HomeworkOptionBean> getOptions() {
        return options;
    }

    public String getParsing() {
        return parsing;
    }

    public String getParsingImg() {
        return parsingImg;
    }

    public int getParsingImgWidth() {
        return parsingImgWidth;
    }

    public int getParsingImgHeigh() {
        return parsingImgHeigh;
    }

    public UserAnswer getUserAnswer() {
        return userAnswer;
    }

    /**
     * 学生的作答与老师的批改
     */
    public static class UserAnswer implements Serializable {
        //选择题为选项id，如"15,12"；简答题为文字
        private String answer;
        //图片地址的JSON数组文本，如"[\"http://...\"]"
        private String answerImg;
        //老师点评
        private String currecting;
        /**
         * The teacher's remark image repeats the path, width and height shape of the title and
         * explanation images.
         */
        private String currectingImg;
        private int currectingImgWidth;
        private int currectingImgHeigh;

        /**
         * For choice questions, split on commas and match the parts against option ids; "15,12"
         * holds ids 15 and 12.
         */
        public String getAnswer() {
            return answer;
        }

        /**
         * This is JSON text that must be parsed into a list before use, unlike the list of strings
         * in HomeworkAnswerBean.
         */
        public String getAnswerImg() {
            return answerImg;
        }

        public String getCurrecting() {
            return currecting;
        }

        public String getCurrectingImg() {
            return currectingImg;
        }

        public int getCurrectingImgWidth() {
            return currectingImgWidth;
        }

        public int getCurrectingImgHeigh() {
            return currectingImgHeigh;
        }
    }
}
