/*
 * Read-only assistant record with ids, picture, name and QR code. It has no setters, so its values
 * come only from parsed data.
 */
package com.renvelio.mfb.course.bean;

/**
 * 助教信息
 */
public class AssistantInfo {
    private int id;
    /**
     * Kept apart from id; the two are different fields and are not interchangeable.
     */
    private int userId;
    private String img;
    private String name;
    //助教二维码
    private String qrCode;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getQrCode() {
        return qrCode;
    }
}
