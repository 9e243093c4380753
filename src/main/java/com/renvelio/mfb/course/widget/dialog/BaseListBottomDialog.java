/*
 * Base for bottom list dialogs: a subclass names its layout, receives data through setData, and
 * binds views in initView during onCreateView. The listener field is left for the subclass to call
 * when an item is picked, and onStart pins the window to the bottom of the screen.
 */
package com.renvelio.mfb.course.widget.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.listener.IOnItemClickListener;

import java.util.List;

/**
 * 底部弹出的列表框基类：子类给出布局（setLayout），保存数据（initData），绑定视图（initView）
 */
public abstract class BaseListBottomDialog<T> extends DialogFragment {

    /**
     * Protected so subclasses can call it from their item clicks. It is null when no listener was
     * set.
     */
    protected IOnItemClickListener<T> listener;

    protected abstract int setLayout();

    protected abstract void initData(List<T> datas);

    protected abstract void initView(View v);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The resource from setLayout is inflated with no parent, then passed to initView before
        // being returned.
        View view = inflater.inflate(setLayout(), null);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog and its window exist by then.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public BaseListBottomDialog<T> setTouchCancelable(boolean touchCancelable) {
        setCancelable(touchCancelable);
        return this;
    }

    /**
     * 在视图创建之前调用，数据交给子类的initData
     */
    public BaseListBottomDialog<T> setData(List<T> datas) {
        // initData runs at once, normally before onCreateView, so a subclass should keep the list
        // in a field and bind it in initView.
        initData(datas);
        return this;
    }

    public BaseListBottomDialog<T> setListener(IOnItemClickListener<T> listener) {
        this.listener = listener;
        return this;
    }
}
