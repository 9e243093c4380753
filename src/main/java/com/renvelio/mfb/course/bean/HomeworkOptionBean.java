/*
 * One option of a question, with its text, an optional image and that image's size, and a
 * correctness flag. isTrue is a string, so test it with "1".equals(getIsTrue()), which also
 * handles null; any other value means the option is not correct.
 */
package com.renvelio.mfb.course.bean;

import java.io.Serializable;

/**
 * 题目选项
 */
public class HomeworkOptionBean implements Serializable {
    private int id;
    private String option;
    private String img;
    private int imgWidth;
    private int imgHeigh;
    //"1"为正确答案
    private String isTrue;

    public int getId() {
        return id;
    }

    public String getOption() {
        return option;
    }

    public String getImg() {
        return img;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeigh() {
        return imgHeigh;
    }

    public String getIsTrue() {
        return isTrue;
    }
}
