/*
 * Shows the contact-teacher QR dialog under a caller-chosen tag. A QRCodeDialog already shown
 * under that tag is dismissed first, so repeated calls replace the dialog instead of stacking
 * copies.
 */
package com.renvelio.mfb.course.utils;

import androidx.fragment.app.Fragment;

import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.widget.dialog.QRCodeDialog;

public class DialogUtils {


    /**
     * 显示联系班主任弹框
     * @param activity
     * @param description
     * @param tag
     */
    public static void showContactTeacherDialog(BaseActivity activity, String description, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof QRCodeDialog) {
            ((QRCodeDialog) fragment).dismiss();
        }

        // Touch outside does not cancel the new dialog.
        new QRCodeDialog()
                .init(description)
                .setTouchCancelable(false)
                .show(activity.getSupportFragmentManager(), tag);
    }

}
