package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Stand-in for Android-PickerView's OptionsPickerBuilder: collects the settings the app chains and
 * builds an {@link OptionsPickerView}. There is no built-in layout: setLayoutRes must be called.
 */
public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener selectListener;
    private int layoutRes;
    private CustomListener customListener;
    private OnOptionsSelectChangeListener changeListener;
    private int textSize = 18;
    private int dividerColor = 0xFFD5D5D5;
    private float lineSpacingMultiplier = 1.6f;
    private int selectOption1;
    private boolean restoreItem;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    /** The layout must hold the wheels as {@link com.contrarywind.view.WheelView}s. */
    public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
        this.layoutRes = res;
        this.customListener = listener;
        return this;
    }

    /** In sp. */
    public OptionsPickerBuilder setContentTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    /** Initial index of wheel 1. */
    public OptionsPickerBuilder setSelectOptions(int option1) {
        this.selectOption1 = option1;
        return this;
    }

    public OptionsPickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    /** true: a reloaded wheel goes back to its first item; false: it keeps its index where it fits. */
    public OptionsPickerBuilder isRestoreItem(boolean restoreItem) {
        this.restoreItem = restoreItem;
        return this;
    }

    public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
        this.changeListener = listener;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(context, layoutRes, customListener, selectListener, changeListener,
                textSize, dividerColor, lineSpacingMultiplier, selectOption1, restoreItem);
    }
}
