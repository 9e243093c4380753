/*
 * Eager singleton that keeps a reference to the last toast it showed. Each show first cancels that
 * toast, then builds a new one on the application context with the given duration, gravity and
 * offsets.
 */
package com.renvelio.mfb.course.toast;

import android.view.View;
import android.widget.Toast;

import com.renvelio.mfb.course.base.BaseApplication;

/**
 * 同一时间只显示一个 Toast，新的替换旧的
 */
public class ToastManager {
    private static final ToastManager instance = new ToastManager();
    private Toast toast;

    public static ToastManager getInstance() {
        return instance;
    }

    public void showText(CharSequence text, int duration, int gravity, int xOffset, int yOffset) {
        cancel();
        toast = Toast.makeText(BaseApplication.getInstance(), text, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    public void showView(View view, int duration, int gravity, int xOffset, int yOffset) {
        cancel();
        toast = new Toast(BaseApplication.getInstance());
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    public void cancel() {
        // Clearing the field after cancel turns repeated cancel calls into no-ops.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
