/*
 * Stand-in for GSYVideoPlayer's GSYVideoType (com.shuyu.gsyvideoplayer, a video player library that no registry
 * here serves): the picture show type that all players share. Only the members the app calls.
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    /** The picture keeps a 16:9 frame. */
    public static final int SCREEN_TYPE_16_9 = 1;

    /** The plain player decodes no picture (see video/StandardGSYVideoPlayer), so the type changes nothing here. */
    public static void setShowType(int type) {
    }
}
