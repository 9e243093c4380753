/*
 * Wraps the GSY standard player for class playback. It adds a hidden, full-size image used as a
 * no-data cover, sizes the picture area to 16:9 from a given width, and forwards prepare,
 * completion, error, seek and info events to one IPlayerListener. setNoDataImge shows the cover,
 * and prepareVideo hides it again whenever it reloads. Each forwarded event is dropped while no
 * listener is set.
 */
package com.renvelio.mfb.course.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvelio.mfb.course.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 课堂播放器：无控制条，播放事件转给 IPlayerListener
 * 子view：RelativeLayout -> FrameLayout(画面容器) -> TextureView（截图用）
 */
public class ClassVideoPlayer extends StandardGSYVideoPlayer {

    private IPlayerListener playerListener;
    //无数据时的封面
    private ImageView noDataIv;

    public ClassVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public ClassVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        noDataIv = new ImageView(context);
        noDataIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        noDataIv.setVisibility(View.GONE);
        // Added last to the base player's root with MATCH_PARENT, so when visible it covers
        // everything drawn before it.
        mRoot.addView(noDataIv, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerListener(IPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * 按宽度设置画面大小（16:9）
     */
    public void setParams(int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextureViewContainer.getLayoutParams();
        params.width = width;
        // Integer math: a width of 1080 gives 1080 * 9 / 16 = 607, with the fraction dropped.
        params.height = width * 9 / 16;
        mTextureViewContainer.setLayoutParams(params);
    }

    /**
     * 显示无数据封面
     */
    public void setNoDataImge() {
        noDataIv.setImageResource(R.mipmap.ic_replay_no_data);
        noDataIv.setVisibility(View.VISIBLE);
    }

    /**
     * 从头重新加载播放
     */
    @Override
    public void prepareVideo() {
        // Hidden first so a cover left by setNoDataImge does not sit over the new playback.
        noDataIv.setVisibility(View.GONE);
        super.prepareVideo();
    }

    @Override
    public void onPrepared() {
        if (playerListener != null) {
            playerListener.onPrepared(mUrl);
        }
    }

    @Override
    public void onAutoCompletion() {
        if (playerListener != null) {
            playerListener.onComplete(mUrl);
        }
    }

    @Override
    public void onError(int what, int extra) {
        if (playerListener != null) {
            // what and extra travel as the varargs, in that order.
            playerListener.onPlayError(mUrl, what, extra);
        }
    }

    @Override
    public void onSeekComplete() {
        if (playerListener != null) {
            playerListener.onSeekComplete();
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (playerListener != null) {
            playerListener.onInfo(what, extra);
        }
    }
}
