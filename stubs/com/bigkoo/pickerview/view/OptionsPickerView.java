/*
 * Shows the pickers in a bottom Dialog. The constructor inflates the layout given to the builder,
 * collects its WheelViews in layout order and styles them. setPicker fills wheel 1 and then
 * refills each later wheel from the current selection. returnData reports the current indexes. The
 * real library finds its wheels by their view ids in the options layout, not by their order.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView: a bottom dialog with up to three linked
 * wheels. The content is the app's own layout (given to the builder's setLayoutRes); the wheels
 * are the first one, two or three {@link WheelView}s in that layout, in layout order, and unused
 * wheels are hidden. Turning wheel 1 reloads wheel 2 from the second list, turning wheel 2 reloads
 * wheel 3 from the third. Item texts come from {@link IPickerViewData#getPickerViewText()}, else
 * toString().
 */
public class OptionsPickerView<T> {

    private final View contentView;
    private final Dialog dialog;
    private final List<WheelView> wheels = new ArrayList<>();
    private final OnOptionsSelectListener selectListener;
    private final OnOptionsSelectChangeListener changeListener;
    private final int selectOption1;
    private final boolean restoreItem;
    private int levels;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
                             OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener, int textSize,
                             int dividerColor, float lineSpacingMultiplier, int selectOption1,
                             boolean restoreItem) {
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.selectOption1 = selectOption1;
        this.restoreItem = restoreItem;
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        findWheels(contentView);
        for (WheelView wheel : wheels) {
            wheel.setTextSize(textSize);
            wheel.setDividerColor(dividerColor);
            wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
        }
        if (customListener != null) {
            customListener.customLayout(contentView);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void findWheels(View view) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWheels(group.getChildAt(i));
            }
        }
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    /** options2Items.get(i) belongs to item i of wheel 1, options3Items.get(i).get(j) to item j of wheel 2. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        levels = options3Items != null ? 3 : options2Items != null ? 2 : 1;
        for (int i = 0; i < wheels.size(); i++) {
            wheels.get(i).setVisibility(i < levels ? View.VISIBLE : View.GONE);
        }
        wheels.get(0).setItems(texts(options1Items));
        wheels.get(0).setCurrentItem(selectOption1);
        wheels.get(0).setOnItemSelectedListener(index -> {
            reload(1);
            notifyChanged();
        });
        if (levels > 1) {
            wheels.get(1).setOnItemSelectedListener(index -> {
                reload(2);
                notifyChanged();
            });
            reload(1);
        }
        if (levels > 2) {
            wheels.get(2).setOnItemSelectedListener(index -> notifyChanged());
        }
    }

    /** Refills the wheel after {@code level} from the current selection, then the ones after it. */
    private void reload(int level) {
        if (level >= levels) {
            return;
        }
        List<T> items = level == 1
                ? at(options2Items, index(0))
                : at(at(options3Items, index(0)), index(1));
        WheelView wheel = wheels.get(level);
        wheel.setItems(texts(items));
        if (restoreItem) {
            wheel.setCurrentItem(0);
        }
        reload(level + 1);
    }

    private static <E> List<E> at(List<List<E>> lists, int index) {
        return index < lists.size() ? lists.get(index) : Collections.emptyList();
    }

    private List<String> texts(List<T> items) {
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        return texts;
    }

    private int index(int wheel) {
        return wheel < levels ? wheels.get(wheel).getCurrentItem() : 0;
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.onOptionsSelectChanged(index(0), index(1), index(2));
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the current indexes to the builder's select listener. */
    public void returnData() {
        // The real library skips a null select listener and passes the view that was clicked. Here
        // a null listener throws, and the whole content view is passed instead.
        selectListener.onOptionsSelect(index(0), index(1), index(2), contentView);
    }
}
