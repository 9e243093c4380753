/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer, a video player library that no registry
 * here serves). As in the library, one media is loaded at a time and shared by all player views; here that is
 * the view that started it last (see video/StandardGSYVideoPlayer for how this plain stand-in "plays").
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    /** The view whose media is loaded, or null. */
    public static StandardGSYVideoPlayer current;
    /** The view that onPause paused, to be resumed by onResume. */
    private static StandardGSYVideoPlayer pausedByHost;

    /** Stops and releases the loaded media; its view goes back to idle. */
    public static void releaseAllVideos() {
        pausedByHost = null;
        if (current != null) {
            current.release();
        }
    }

    /** The host screen is paused: a playing media pauses. */
    public static void onPause() {
        if (current != null && current.isPlaying()) {
            current.onVideoPause();
            pausedByHost = current;
        }
    }

    /** The host screen is back: resumes only what onPause paused. */
    public static void onResume() {
        if (pausedByHost != null && pausedByHost == current) {
            current.onVideoResume();
        }
        pausedByHost = null;
    }
}
