// Stand-in for com.scwang.smartrefresh.layout.api.RefreshHeader of SmartRefreshLayout 1.x
// (com.scwang.smartrefresh:SmartRefreshLayout), which no registry here serves: the callbacks a
// SmartRefreshLayout makes on its header. height is the header's own height, extendHeight how much
// further it may be pulled.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeader {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Once the header's height is known. */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    boolean isSupportHorizontalDrag();

    /** Only if isSupportHorizontalDrag(): the finger's x as a share of the width, in pixels, and the width. */
    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** The finger pulls: offset is how far the header is shown, percent that over height. */
    void onPulling(float percent, int offset, int height, int extendHeight);

    /** The header moves with no finger on it. */
    void onReleasing(float percent, int offset, int height, int extendHeight);

    /** Released past its height: a refresh starts. */
    void onReleased(RefreshLayout layout, int height, int extendHeight);

    /** The refresh runs (the listener is called next). */
    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /** The refresh ended; returns how many milliseconds the header stays before going back. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
