/*
 * String constants naming each whiteboard tool. SketchData.strokeType starts at the pencil value,
 * and the shape classes compare their type with the fill, eraser or dashed values to choose paint
 * settings. Circle, Rectangle and Triangle each switch to a filled paint only when given the -fill
 * value of their pair; otherwise they draw an outline.
 */
package com.renvelio.mfb.course.widget.whiteboard.bean;

public class SketchRecordType {
    /**
     * 箭头
     */
    public static final String STROKE_TYPE_ARROW = "arrow";

    /**
     * 圆
     */
    public static final String STROKE_TYPE_CIRCLE = "circle";

    /**
     * 圆
     */
    public static final String STROKE_TYPE_CIRCLE_FILL = "circle-fill";

    /**
     * 虚线
     */
    public static final String STROKE_TYPE_DOTTED_LINE = "dashed";

    /**
     * 画笔
     */
    public static final String STROKE_TYPE_DRAW = "pencil";

    /**
     * 橡皮擦
     */
    public static final String STROKE_TYPE_ERASER = "eraser";

    /**
     * 普通线
     */
    public static final String STROKE_TYPE_LINE = "line";

    /**
     * 矩形
     */
    public static final String STROKE_TYPE_RECTANGLE = "rect";

    /**
     * 矩形
     */
    public static final String STROKE_TYPE_RECTANGLE_FILL = "rect-fill";

    /**
     * 文字
     */
    public static final String STROKE_TYPE_TEXT = "text";

    /**
     * 三角形
     */
    public static final String STROKE_TYPE_TRIANGLE = "triangle";

    /**
     * 三角形
     */
    public static final String STROKE_TYPE_TRIANGLE_FILL = "triangle-fill";

}
