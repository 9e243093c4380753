/*
 * Records a freehand stroke and draws it as pen ink or, for the eraser type, as an eraser that
 * clears pixels. generatePath starts a new path at the first point. setPoint is then called for
 * each further touch point, and drawSketch draws the path built so far.
 */
package com.renvelio.mfb.course.widget.whiteboard.function;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchRecordType;

public class DrawAndEraser extends BaseSketch {
    // 路径
    private Path path;
    // 移动坐标
    private float preX;
    private float preY;
    //当前坐标
    private float curX;
    private float curY;

    public DrawAndEraser(String type) {
        super(type);
    }

    public void setPaintStyle(int color, float strokeWidth) {
        super.setPaintStyle(color, strokeWidth);
        // 画笔风格
        realPaint.setStrokeCap(Paint.Cap.ROUND);
        // 橡皮擦
        if (SketchRecordType.STROKE_TYPE_ERASER.equals(type)) {
            // CLEAR mode sets the covered pixels to transparent instead of painting over them, and
            // the eraser is twice as wide as the width passed in.
            realPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // 橡皮擦颜色
            realPaint.setColor(Color.WHITE);
            // 橡皮擦宽度
            realPaint.setStrokeWidth(strokeWidth*2);
        } else {
            // 清除擦除模式
            realPaint.setXfermode(null);
            // 画笔宽度
            realPaint.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void generatePath(SketchPoint startPoint, SketchPoint endPoint) {
        // 画笔移动到起点
        preX = startPoint.getMx();
        preY = startPoint.getMy();
        // 形成空的路径
        path = new Path();
        // 移动到
        path.moveTo(preX, preY);
    }

    /**
     * 重新生成画笔路径
     * @param endPoint
     */
    public void setPoint(SketchPoint endPoint) {
        curX = endPoint.getMx();
        curY = endPoint.getMy();
        // 两点之间画线
        if(path != null){
            // Each new point curves the path from its current end, with the previous point as the
            // control, to the midpoint of the previous and current points. For example, previous
            // (0,0) and current (10,20) end the segment at (5,10), which smooths corners between
            // samples. Before generatePath the path is null, so no segment is added, but the
            // previous point still updates.
            path.quadTo(preX, preY, (curX+preX)/2, (curY+preY)/2);
        }
        // The current point becomes the control point for the next segment.
        preX = curX;
        preY = curY;
    }

    @Override
    public void drawSketch(Canvas canvas) {
        canvas.drawPath(path, realPaint);
    }
}
