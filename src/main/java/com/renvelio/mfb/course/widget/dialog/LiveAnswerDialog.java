package com.renvelio.mfb.course.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvelio.mfb.course.R;

/**
 * Result of an in-class answer: whether the teacher praised this user or not. The live room
 * closes it again after a few seconds.
 */
public class LiveAnswerDialog extends DialogFragment {

    TextView tvAnswer;

    private boolean isPraise;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.AppDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_live_answer, null);

        tvAnswer = view.findViewById(R.id.tv_live_answer);
        tvAnswer.setText(isPraise ? R.string.live_answer_praise : R.string.live_answer_no_praise);

        return view;
    }

    /**
     * Adds the dialog with commitAllowingStateLoss, so a praise arriving after the host saved state
     * does not throw.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public LiveAnswerDialog init(boolean isPraise) {
        this.isPraise = isPraise;
        return this;
    }

    public LiveAnswerDialog setTouchCancelable(boolean touchCancelable) {
        setCancelable(touchCancelable);
        return this;
    }
}
