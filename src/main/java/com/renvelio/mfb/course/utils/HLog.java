/*
 * Logging wrappers that write every message under one fixed tag and put the caller's tag in
 * brackets at the start of the text. For example, HLog.d("WebSocketService", "onUnbind") logs "[
 * WebSocketService ] onUnbind". Each method returns the value of the matching android.util.Log
 * call.
 */
package com.renvelio.mfb.course.utils;

import android.util.Log;

public class HLog {

    private static final String TAG = "nx_mfb_curson";

    public static int v(String tag, String msg) {
        return Log.v(TAG, "[ " + tag + " ] " + msg);
    }

    public static int d(String tag, String msg) {
        return Log.d(TAG, "[ " + tag + " ] " + msg);
    }

    public static int i(String tag, String msg) {
        return Log.i(TAG, "[ " + tag + " ] " + msg);
    }

    public static int w(String tag, String msg) {
        return Log.w(TAG, "[ " + tag + " ] " + msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(TAG, "[ " + tag + " ] " + msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(TAG, "[ " + tag + " ] " + msg, tr);
    }
}
