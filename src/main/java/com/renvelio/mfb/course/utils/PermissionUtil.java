/*
 * Checks runtime permissions against the application context and reports the outcome synchronously
 * through ICheckPermissionCallBack, calling exactly one of onSuccess or onFailed. It only checks
 * and never asks the user for a permission.
 */
package com.renvelio.mfb.course.utils;

import android.content.pm.PackageManager;

import com.renvelio.mfb.course.base.BaseApplication;

public class PermissionUtil {

    public static void checkPermission(String permission, ICheckPermissionCallBack callBack) {
        boolean isCheck = false;
        int resulta = BaseApplication.getInstance().getApplicationContext().checkCallingOrSelfPermission(permission);
        isCheck = resulta == PackageManager.PERMISSION_GRANTED ? true : false;
        // With a null callback the result is computed and discarded.
        if (callBack != null) {
            if (isCheck) {
                callBack.onSuccess();
            } else {
                callBack.onFailed();
            }
        }
    }

    public static void checkPermission(String[] permissions, ICheckPermissionCallBack callBack) {
        // Starting from true makes a null or empty array report success. The non-short-circuit &
        // still checks every entry, and a single denial makes the result onFailed.
        boolean isCheck = true;

        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                int resulta = BaseApplication.getInstance().getApplicationContext().checkCallingOrSelfPermission(permissions[i]);
                isCheck = isCheck & (resulta == PackageManager.PERMISSION_GRANTED ? true : false);
            }
        }
        if (callBack != null) {
            if (isCheck) {
                callBack.onSuccess();
            } else {
                callBack.onFailed();
            }
        }
    }


    public interface ICheckPermissionCallBack {
        void onFailed();

        void onSuccess();
    }

}
