/*
 * Read-only question from homework that has not been submitted: id, type, text, title image with
 * its size, and options. Unlike HomeworkAnalysisBean it carries an id, and it names the title
 * image img rather than titleImg.
 */
package com.renvelio.mfb.course.bean;

import java.util.List;

/**
 * 未提交作业的题目
 */
public class HomeworkBean {
    private int id;
    //1单选 2多选 3简答
    private int type;
    private String title;
    //题目图片
    private String img;
    /**
     * As plain ints, the width and height are 0 when absent from the data.
     */
    private int titleImgWidth;
    private int titleImgHeigh;
    private List<HomeworkOptionBean> options;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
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
}
