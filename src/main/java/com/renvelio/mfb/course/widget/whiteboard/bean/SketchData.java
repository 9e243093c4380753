/*
 * Holds one whiteboard's state: the ordered list of sketch objects to draw, an optional background
 * bitmap, and the current tool type, which starts as the pencil.
 */
package com.renvelio.mfb.course.widget.whiteboard.bean;

import android.graphics.Bitmap;

import com.renvelio.mfb.course.widget.whiteboard.function.BaseSketch;

import java.util.concurrent.CopyOnWriteArrayList;

public class SketchData {
    //画笔数据记录
    public CopyOnWriteArrayList<BaseSketch> strokeRecordList = new CopyOnWriteArrayList<>();
    //当前背景图片
    public Bitmap backgroundBM = null;
    // 初始类型  画笔
    public String strokeType = SketchRecordType.STROKE_TYPE_DRAW;
    public boolean isObtianData = false;
}
