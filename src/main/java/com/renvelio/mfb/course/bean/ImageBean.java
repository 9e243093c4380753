/*
 * Content of an image chat message, parsed from the message text. The setters let fastjson fill
 * the fields and allow an instance to be built in code. width and height stay 0 when the JSON
 * lacks them.
 */
package com.renvelio.mfb.course.bean;

/**
 * 聊天图片消息的内容，由 fastjson 解析
 */
public class ImageBean {
    private String image;
    private int width;
    private int height;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
