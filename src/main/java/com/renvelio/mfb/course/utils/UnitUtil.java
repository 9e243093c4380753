/*
 * Converts dp to pixels and reports screen sizes, all through the application instance's resources
 * or window manager, so no Context has to be passed in.
 */
package com.renvelio.mfb.course.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renvelio.mfb.course.base.BaseApplication;

/**
 * 尺寸换算与屏幕尺寸
 */
public class UnitUtil {

    public static float dp2px(float dp) {
        // For example, at density 3.0, 48 dp gives 144.0 px. The result is a float, and casting it
        // to int drops any fraction.
        return dp * BaseApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    /**
     * 屏幕可用宽度（不含系统栏）
     */
    public static int getScreenWidth() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕真实宽度（含系统栏）
     */
    public static int getScreenRealWidth() {
        return getRealMetrics().widthPixels;
    }

    public static int getScreenRealHeight() {
        return getRealMetrics().heightPixels;
    }

    /**
     * Each call builds a fresh DisplayMetrics and fills it from the default display's real size,
     * so each getter queries the display again.
     */
    private static DisplayMetrics getRealMetrics() {
        WindowManager wm = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
