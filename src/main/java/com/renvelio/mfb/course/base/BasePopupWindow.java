/*
 * A PopupWindow of fixed size that takes focus. The transparent background drawable, together with
 * focus, lets a touch outside the window or the back key dismiss it.
 */
package com.renvelio.mfb.course.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/**
 * 透明背景的弹窗，点击外部或返回键关闭
 */
public class BasePopupWindow extends PopupWindow {

    /**
     * width and height are handed to PopupWindow, so they take pixels or layout constants such as
     * WRAP_CONTENT.
     */
    public BasePopupWindow(Context context, int width, int height) {
        super(context);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
