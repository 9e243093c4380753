/*
 * Shows a titled confirm dialog with plain or linked content and up to two buttons, set up through
 * chained setters before it is shown. The setters only store values and onCreateView applies them,
 * so everything must be set before the view is built. An empty title, content or right label keeps
 * the layout's own text, while an empty left label hides the left button altogether. Each button
 * dismisses the dialog and then calls its own listener if one was set.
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
import com.renvelio.mfb.course.base.BaseApplication;

public class VoiceDialog extends DialogFragment {

    TextView tvTitle;
    TextView tvContent;
    LinearLayout btnLeft;
    LinearLayout btnRight;
    TextView leftTv;
    TextView rightTv;

    private String title;
    private String content;
    private SpannableStringBuilder contentBuilder;
    private String leftStr;
    private String rightStr;
    private DialogLeftBtnClickListener leftBtnClickListener;
    private DialogRightBtnClickListener rightBtnClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.AppDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog, null);

        tvTitle = view.findViewById(R.id.tv_bdialog_title);
        tvContent = view.findViewById(R.id.tv_bdialog_content);
        btnLeft = view.findViewById(R.id.ll_bdialog_lbtn);
        btnRight = view.findViewById(R.id.ll_bdialog_rbtn);
        leftTv = view.findViewById(R.id.tv_bdialog_l);
        rightTv = view.findViewById(R.id.tv_bdialog_r);

        // Null or empty leaves the title from the layout.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

        // Applied after the plain content, so a spannable set through
        // setContent(SpannableStringBuilder) replaces any plain text. LinkMovementMethod lets
        // clickable spans inside it react to taps, and the transparent highlight hides the colour
        // a tapped span would otherwise show.
        if (contentBuilder != null) {
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setHighlightColor(Color.TRANSPARENT);
            tvContent.setText(contentBuilder, TextView.BufferType.SPANNABLE);
        }

        // A null or empty left label hides the left button; the right one has no such check and
        // always shows, with the layout text when no label was given.
        btnLeft.setVisibility(TextUtils.isEmpty(leftStr) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(leftStr)) {
            leftTv.setText(leftStr);
        }

        if (!TextUtils.isEmpty(rightStr)) {
            rightTv.setText(rightStr);
        }

        // Both buttons dismiss before their callback, and a button without a listener only closes
        // the dialog.
        btnLeft.setOnClickListener(v -> {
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
     * Commits with state loss allowed, so showing after the host saved its state does not throw.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Sets the title and both labels at once; a null or empty left label gives a single-button
     * dialog.
     */
    public VoiceDialog init(String title, String leftBtnStr, String rightBtnStr) {
        setTitle(title);
        setLeftBtnStr(leftBtnStr);
        setRightBtnStr(rightBtnStr);
        return this;
    }

    /**
     * Uses the disagree and agree strings as left and right labels, read through the application
     * instance so this works before the fragment is attached.
     */
    public VoiceDialog init(String title) {
        setTitle(title);
        setLeftBtnStr(BaseApplication.getInstance().getResources().getString(R.string.dialog_disagree));
        setRightBtnStr(BaseApplication.getInstance().getResources().getString(R.string.dialog_agree));
        return this;
    }

    public VoiceDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public VoiceDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Kept apart from the plain string; when both are set, this one is what the content view ends
     * up showing.
     */
    public VoiceDialog setContent(SpannableStringBuilder contentBuilder) {
        this.contentBuilder = contentBuilder;
        return this;
    }

    public VoiceDialog setLeftBtnStr(String leftBtnStr) {
        this.leftStr = leftBtnStr;
        return this;
    }

    public VoiceDialog setRightBtnStr(String rightBtnStr) {
        this.rightStr = rightBtnStr;
        return this;
    }

    /**
     * False stops both the back key and outside touches from closing the dialog.
     */
    public VoiceDialog setTouchCancelable(boolean touchCancelable) {
        setCancelable(touchCancelable);
        return this;
    }

    public VoiceDialog setLeftBtnClickListener(DialogLeftBtnClickListener listener) {
        this.leftBtnClickListener = listener;
        return this;
    }

    public VoiceDialog setRightBtnClickListener(DialogRightBtnClickListener listener) {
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
