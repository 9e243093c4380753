/*
 * Room data for a live class or its replay: status, mute flags, channel and room ids, slides, the
 * replay board file, video addresses and timing. The units are mixed: liveTime counts seconds,
 * while startTime and endTime are millisecond timestamps.
 */
package com.renvelio.mfb.course.bean;

import java.util.List;

/**
 * 直播/回放房间信息
 */
public class LiveInfoBean {
    private int id;
    private String title;
    //课程状态 2正在上课 3已结束 4录播 5预热中
    private int status;
    //课前视频
    private String videoBeforeClass;
    //个人、房间、课节禁言
    private boolean black;
    /**
     * roomIsBlack and lessonIsBlack are independent of black, so each one must be checked on its
     * own.
     */
    private boolean roomIsBlack;
    private boolean lessonIsBlack;
    //已直播秒数
    private long liveTime;
    private String channelName;
    private int roomId;
    /**
     * Null when absent from the data.
     */
    private List<PptInfo> ppt;
    //回放白板记录文件地址
    private String playDraw;
    /**
     * videoUrl and playUrl are two separate addresses, and nothing here decides which one to use.
     */
    private String videoUrl;
    private String playUrl;
    //毫秒时间戳
    private long startTime;
    /**
     * Uses the same unit as startTime. Dividing the difference by 1000 gives seconds, so a
     * difference of 90000 is 90 seconds, which can then be compared with liveTime.
     */
    private long endTime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public String getVideoBeforeClass() {
        return videoBeforeClass;
    }

    public boolean isBlack() {
        return black;
    }

    public boolean isRoomIsBlack() {
        return roomIsBlack;
    }

    public boolean isLessonIsBlack() {
        return lessonIsBlack;
    }

    public long getLiveTime() {
        return liveTime;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getRoomId() {
        return roomId;
    }

    public List<PptInfo> getPpt() {
        return ppt;
    }

    public String getPlayDraw() {
        return playDraw;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * 一页课件
     */
    public static class PptInfo {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
