/*
 * Draws a fixed string with its top-left corner at the start point. setPaintStyle sets the text
 * colour and uses the stroke width as the text size, falling back to 12 dp only when the width is
 * negative. generatePath then records the position and measures the text at that size, so it must
 * follow setPaintStyle.
 */
package com.renvelio.mfb.course.widget.whiteboard.function;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.renvelio.mfb.course.utils.UnitUtil;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;

/**
 * 文本
 *
 */
public class Text extends BaseSketch {
    private String text;
    private TextPaint tp;

    private float textSize;
    private float textOffX;
    private float textOffY;
    private float textWidth;

    public Text(String type, String text) {
        super(type);
        this.text = text;
        // 字体大小
        textSize = UnitUtil.dp2px(12f);
        // Text draws with its own TextPaint and never changes the inherited realPaint.
        tp = new TextPaint();

    }

    @Override
    public void setPaintStyle(int color, float strokeWidth) {
        //设置文字颜色
        tp.setColor(color);
        //设置文字大小
        if (strokeWidth >= 0) {
            // A width of zero is accepted here and gives a text size of zero.
            tp.setTextSize(strokeWidth);
        } else {
            tp.setTextSize(textSize);
        }

    }

    @Override
    public void generatePath(SketchPoint startPoint, SketchPoint endPoint) {
        textOffX = startPoint.getMx();
        textOffY = startPoint.getMy();
        textWidth = tp.measureText(text);
    }

    @Override
    public void drawSketch(Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {
            // The layout width is the measured width of the whole text, rounded up, so it stays on
            // one line. Empty or null text draws nothing.
            StaticLayout st = new StaticLayout(text, tp, (int) Math.ceil(textWidth), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            // Translating before drawing places the layout at the recorded point, and translating
            // back restores the canvas for the sketches drawn after this one.
            canvas.translate(textOffX, textOffY);
            st.draw(canvas);
            canvas.translate(-textOffX, -textOffY);
        }
    }
}
