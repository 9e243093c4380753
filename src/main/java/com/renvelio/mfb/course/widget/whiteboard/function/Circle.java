/*
 * Draws a circle centred on the start point whose edge passes through the end point, as an outline
 * or, for the circle-fill type, filled.
 */
package com.renvelio.mfb.course.widget.whiteboard.function;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchRecordType;

/**
 * 圆形
 *
 */
public class Circle extends BaseSketch {
    /**
     * 记录圆心坐标
     */
    private SketchPoint center;
    /**
     * 记录半径
     */
    private float radius;

    public Circle(String type) {
        super(type);
    }

    @Override
    public void setPaintStyle(int color, float strokeWidth) {
        super.setPaintStyle(color, strokeWidth);
        // 填充圆
        if (SketchRecordType.STROKE_TYPE_CIRCLE_FILL.equals(type)) {
            realPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    @Override
    public void generatePath(SketchPoint startPoint, SketchPoint endPoint) {
        // 计算半径
        center = startPoint;
        float curY = endPoint.getMy() - startPoint.getMy();
        // The radius is the straight distance between the two points. For example, start (10,10)
        // and end (13,14) give dx 3, dy 4 and radius 5.
        radius = (float) Math.sqrt(Math.pow((endPoint.getMx() - startPoint.getMx()), 2) + Math.pow(curY, 2));
    }

    @Override
    public void drawSketch(Canvas canvas) {
        // generatePath must run first, because center stays null until then.
        canvas.drawCircle(center.getMx(), center.getMy(), radius, realPaint);
    }
}
