/*
 * Sets the status bar color and whether its icons are dark, detects a notch by calling Huawei's
 * own utility class through reflection, and reads the status bar height from the system dimension
 * resource; the three methods share no state.
 */
package com.renvelio.mfb.course.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 状态栏颜色、字体颜色与高度
 */
public class StatusBarUtil {

    /**
     * @param blackFont 状态栏字体是否为黑色
     * @param colorRes  状态栏颜色资源 id
     */
    public static void setStatusBarMode(Activity activity, boolean blackFont, int colorRes) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        View decor = activity.getWindow().getDecorView();
        // The current flags are read and only the light-status-bar bit is changed, so any other
        // system UI flags already set on the decor view are kept.
        int flags = decor.getSystemUiVisibility();
        if (blackFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * 华为刘海屏判断（通过 HwNotchSizeUtil，非华为机型为 false）
     */
    public static boolean hasNotchHw(Activity activity) {
        try {
            Class<?> util = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (boolean) util.getMethod("hasNotchInScreen").invoke(util);
        } catch (Exception e) {
            // Every failure lands here, such as a missing class or method, a call that throws, or
            // a null result failing to unbox, so the method never throws.
            return false;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and the height is then 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
