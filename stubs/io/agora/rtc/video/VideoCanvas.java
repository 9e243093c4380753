package io.agora.rtc.video;

import android.view.View;

/**
 * Plain stand-in for Agora RTC 3.x's VideoCanvas (io.agora.rtc.video): the view a user's video is
 * drawn into and its uid (the render mode changes nothing, as no video is drawn here).
 */
public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.uid = uid;
    }
}
