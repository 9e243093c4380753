package com.renvelio.mfb.course.widget.whiteboard.function;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;

/**
 * 所有画笔类需要继承此类
 *
 */
public abstract class BaseSketch {
    // 画笔
    protected Paint realPaint;
    // 类型
    protected String type;

    /**
     * 初始化基类
     *
     * @param type
     */
    public BaseSketch(String type) {
        // Every sketch starts as an anti-aliased stroke outline, and subclasses change style, cap
        // or xfermode in setPaintStyle. Call setPaintStyle before generatePath, because Arrow and
        // Rectangle read the stroke width there.
        this.type = type;
        // 初始化画笔
        realPaint = new Paint();
        // 抗锯齿
        realPaint.setAntiAlias(true);
        // 防抖动
        realPaint.setDither(true);
        // 风格描边
        realPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 设置画笔
     *
     * @param color
     * @param strokeWidth
     */
    public void setPaintStyle(int color, float strokeWidth) {
        // 设置画笔颜色
        realPaint.setColor(color);
        // 设置画笔宽度
        realPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 路径生成
     *
     * @param startPoint 开始点
     * @param endPoint   结束点
     */
    public abstract void generatePath(SketchPoint startPoint, SketchPoint endPoint);

    /**
     * 绘制
     *
     * @param canvas
     */
    public abstract void drawSketch(Canvas canvas);
}
