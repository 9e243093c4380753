/*
 * Draws a straight segment between the two points stored by generatePath. The dashed type draws it
 * dashed; any other type draws it solid with round ends.
 */
package com.renvelio.mfb.course.widget.whiteboard.function;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchRecordType;

/**
 * 直线
 *
 */
public class Line extends BaseSketch {
    private SketchPoint startPoint;
    private SketchPoint endPoint;

    public Line(String type) {
        super(type);
    }

    @Override
    public void setPaintStyle(int color, float strokeWidth) {
        super.setPaintStyle(color, strokeWidth);
        // Example: width 4 gives 20-pixel dashes with 8-pixel gaps. The dashed style keeps the
        // paint's default butt caps.
        if (SketchRecordType.STROKE_TYPE_DOTTED_LINE.equals(type)) {
            //虚线设置的前一个值的大小代表绘制虚线长度，后一个值代表中间空出多少
            realPaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth * 5, strokeWidth * 2},
                        0));
        } else {
            realPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    @Override
    public void generatePath(SketchPoint startPoint, SketchPoint endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    @Override
    public void drawSketch(Canvas canvas) {
        // Both x coordinates are shifted right by half the stroke width, and the y values are used
        // unchanged. The points are null until generatePath has run.
        canvas.drawLine(startPoint.getMx() + realPaint.getStrokeWidth()/2, startPoint.getMy(),
                endPoint.getMx() + realPaint.getStrokeWidth()/2, endPoint.getMy(), realPaint);
    }
}
