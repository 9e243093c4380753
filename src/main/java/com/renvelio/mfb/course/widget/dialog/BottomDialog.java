/*
 * Shows a full-width bottom sheet with three rows: the two choice rows dismiss and then report a
 * fixed position to the nested listener, and the cancel row only dismisses. show commits with
 * commitAllowingStateLoss, like the other dialogs here.
 */
package com.renvelio.mfb.course.widget.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvelio.mfb.course.R;

/**
 * 底部弹出的选择框：拍照（position 0）、从相册选择（position 1）、取消
 */
public class BottomDialog extends DialogFragment {

    /**
     * This is the nested IOnItemClickListener below, which takes a bare position. It is not the
     * generic one in the listener package.
     */
    private IOnItemClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom, null);
        view.findViewById(R.id.tv_bottom_dialog_camera).setOnClickListener(v -> onItemClick(0));
        view.findViewById(R.id.tv_bottom_dialog_album).setOnClickListener(v -> onItemClick(1));
        // Cancel dismisses without calling the listener, so callers are not told about it.
        view.findViewById(R.id.tv_bottom_dialog_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height replace the window size that the dialog theme would
        // otherwise give.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Dismiss is requested before the callback, so the listener runs with the sheet already
     * closing.
     */
    private void onItemClick(int position) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public BottomDialog init() {
        return this;
    }

    public BottomDialog setListener(IOnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface IOnItemClickListener {
        void onItemClick(int position);
    }
}
