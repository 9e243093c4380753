/*
 * Builds its UI in code: a centered row of four bordered TextViews, then a full-size, number-only
 * EditText with invisible text. A text watcher on the EditText copies each typed character into
 * the matching box and passes the text to the listener set through setOnInputEndCallBack.
 */
package com.renvelio.mfb.course.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelio.mfb.course.utils.UnitUtil;

/**
 * 验证码输入框：一排方格显示已输入的数字，上面盖一个透明的 EditText 接收输入。
 * 每次内容变化回调 afterTextChanged，输满 getEditViewNum() 位时回调 input。
 */
public class CodeEditView extends FrameLayout {
    /**
     * 方格个数（验证码位数）
     */
    private static final int EDIT_VIEW_NUM = 4;

    private final TextView[] codeViews = new TextView[EDIT_VIEW_NUM];
    private final EditText editText;
    private inputEndListener listener;

    public CodeEditView(Context context) {
        this(context, null);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        // Sizes are converted from dp. At density 2.0, each box is 96 px square with 16 px of
        // margin on each side.
        int size = (int) UnitUtil.dp2px(48);
        int margin = (int) UnitUtil.dp2px(8);
        for (int i = 0; i < EDIT_VIEW_NUM; i++) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            tv.setTextColor(Color.parseColor("#333333"));
            GradientDrawable box = new GradientDrawable();
            box.setStroke((int) UnitUtil.dp2px(1), Color.parseColor("#D8D8D8"));
            box.setCornerRadius(UnitUtil.dp2px(4));
            tv.setBackground(box);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            boxes.addView(tv, lp);
            codeViews[i] = tv;
        }
        // The row is added first, so the EditText added afterwards sits on top and receives
        // touches and focus.
        addView(boxes, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the text at four characters, so every digit has a box to show it
        // in.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(EDIT_VIEW_NUM)});
        editText.setBackground(null);
        // Transparent text and a hidden cursor conceal the EditText's own content, so only the
        // boxes show the digits.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                for (int i = 0; i < EDIT_VIEW_NUM; i++) {
                    // Boxes past the end of the text are cleared, so deleting a digit empties its
                    // box. With "12", the boxes read 1, 2, empty, empty.
                    codeViews[i].setText(i < content.length() ? String.valueOf(content.charAt(i)) : "");
                }
                if (listener != null) {
                    listener.afterTextChanged(content);
                    // input fires each time the length reaches four, so deleting one digit and
                    // typing it again calls it again.
                    if (content.length() == EDIT_VIEW_NUM) {
                        listener.input(content);
                    }
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnInputEndCallBack(inputEndListener listener) {
        this.listener = listener;
    }

    public int getEditViewNum() {
        return EDIT_VIEW_NUM;
    }

    public interface inputEndListener {
        /**
         * 输满时回调
         */
        void input(String content);

        /**
         * 内容每次变化时回调
         */
        void afterTextChanged(String content);
    }
}
