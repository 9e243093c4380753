package com.renvelio.mfb.course.utils;

public class CrashCollect implements Thread.UncaughtExceptionHandler {


    private static CrashCollect instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Each call builds a new instance, and the constructor installs it as the default
     * uncaught-exception handler in place of the previous one, to which it hands each exception.
     */
    public static CrashCollect getInstance() {

        instance=new CrashCollect();
        return instance;
    }
    private CrashCollect(){
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
