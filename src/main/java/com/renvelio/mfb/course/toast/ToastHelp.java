/*
 * Static shortcuts that pass text or views to the ToastManager singleton with a duration and a
 * placement. Resource ids are turned into strings through the application instance's resources
 * before they are passed on. Overloads without placement use bottom-center gravity, x offset 0 and
 * a y offset of 50dp converted by UnitUtil.dp2px and cast to int. showShort and showLong fix the
 * duration to Toast.LENGTH_SHORT or Toast.LENGTH_LONG, while show takes the duration from the
 * caller.
 */
package com.renvelio.mfb.course.toast;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.utils.UnitUtil;

/**
 * 吐司帮助类，支持文本和View的显示
 */

public class ToastHelp {

    /**
     * getString throws Resources.NotFoundException when resId is not a string resource.
     */
    public static void showShort(int resId) {
        String toastText = BaseApplication.getInstance().getResources().getString(resId);
        // The float from dp2px is truncated by the cast, so on a screen where 50dp is 137.5px the
        // offset becomes 137.
        ToastManager.getInstance().showText(toastText, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) UnitUtil.dp2px(50));
    }

    public static void showShort(String text) {
        ToastManager.getInstance().showText(text, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) UnitUtil.dp2px(50));
    }

    /**
     * The caller's gravity and offsets are passed on unchanged, with no default added.
     */
    public static void showShort(int resId, int gravity, int xOffset, int yOffset) {
        String toastText = BaseApplication.getInstance().getResources().getString(resId);
        ToastManager.getInstance().showText(toastText, Toast.LENGTH_SHORT, gravity, xOffset, yOffset);
    }

    public static void showShort(String text, int gravity, int xOffset, int yOffset) {
        ToastManager.getInstance().showText(text, Toast.LENGTH_SHORT, gravity, xOffset, yOffset);
    }

    /**
     * The view goes to ToastManager.showView instead of showText, with the same default placement
     * as the text overloads.
     */
    public static void showShort(View view) {
        ToastManager.getInstance().showView(view, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) UnitUtil.dp2px(50));
    }

    public static void showShort(View view, int gravity, int xOffset, int yOffset) {
        ToastManager.getInstance().showView(view, Toast.LENGTH_SHORT, gravity, xOffset, yOffset);
    }

    /**
     * Same as the resource-id showShort overload, except for the long duration.
     */
    public static void showLong(int resId) {
        String toastText = BaseApplication.getInstance().getResources().getString(resId);
        ToastManager.getInstance().showText(toastText, Toast.LENGTH_LONG, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) UnitUtil.dp2px(50));
    }

    public static void showLong(String text) {
        ToastManager.getInstance().showText(text, Toast.LENGTH_LONG, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) UnitUtil.dp2px(50));
    }


    public static void showLong(int resId, int gravity, int xOffset, int yOffset) {
        String toastText = BaseApplication.getInstance().getResources().getString(resId);
        ToastManager.getInstance().showText(toastText, Toast.LENGTH_LONG, gravity, xOffset, yOffset);
    }

    public static void showLong(String text, int gravity, int xOffset, int yOffset) {
        ToastManager.getInstance().showText(text, Toast.LENGTH_LONG, gravity, xOffset, yOffset);
    }

    /**
     * Shows a custom view for the long duration at the default bottom-center position.
     */
    public static void showLong(View view) {
        ToastManager.getInstance().showView(view, Toast.LENGTH_LONG, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) UnitUtil.dp2px(50));
    }

    public static void showLong(View view, int gravity, int xOffset, int yOffset) {
        ToastManager.getInstance().showView(view, Toast.LENGTH_LONG, gravity, xOffset, yOffset);
    }


    /**
     * The duration is passed on unchecked, so any value other than the Toast constants is handled
     * by ToastManager.
     */
    public static void show(int resId, int duration) {
        String toastText = BaseApplication.getInstance().getResources().getString(resId);
        ToastManager.getInstance().showText(toastText, duration, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) UnitUtil.dp2px(50));
    }

    public static void show(int resId, int duration, int gravity, int xOffset, int yOffset) {
        String toastText = BaseApplication.getInstance().getResources().getString(resId);
        ToastManager.getInstance().showText(toastText, duration, gravity, xOffset, yOffset);
    }


    public static void show(String text, int duration) {
        ToastManager.getInstance().showText(text, duration, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) UnitUtil.dp2px(50));
    }

    public static void show(String text, int duration, int gravity, int xOffset, int yOffset) {
        ToastManager.getInstance().showText(text, duration, gravity, xOffset, yOffset);
    }

    /**
     * Passes the view and the caller's duration to ToastManager with the default placement.
     */
    public static void show(View view, int duration) {
        ToastManager.getInstance().showView(view, duration, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) UnitUtil.dp2px(50));
    }

    public static void show(View view, int duration, int gravity, int xOffset, int yOffset) {
        ToastManager.getInstance().showView(view, duration, gravity, xOffset, yOffset);
    }

    /**
     * 取消吐司
     */
    public static void cancel() {
        // Delegates to the shared ToastManager, so it acts on whatever toast that manager is
        // currently tracking.
        ToastManager.getInstance().cancel();
    }
}
