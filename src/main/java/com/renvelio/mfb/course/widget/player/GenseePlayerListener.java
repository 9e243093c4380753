package com.renvelio.mfb.course.widget.player;

import android.view.MotionEvent;

/**
 * 播放器手势回调
 */
public interface GenseePlayerListener {

    /**
     * 按下
     */
    void onDown(MotionEvent e);

    /**
     * 单击
     */
    void onSingleTapGesture(MotionEvent e);

    /**
     * 横向滑动（快进快退），e1 按下事件，e2 当前事件
     */
    void onVideoSpeedGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /**
     * 横向滑动结束
     */
    void onVideoSpeedEnd(MotionEvent e);
}
