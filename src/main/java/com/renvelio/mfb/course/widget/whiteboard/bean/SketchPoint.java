/*
 * Mutable x and y pair for a whiteboard point; both start at 0 until set.
 */
package com.renvelio.mfb.course.widget.whiteboard.bean;

/**
 * 白板上的一个点（已按比例换算成 view 像素）
 */
public class SketchPoint {
    private float mx;
    private float my;

    public float getMx() {
        return mx;
    }

    public void setMx(float mx) {
        this.mx = mx;
    }

    public float getMy() {
        return my;
    }

    public void setMy(float my) {
        this.my = my;
    }
}
