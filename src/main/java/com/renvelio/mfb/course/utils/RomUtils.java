/*
 * Tells whether the device maker is Huawei or its Honor brand by comparing Build.MANUFACTURER
 * case-insensitively.
 */
package com.renvelio.mfb.course.utils;

import android.os.Build;

/**
 * 手机系统判断
 */
public class RomUtils {

    /**
     * 是否华为 EMUI
     */
    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
