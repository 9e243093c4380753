package com.renvelio.mfb.course.utils;

public class CrashCollect implements Thread.UncaughtExceptionHandler {


    private static CrashCollect instance;

    /**
     * Each call builds a new instance, and the constructor installs it as the default
     * uncaught-exception handler, replacing the previous one.
     */
    public static CrashCollect getInstance() {

        instance=new CrashCollect();
        return instance;
    }
    private CrashCollect(){
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
    }
}
