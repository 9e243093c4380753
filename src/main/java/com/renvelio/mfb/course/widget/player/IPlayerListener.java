package com.renvelio.mfb.course.widget.player;

/**
 * 播放器事件回调（主线程）
 */
public interface IPlayerListener {

    /**
     * 准备完成，开始播放
     */
    void onPrepared(String url, Object... objects);

    /**
     * 播放完成
     */
    void onComplete(String url, Object... objects);

    /**
     * 播放出错，objects: what, extra
     */
    void onPlayError(String url, Object... objects);

    /**
     * 拖动完成
     */
    void onSeekComplete();

    /**
     * 播放信息，701 开始缓冲，702 缓冲结束
     */
    void onInfo(int what, int extra);
}
