/*
 * Turns touches on this layout and its children into player gestures: a press, a single tap, and a
 * horizontal drag for seeking, with a callback when that drag ends. dispatchTouchEvent feeds each
 * event to a GestureDetector before the children get it, so gestures are seen even where a child
 * handles the touch. Nothing is detected until a listener is set.
 */
package com.renvelio.mfb.course.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 播放器手势层：按下、单击、横向滑动快进快退（子view上的触摸也能收到）
 */
public class GestureFramLayout extends FrameLayout {

    private GenseePlayerListener genseePlayerListener;
    private GestureDetector gestureDetector;
    //本次滑动是否已判断方向、是否为横向滑动
    private boolean isScrollDecided, isSpeedGesture;

    public GestureFramLayout(Context context) {
        this(context, null);
    }

    public GestureFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Reset on each press so the next drag's direction is judged again.
                isScrollDecided = false;
                isSpeedGesture = false;
                genseePlayerListener.onDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                genseePlayerListener.onSingleTapGesture(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isScrollDecided) {
                    isScrollDecided = true;
                    // Decided once per drag from the distance since the press: going from
                    // (100,100) to (130,110) gives 30 > 10, so the drag is horizontal; a tie
                    // counts as vertical.
                    isSpeedGesture = Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY());
                }
                if (isSpeedGesture) {
                    genseePlayerListener.onVideoSpeedGesture(e1, e2, distanceX, distanceY);
                }
                return true;
            }
        });
        //不区分双击，单击后马上滑动也算快进快退
        gestureDetector.setOnDoubleTapListener(null);
    }

    public void setGenseePlayerListener(GenseePlayerListener genseePlayerListener) {
        this.genseePlayerListener = genseePlayerListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (genseePlayerListener != null) {
            // The detector callbacks call the listener without a null check, so events reach the
            // detector only once a listener is set.
            gestureDetector.onTouchEvent(ev);
            int action = ev.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isSpeedGesture) {
                isSpeedGesture = false;
                genseePlayerListener.onVideoSpeedEnd(ev);
            }
        }
        super.dispatchTouchEvent(ev);
        return true;
    }
}
