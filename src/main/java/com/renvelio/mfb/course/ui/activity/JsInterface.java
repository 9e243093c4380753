/*
 * Holds the activity it was built for through a soft reference, which the garbage collector may
 * clear when memory runs low.
 */
package com.renvelio.mfb.course.ui.activity;

import com.renvelio.mfb.course.base.BaseActivity;

import java.lang.ref.SoftReference;

/**
 * @des Js加载器
 */
public class JsInterface {
    private final SoftReference<BaseActivity> mActivity;

    public JsInterface(BaseActivity mActivity) {
        this.mActivity = new SoftReference<>(mActivity);
    }



}
