/*
 * Shows a choice question with four option views, A to D, plus a submit button, and reports the
 * chosen options to a listener. Option clicks toggle selection through changeSelectedOption, and
 * the submit click goes to getResult. getResult builds the answer string and checks it against the
 * question type set by setType: type 1 is single choice and type 2 is multiple choice. Hiding the
 * view clears every selection, so the next question starts blank.
 */
package com.renvelio.mfb.course.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.toast.ToastHelp;

import java.util.ArrayList;
import java.util.List;

public class ChoiceQuestionView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private TextView titleTv;
    private List<View> options = new ArrayList<>();
    /**
     * questionId is only stored and returned. Type 0, the value before setType is called, behaves
     * as multiple choice with no minimum count.
     */
    private int questionId, type;

    private ISubmitBtnClickListener listener;

    public ChoiceQuestionView(Context context) {
        this(context, null);
    }

    public ChoiceQuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChoiceQuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.view_choice_question, this, true);

        titleTv = findViewById(R.id.tv_choice_question_title);

        TextView optionATv = findViewById(R.id.tv_choice_question_answer_a);
        TextView optionBTv = findViewById(R.id.tv_choice_question_answer_b);
        TextView optionCTv = findViewById(R.id.tv_choice_question_answer_c);
        TextView optionDTv = findViewById(R.id.tv_choice_question_answer_d);
        TextView submitTv = findViewById(R.id.tv_choice_question_submit);

        submitTv.setOnClickListener(this);
        // The order added here fixes the answer numbers: A is 1, B is 2, C is 3 and D is 4.
        options.add(optionATv);
        options.add(optionBTv);
        options.add(optionCTv);
        options.add(optionDTv);

        optionBTv.setOnClickListener(this);
        optionATv.setOnClickListener(this);
        optionCTv.setOnClickListener(this);
        optionDTv.setOnClickListener(this);
    }

    public void setSubmitBtnClickListener(ISubmitBtnClickListener clickListener) {
        listener = clickListener;
    }

    public void setType(int type) {
        this.type = type;

        if (this.type == 1) {
            titleTv.setText(mContext.getString(R.string.live_activity_answer_sigle));
        } else {
            titleTv.setText(mContext.getString(R.string.live_activity_answer_mutlie));
        }
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getQuestionId() {
        return questionId;
    }

    /**
     * Reads the selection of the four options in order and joins their 1-based numbers with
     * commas, dropping the trailing comma: A and C selected gives "1,3". With no selection the
     * listener gets an empty string. For type 2, fewer than two picks shows a toast instead, and
     * the listener is not called.
     */
    public void getResult() {
        StringBuilder result = new StringBuilder();
        int selectedNum = 0;
        for (int i = 0; i < 4; i++) {
            View optionTv = options.get(i);
            if (optionTv.isSelected()) {
                ++selectedNum;
                result.append((i + 1)).append(",");
            }
        }
        String resultStr = result.toString();

        if (type == 2 && selectedNum < 2) {
            ToastHelp.showShort(mContext.getString(R.string.live_activity_answer_mutlie_tip));
        } else if (listener != null) {
            listener.onClick(TextUtils.isEmpty(resultStr) ? "" : resultStr.substring(0, resultStr.length() - 1));
        }
    }

    @Override
    public void onClick(View v) {
        // Every view except the submit button is treated as an option.
        if (v.getId() == R.id.tv_choice_question_submit) {
            getResult();
        } else {
            changeSelectedOption(v);
        }
    }

    /**
     * In single choice the clicked option is toggled first and then all others are cleared, so at
     * most one stays selected, and clicking it again unselects it.
     */
    private void changeSelectedOption(View view) {
        view.setSelected(!view.isSelected());

        if (type == 1) {
            for (int i = 0; i < options.size(); i++) {
                View viewTemp = options.get(i);

                if (viewTemp == view) {
                    continue;
                }

                viewTemp.setSelected(false);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if ((visibility == View.INVISIBLE || visibility == View.GONE) && options != null) {
            for (int i = 0; i < options.size(); i++) {
                View viewTemp = options.get(i);
                viewTemp.setSelected(false);
            }
        }
    }

    public interface ISubmitBtnClickListener {
        void onClick(String result);
    }
}
