/*
 * Draws a straight arrow from a start point to an end point. generatePath must run after
 * setPaintStyle, because the head's side length is four times the current stroke width, and before
 * drawSketch, which only draws the stored path. The head is two short segments at 30 degrees
 * either side of the shaft. They are built as a separate path and appended to the main one.
 */
package com.renvelio.mfb.course.widget.whiteboard.function;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;

/**
 * 箭头
 *
 */
public class Arrow extends BaseSketch {
    // 路径
    private Path strokePath;

    public Arrow(String type) {
        super(type);
    }

    /**
     * Miter joins and square caps give sharp corners where the head segments meet at the tip.
     */
    public void setPaintStyle(int color, float strokeWidth) {
        super.setPaintStyle(color, strokeWidth);
        // 画笔风格
        realPaint.setStrokeJoin(Paint.Join.MITER);
        realPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    public void generatePath(SketchPoint startPoint, SketchPoint endPoint) {
        // 形成空的路径
        strokePath = new Path();
        //起始点X坐标
        float startPierX = startPoint.getMx();
        //起始点Y坐标
        float startPierY = startPoint.getMy();
        //终点X坐标
        float stopPierX = endPoint.getMx();
        //终点Y坐标
        float stopPierY = endPoint.getMy();
        // Example: with stroke width 3, each head segment is 12 pixels long.
        double[] points = rotateAndGetPoint(startPierX, startPierY, stopPierX, stopPierY, 30, realPaint.getStrokeWidth() * 4);
        // The head path runs from one offset point to the tip and out to the other, and the int
        // casts truncate the offset endpoints to whole pixels.
        Path rightPath = new Path();
        //顺时针方向画另外一部分
        rightPath.moveTo((int) (stopPierX + points[0]), (int) (stopPierY + points[1]));
        rightPath.lineTo(stopPierX, stopPierY);
        rightPath.lineTo((int) (stopPierX + points[2]), (int) (stopPierY + points[3]));
        //主线
        strokePath.moveTo(startPierX, startPierY);
        strokePath.lineTo(stopPierX, stopPierY);
        // 线头返回原点
        strokePath.lineTo(startPierX, startPierY);
        //把剩余两部分箭头的画起来
        strokePath.addPath(rightPath);
    }

    /**
     * The slope is the angle of the vector from the end back to the start, so rotating it by plus
     * and minus the given degrees gives offsets that point back along the shaft from the tip.
     * Example: an arrow from (0,0) to (100,0) has slope pi, and with length 12 the offsets are
     * about (-10.4,-6) and (-10.4,6).
     */
    private double[] rotateAndGetPoint(float startPierX, float startPierY, float stopPierX, float stopPierY, double angle, double length) {
        //计算倾斜角
        double slopy = Math.atan2((startPierY - stopPierY), (startPierX
                - stopPierX));
        double[] points = new double[4];
        //逆时针旋转
        double rotateLeftAngle = slopy + angle * Math.PI / 180;
        //逆时针
        double rotateLeftX = Math.cos(rotateLeftAngle) * length;
        double rotateLeftY = Math.sin(rotateLeftAngle) * length;
        points[0] = rotateLeftX;
        points[1] = rotateLeftY;
        //顺时针旋转
        double rotateRightAngle = slopy - angle * Math.PI / 180;
        //顺时针
        double rotateRightX = Math.cos(rotateRightAngle) * length;
        double rotateRightY = Math.sin(rotateRightAngle) * length;
        points[2] = rotateRightX;
        points[3] = rotateRightY;
        return points;
    }

    @Override
    public void drawSketch(Canvas canvas) {
        canvas.drawPath(strokePath, realPaint);
    }
}
