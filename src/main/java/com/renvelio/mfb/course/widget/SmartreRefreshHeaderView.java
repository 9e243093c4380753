/*
 * A pull-to-refresh header for SmartRefreshLayout: a centred row holding a blank 20dp square view
 * and a text label, at least 80dp high. The layout calls onStateChanged as the pull progresses,
 * and the label changes to match the new state. It calls onFinish when the refresh ends, which
 * shows the result. The other RefreshHeader callbacks are left empty, so the header does nothing
 * on pull offsets or horizontal drags.
 */
package com.renvelio.mfb.course.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 自定义SmartRefresh刷新头部view
 */
public class SmartreRefreshHeaderView extends LinearLayout implements RefreshHeader {

    private TextView mHeaderText;
    private AnimationDrawable animationDrawable;

    public SmartreRefreshHeaderView(Context context) {
        this(context, null);
    }

    public SmartreRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartreRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * mHeaderText is created in the constructor, so the null check matters only if this is called
     * during super construction.
     */
    public void setTextColor(int color) {
        if (null != mHeaderText) {
            mHeaderText.setTextColor(color);
        }
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        mHeaderText = new TextView(context);
        // The default grey comes from the application's resources rather than the passed context;
        // setTextColor can replace it.
        mHeaderText.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.color_9B9B9B));
        // The view gets no background or drawing here, so it only takes up a 20dp square before
        // the text.
        View cirleView = new View(context);

        addView(cirleView, DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        addView(mHeaderText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 80dp minimum height keeps the header tall enough even when the label text is short.
        setMinimumHeight(DensityUtil.dp2px(80));
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Tells the refresh layout how to move this header while it is being pulled.
        return SpinnerStyle.Scale;
    }

    @Override
    public void onPulling(float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {

    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (success) {
            mHeaderText.setText("刷新完成");
        } else {
            mHeaderText.setText("刷新失败");
        }
        return 500;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None and PullDownToRefresh share one label. States not listed leave the label unchanged.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                mHeaderText.setText("下拉开始刷新");
                break;
            case Refreshing:
                mHeaderText.setText("正在刷新");
                break;
            case ReleaseToRefresh:
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(500);
                mHeaderText.setText("释放立即刷新");
                break;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is declined, so onHorizontalDrag has nothing to handle.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onInitialized(RefreshKernel refreshKernel, int height, int extendHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int extendHeight) {

    }
}
