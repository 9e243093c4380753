package com.renvelio.mfb.course.utils;

import android.app.Application;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashUtils {

    public static void init(Application application) {
        // Crash reporting is skipped when the server_envir string resource is DEV.
        if (!"DEV".equals(BaseApplication.getInstance().getResources().getString(
            R.string.server_envir))) {
            CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
        }

        // Runs last, so this handler takes the place of any default handler set earlier and
        // hands exceptions on to it.
        CrashCollect.getInstance();
    }
}
