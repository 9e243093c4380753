/*
 * Collects texts and two listeners in fields through chained setters, and reads the texts once in
 * onCreateView when the view is built, so text set after that does not reach the screen. Listeners
 * are read at click time. Both buttons request dismiss before calling their listener.
 */
package com.renvelio.mfb.course.widget.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvelio.mfb.course.R;

/**
 * 通用提示框：标题、内容、左右两个按钮。未设置的文字用布局里的默认值（提示 / 取消 / 确定），
 * 点任一按钮先关闭弹框再回调。
 */
public class BaseDialog extends DialogFragment {

    private String title;
    private String content;
    /**
     * When set, this spannable content takes precedence over the plain content string.
     */
    private SpannableStringBuilder contentBuilder;
    private String leftStr;
    private String rightStr;
    private DialogLeftBtnClickListener leftBtnClickListener;
    private DialogRightBtnClickListener rightBtnClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's dialog theme. It must be set here in onCreate, before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.AppDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
        View view = inflater.inflate(R.layout.dialog, null);
        TextView tvTitle = view.findViewById(R.id.tv_bdialog_title);
        TextView tvContent = view.findViewById(R.id.tv_bdialog_content);
        LinearLayout btnLeft = view.findViewById(R.id.ll_bdialog_lbtn);
        LinearLayout btnRight = view.findViewById(R.id.ll_bdialog_rbtn);
        TextView leftTv = view.findViewById(R.id.tv_bdialog_l);
        TextView rightTv = view.findViewById(R.id.tv_bdialog_r);

        // Null or empty values leave the layout's default text in place.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (contentBuilder != null) {
            // 协议链接（ClickableSpan）需要 LinkMovementMethod 才能点击
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight hides the background flash when a link is pressed.
            tvContent.setHighlightColor(Color.TRANSPARENT);
            tvContent.setText(contentBuilder, TextView.BufferType.SPANNABLE);
        } else if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        if (!TextUtils.isEmpty(leftStr)) {
            leftTv.setText(leftStr);
        }
        if (!TextUtils.isEmpty(rightStr)) {
            rightTv.setText(rightStr);
        }

        btnLeft.setOnClickListener(v -> {
            // Dismiss is requested before the listener runs, so a listener that opens another
            // dialog does not stack it on this one.
            dismiss();
            if (leftBtnClickListener != null) {
                leftBtnClickListener.onLeftClick();
            }
        });
        btnRight.setOnClickListener(v -> {
            dismiss();
            if (rightBtnClickListener != null) {
                rightBtnClickListener.onRightClick();
            }
        });
        return view;
    }

    /**
     * commitAllowingStateLoss：页面保存状态后再弹也不会抛异常
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 默认标题、默认按钮（取消 / 确定）
     */
    public BaseDialog init() {
        // Sets nothing. It returns this so a chain can start from init.
        return this;
    }

    public BaseDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public BaseDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public BaseDialog setContent(SpannableStringBuilder contentBuilder) {
        this.contentBuilder = contentBuilder;
        return this;
    }

    public BaseDialog setLeftBtnStr(String leftBtnStr) {
        this.leftStr = leftBtnStr;
        return this;
    }

    public BaseDialog setRightBtnStr(String rightBtnStr) {
        this.rightStr = rightBtnStr;
        return this;
    }

    /**
     * Passes through to DialogFragment.setCancelable, which decides whether a back press or an
     * outside touch dismisses the dialog.
     */
    public BaseDialog setTouchCancelable(boolean touchCancelable) {
        setCancelable(touchCancelable);
        return this;
    }

    /**
     * The listener is read at click time, so it can be set or replaced even after the dialog is
     * shown.
     */
    public BaseDialog setLeftBtnClickListener(DialogLeftBtnClickListener listener) {
        this.leftBtnClickListener = listener;
        return this;
    }

    public BaseDialog setRightBtnClickListener(DialogRightBtnClickListener listener) {
        this.rightBtnClickListener = listener;
        return this;
    }

    public interface DialogLeftBtnClickListener {
        void onLeftClick();
    }

    public interface DialogRightBtnClickListener {
        void onRightClick();
    }
}
