/*
 * Reads the version code, version name and display label of the app's own package through the
 * application's PackageManager. Each method logs its failure and returns a fallback instead of
 * throwing: 0, an empty string, or a fixed label.
 */
package com.renvelio.mfb.course.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renvelio.mfb.course.base.BaseApplication;

/**
 * App相关工具类
 */
public class AppUtils {

    public static int getApkVersionCode() {
        int versionCode = 0;
        try {
            // NameNotFoundException is unlikely here, since the package name is the app's own.
            versionCode = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("util error", "get apk version code error " + e.getMessage());
        }
        return versionCode;
    }

    public static String getApkVersionName() {
        String versionName = "";
        try {
            versionName = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("util error", "get apk version name error " + e.getMessage());
        }
        return versionName;
    }

    public static String getAppName(){
        try {
            PackageInfo packageInfo = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            // labelRes is a resource id. If the label is not a resource, the lookup throws, and
            // the catch of Throwable returns the fixed label.
            return BaseApplication.getInstance().getResources().getString(packageInfo.applicationInfo.labelRes);
        } catch (Throwable e) {
            Log.i("util error", "get apk version name error " + e.getMessage());
            // Fixed label returned whenever the package or resource lookup fails.
            return "满分班";
        }
    }
}
