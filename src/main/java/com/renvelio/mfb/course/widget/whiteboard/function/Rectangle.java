/*
 * Draws an axis-aligned rectangle with opposite corners at the two points, as an outline or, for
 * the rect-fill type, filled.
 */
package com.renvelio.mfb.course.widget.whiteboard.function;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchRecordType;

/**
 * 矩形
 *
 */
public class Rectangle extends BaseSketch {
    // 形成矩形的边界线
    private RectF rect;

    public Rectangle(String type) {
        super(type);
    }

    @Override
    public void setPaintStyle(int color, float strokeWidth) {
        super.setPaintStyle(color, strokeWidth);
        // 填充矩形
        if (SketchRecordType.STROKE_TYPE_RECTANGLE_FILL.equals(type)) {
            realPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    /**
     * All four edges shift by half the stroke width, read at this point, so setPaintStyle must
     * come first. For example, width 4 moves corners (10,10) and (50,30) to (12,12) and (52,32).
     */
    @Override
    public void generatePath(SketchPoint startPoint, SketchPoint endPoint) {
        // 生成矩形窗口
        rect = new RectF(startPoint.getMx() + realPaint.getStrokeWidth()/2, startPoint.getMy() + realPaint.getStrokeWidth()/2,
                endPoint.getMx() + realPaint.getStrokeWidth()/2, endPoint.getMy() + realPaint.getStrokeWidth()/2);
    }

    @Override
    public void drawSketch(Canvas canvas) {
        // 绘制矩形
        canvas.drawRect(rect, realPaint);
    }
}
