// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout of SmartRefreshLayout 1.x
// (com.scwang.smartrefresh:SmartRefreshLayout), which no registry here serves: wraps one content
// view; pulling it down (when it cannot scroll up) shows the header, and releasing past the header's
// height starts a refresh and calls the OnRefreshListener. After a release the header jumps to its
// place (no animation). The header is set with setRefreshHeader() or is a child view that
// implements RefreshHeader; without one, the pull needs 100dp and nothing is shown above the content.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** The content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    /** The pull stops at 2.5 header heights. */
    private static final float MAX_DRAG_RATE = 2.5f;

    private View mContent;
    private RefreshHeader mHeader;
    /** The header's own height; 0 until measured. */
    private int mHeaderHeight;
    /** How far the content is moved down. */
    private int mSpinner;
    private boolean mEnableRefresh = true;
    private RefreshState mState = RefreshState.None;
    private OnRefreshListener mRefreshListener;
    private final RefreshKernel mKernel = new RefreshKernel() {
    };
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                mHeader = (RefreshHeader) child;
            } else {
                mContent = child;
            }
        }
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        mHeaderHeight = 0;
        addView(header.getView(), 0);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            int delay = mHeader == null ? 0 : mHeader.onFinish(this, true);
            setState(RefreshState.RefreshFinish);
            postDelayed(() -> {
                moveSpinner(0, false);
                setState(RefreshState.None);
            }, delay);
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    private int headerHeight() {
        return mHeader == null ? DensityUtil.dp2px(100) : mHeaderHeight;
    }

    private int extendHeight() {
        return (int) (headerHeight() * (MAX_DRAG_RATE - 1));
    }

    private void setState(RefreshState state) {
        if (state != mState) {
            RefreshState old = mState;
            mState = state;
            if (mHeader != null) {
                mHeader.onStateChanged(this, old, state);
            }
        }
    }

    private void moveSpinner(int spinner, boolean pulling) {
        mSpinner = spinner;
        if (mHeader != null) {
            int height = headerHeight();
            if (pulling) {
                mHeader.onPulling(spinner / (float) height, spinner, height, extendHeight());
            } else {
                mHeader.onReleasing(spinner / (float) height, spinner, height, extendHeight());
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int contentHeight = 0;
        if (mContent != null) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            contentHeight = mContent.getMeasuredHeight();
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            int headerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            if (mHeaderHeight == 0) {
                header.measure(headerWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mHeaderHeight = header.getMeasuredHeight();
                mHeader.onInitialized(mKernel, mHeaderHeight, extendHeight());
            }
            int height = mHeader.getSpinnerStyle() == SpinnerStyle.Scale ? mSpinner : mHeaderHeight;
            header.measure(headerWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /** The content sits mSpinner below the top; the header's bottom edge is at the content's top. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mSpinner;
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
    }

    /** Takes the gesture from the content once it pulls down and the content cannot scroll up. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canStartDrag(ev)) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a gesture no child takes comes here from its start
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return mEnableRefresh && mState == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canStartDrag(ev)) {
                    mDragging = true;
                }
                if (mDragging) {
                    int height = headerHeight();
                    int spinner = (int) Math.min(Math.max(0, ev.getY() - mDownY - mTouchSlop) * DRAG_RATE, height * MAX_DRAG_RATE);
                    setState(spinner >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    moveSpinner(spinner, true);
                    if (mHeader != null && mHeader.isSupportHorizontalDrag()) {
                        mHeader.onHorizontalDrag(ev.getX() / getWidth(), (int) ev.getX(), getWidth());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
        }
        return true;
    }

    private boolean canStartDrag(MotionEvent ev) {
        return mEnableRefresh && mState == RefreshState.None && ev.getY() - mDownY > mTouchSlop
                && (mContent == null || !canScrollUp(mContent, mDownX, mDownY));
    }

    /** Whether view, or a view inside it under the point (x, y in its parent's coordinates), can scroll up. */
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float cx = x - view.getLeft() + view.getScrollX();
            float cy = y - view.getTop() + view.getScrollY();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && cx >= child.getLeft() && cx < child.getRight()
                        && cy >= child.getTop() && cy < child.getBottom() && canScrollUp(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Past the header's height the refresh starts with the header in full view; else the pull goes back. */
    private void release() {
        int height = headerHeight();
        if (mState == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.RefreshReleased);
            if (mHeader != null) {
                mHeader.onReleased(this, height, extendHeight());
            }
            moveSpinner(height, false);
            setState(RefreshState.Refreshing);
            if (mHeader != null) {
                mHeader.onStartAnimator(this, height, extendHeight());
            }
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else {
            setState(RefreshState.PullDownCanceled);
            moveSpinner(0, false);
            setState(RefreshState.None);
        }
    }
}
