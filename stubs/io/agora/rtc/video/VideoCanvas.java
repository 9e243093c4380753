package io.agora.rtc.video;

import android.view.View;

/**
 * Plain stand-in for Agora RTC 3.x's VideoCanvas (io.agora.rtc.video): the view a user's video is
 * drawn into, with its render mode and uid.
 */
public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
