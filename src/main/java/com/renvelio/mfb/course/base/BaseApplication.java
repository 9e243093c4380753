/*
 * Holds process-wide state: the application instance, stored when the app starts, and the list of
 * open screens, which BaseActivity adds to in onCreate and removes from in onDestroy. After
 * storing the instance, onCreate calls the init of CrashUtils, FileDownloadUtil and AgoraUtil in
 * that order.
 */
package com.renvelio.mfb.course.base;

import android.app.Application;

import com.renvelio.mfb.course.utils.CrashUtils;
import com.renvelio.mfb.course.utils.FileDownloadUtil;
import com.renvelio.mfb.course.utils.agora.AgoraUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化崩溃收集、下载与声网，并记录打开的页面
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    /**
     * 打开中的页面，按打开顺序
     */
    public static List<BaseActivity> activityList = new ArrayList<>();

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * 最上层（最后打开）的页面，没有时为 null
     */
    public static BaseActivity getTopActivity() {
        // With screens A then B open, this returns B; once B is destroyed, it returns A.
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashUtils.init(this);
        FileDownloadUtil.init(this);
        AgoraUtil.getInstance().init(this);
    }
}
