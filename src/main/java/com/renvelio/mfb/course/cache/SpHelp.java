/*
 * Lazily created singleton over one private SharedPreferences file. It offers typed reads with
 * fixed defaults, and its writes go through apply, which commits asynchronously. The file is
 * looked up from the application context on every call, so the helper keeps no state apart from
 * the singleton itself.
 */
package com.renvelio.mfb.course.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvelio.mfb.course.base.BaseApplication;

/**
 * SharedPreferences 封装
 */
public class SpHelp {
    private static final String SP_NAME = "course_sp";
    private static SpHelp instance;

    public static synchronized SpHelp getInstance() {
        if (instance == null) {
            instance = new SpHelp();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public void save(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as the empty string, so callers cannot tell an absent value from a
     * stored empty one.
     */
    public String getString(String key) {
        return sp().getString(key, "");
    }

    public int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public void save(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /**
     * All keys go into one editor and are applied together as a single edit.
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = sp().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
