/*
 * Draws an equilateral triangle from a drag. The horizontal base lies at the end point's y, the
 * apex sits at the start point's y, and the side length comes from the vertical distance between
 * the two. The triangle grows from the start x towards the side the drag moved to, whatever the
 * horizontal distance. Drags with no horizontal or no vertical movement leave the path empty.
 */
package com.renvelio.mfb.course.widget.whiteboard.function;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchRecordType;

/**
 * 三角形
 *
 */
public class Triangle extends BaseSketch {
    // 路径
    private Path strokePath;

    public Triangle(String type) {
        super(type);
    }

    @Override
    public void setPaintStyle(int color, float strokeWidth) {
        super.setPaintStyle(color, strokeWidth);
        // 填充三角形
        if(SketchRecordType.STROKE_TYPE_TRIANGLE_FILL.equals(type)){
            realPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    @Override
    public void generatePath(SketchPoint startPoint, SketchPoint endPoint) {
        // 形成空的路径
        strokePath = new Path();
        //终点X坐标
        float startPierX = endPoint.getMx();
        //终点Y坐标
        float startPierY = endPoint.getMy();
        //起始点X坐标
        float stopPierX = startPoint.getMx();
        //起始点Y坐标
        float stopPierY = startPoint.getMy();
        float curY = startPierY - stopPierY;
        float curX = startPierX - stopPierX;
        // Example: start (100,100) and end (150,200) give height 100 and side 100/sin 60, about
        // 115.5. The base runs from (100,200) to (215.5,200), with the apex at (157.7,100) above
        // it.
        if(curX > 0 && curY > 0){
            // 正三角形左边往下
            strokePath.moveTo(stopPierX, startPierY);
            float x = (float) (curY/Math.sin(Math.PI / 3));
            strokePath.lineTo(stopPierX + x, startPierY);
            strokePath.lineTo(stopPierX + x/2, stopPierY);
            strokePath.close();
        }else if(curX > 0 && curY < 0){
            // 反三角形左边往上
            strokePath.moveTo(stopPierX, startPierY);
            // Here curY is negative, so x is negative and subtracting it still moves right. The
            // apex lies below the base.
            float x = (float) (curY/Math.sin(Math.PI / 3));
            strokePath.lineTo(stopPierX - x, startPierY);
            strokePath.lineTo(stopPierX - x/2, stopPierY);
            strokePath.close();
        }else if(curX < 0 && curY < 0){
            // 正三角形右边往下
            strokePath.moveTo(stopPierX, startPierY);
            // Both offsets are negative, so adding x grows the triangle to the left of the start
            // point, with the apex below the base.
            float x = (float) (curY/Math.sin(Math.PI / 3));
            strokePath.lineTo(stopPierX + x, startPierY);
            strokePath.lineTo(stopPierX + x/2, stopPierY);
            strokePath.close();
        }else if(curX < 0 && curY > 0){
            // 反三角形右边往上
            strokePath.moveTo(stopPierX, startPierY);
            // Here x is positive and is subtracted, so this case also grows left, with the apex
            // above the base.
            float x = (float) (curY/Math.sin(Math.PI / 3));
            strokePath.lineTo(stopPierX - x, startPierY);
            strokePath.lineTo(stopPierX - x/2, stopPierY);
            strokePath.close();
        }
    }

    @Override
    public void drawSketch(Canvas canvas) {
        canvas.drawPath(strokePath, realPaint);
    }
}
