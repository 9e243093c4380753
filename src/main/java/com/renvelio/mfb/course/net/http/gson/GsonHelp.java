/*
 * Builds Gson instances with custom converters registered for Integer, int and String, so fields
 * of those types go through IntegerConverter and StringConverter when parsing. Each createGson
 * call returns a new instance.
 */
package com.renvelio.mfb.course.net.http.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson 创建：整型与字符串字段容错
 */
public class GsonHelp {
    private static final GsonHelp instance = new GsonHelp();

    public static GsonHelp getInstance() {
        return instance;
    }

    public Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerConverter())
                .registerTypeAdapter(int.class, new IntegerConverter())
                .registerTypeAdapter(String.class, new StringConverter())
                .create();
    }
}
