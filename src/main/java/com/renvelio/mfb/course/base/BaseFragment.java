/*
 * Base class for fragments. onCreateView hands view creation to loadView, and onViewCreated then
 * calls loadData, so loadData always runs with a built view. The loading helpers forward to the
 * host screen's dialog.
 */
package com.renvelio.mfb.course.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment 基类：loadView 创建视图，视图建好后 loadData
 */
public abstract class BaseFragment extends Fragment {

    public abstract String getTAG();

    protected abstract View loadView(LayoutInflater inflater, ViewGroup container);

    public abstract void loadData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return loadView(inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs each time the fragment's view is created again, for example on return from the
        // back stack, so loadData may run more than once for the same fragment.
        loadData();
    }

    public void showLoading(boolean cancelable) {
        // When the host is not a BaseActivity, or getActivity is null because the fragment is
        // detached, the instanceof test fails and the call does nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(cancelable);
        }
    }

    public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }
}
