/*
 * A seek bar that, while pressed, draws a time string centred above the thumb. Callers set the
 * string through the HintDelegate from getHintDelegate, which also triggers a redraw.
 */
package com.renvelio.mfb.course.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 带时间提示的进度条：拖动时在滑块上方显示时间
 */
public class SeekBar extends android.widget.SeekBar {

    private HintDelegate hintDelegate;
    private Paint hintPaint;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintDelegate = new HintDelegate();
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public HintDelegate getHintDelegate() {
        return hintDelegate;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 拖动中（按下）才显示时间
        if (isPressed() && null != hintDelegate.popTime && null != getThumb()) {
            // The thumb's bounds are relative to the track, which the base class draws shifted by
            // paddingLeft minus thumbOffset; for example, padding 20, offset 10 and centre 50 give
            // x = 60.
            float x = getPaddingLeft() - getThumbOffset() + getThumb().getBounds().centerX();
            // The baseline sits one descent above paddingTop, so the text lies in the top padding
            // and needs enough of it to be visible.
            canvas.drawText(hintDelegate.popTime, x, getPaddingTop() - hintPaint.descent(), hintPaint);
        }
    }

    /**
     * 滑块上方的时间提示
     */
    public class HintDelegate {
        private String popTime;

        public void setPopTime(String popTime) {
            this.popTime = popTime;
            invalidate();
        }
    }
}
