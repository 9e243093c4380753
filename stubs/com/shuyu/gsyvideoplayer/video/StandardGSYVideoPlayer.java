/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer, a video player library that no
 * registry here serves), the base of the app's widget.player.ClassVideoPlayer. Only the members the app calls and
 * the callbacks its player overrides.
 *
 * A plain player: it decodes nothing (a video decoder and renderer cannot run on this JVM host). It "plays" by
 * moving a clock: startPlayLogic() reads the media on a background thread (an http(s) URL, a file:// URL or a
 * path) and takes its duration from the MP4/M4A movie header, the box moov/mvhd (duration / timescale), skipping
 * every other box; then, on the main thread, it reports prepared and its clock runs from 0 at SystemClock
 * uptime x speed until the duration, where it reports completion (or, looping, starts again at 0 silently).
 * A media without a movie header, or that cannot be read, reports an error (what -1). A seek reports buffering
 * (info 701), reads the media again (the clock holds meanwhile), then reports the seek complete and 702.
 * The picture is a TextureView in root RelativeLayout -> surface FrameLayout, as in the library; as nothing is decoded,
 * its frame (getBitmap) is black.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StandardGSYVideoPlayer extends FrameLayout {
    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PLAYING = 2;
    protected static final int STATE_PAUSE = 5;
    protected static final int STATE_AUTO_COMPLETE = 6;
    protected static final int STATE_ERROR = 7;

    protected int mCurrentState = STATE_NORMAL;
    protected String mUrl;
    protected boolean mLooping;
    protected float mSpeed = 1f;
    /** The root of the player's views: root RelativeLayout -> surface container -> TextureView. */
    protected RelativeLayout mRoot;
    protected FrameLayout mTextureViewContainer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable endRunnable = this::reachEnd;
    /** Media duration in ms. */
    private long duration;
    /** The clock: the position at baseUptime; it moves while playing and not buffering. */
    private long basePosition, baseUptime;
    private boolean buffering;
    /** Counts loads, so the answer of a load that was overtaken (release, new setUp) is dropped. */
    private int loadCount;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mRoot = new RelativeLayout(context);
        addView(mRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextureViewContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRoot.addView(mTextureViewContainer, params);
        mTextureViewContainer.addView(new RenderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the media to play; a media this view had loaded is released. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (GSYVideoManager.current == this) {
            release();
        }
        mUrl = url;
        mCurrentState = STATE_NORMAL;
        return true;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    /** Loads the media from the start; it takes the shared media over from any other view. */
    protected void prepareVideo() {
        if (GSYVideoManager.current != null && GSYVideoManager.current != this) {
            GSYVideoManager.current.release();
        }
        GSYVideoManager.current = this;
        mCurrentState = STATE_PREPARING;
        mainHandler.removeCallbacks(endRunnable);
        load(() -> {
            basePosition = 0;
            baseUptime = SystemClock.uptimeMillis();
            mCurrentState = STATE_PLAYING;
            scheduleEnd();
            onPrepared();
        });
    }

    /** Reads the media's duration on a background thread, then runs whenRead (or reports an error) on the main thread. */
    private void load(Runnable whenRead) {
        final int count = ++loadCount;
        final String url = mUrl;
        new Thread(() -> {
            long read;
            try {
                read = readDuration(url);
            } catch (Exception e) {
                read = -1;
            }
            final long d = read;
            mainHandler.post(() -> {
                if (count != loadCount || GSYVideoManager.current != this) {
                    return;
                }
                if (d < 0) {
                    mCurrentState = STATE_ERROR;
                    onError(-1, 0);
                    return;
                }
                duration = d;
                whenRead.run();
            });
        }).start();
    }

    /** Duration in ms from the movie header (moov/mvhd) of an MP4/M4A, or -1 when it has none. */
    private static long readDuration(String url) throws IOException {
        InputStream in;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (c.getResponseCode() != 200) {
                return -1;
            }
            in = c.getInputStream();
        } else {
            in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
        }
        try (DataInputStream data = new DataInputStream(in)) {
            long end = Long.MAX_VALUE;
            long at = 0;
            while (at < end) {
                long size = data.readInt() & 0xffffffffL;
                String type = new String(new byte[]{data.readByte(), data.readByte(), data.readByte(), data.readByte()}, "ISO-8859-1");
                long head = 8;
                if (size == 1) {
                    size = data.readLong();
                    head = 16;
                }
                if ("moov".equals(type)) {
                    // the boxes inside moov follow
                    end = at + size;
                    at += head;
                    continue;
                }
                if ("mvhd".equals(type)) {
                    int version = data.readByte();
                    data.skipBytes(3);
                    data.skipBytes(version == 1 ? 16 : 8);
                    long timescale = data.readInt() & 0xffffffffL;
                    long units = version == 1 ? data.readLong() : data.readInt() & 0xffffffffL;
                    return timescale == 0 ? -1 : units * 1000 / timescale;
                }
                for (long left = size - head; left > 0; ) {
                    long n = data.skip(left);
                    if (n <= 0) {
                        data.readByte();
                        n = 1;
                    }
                    left -= n;
                }
                at += size;
            }
        } catch (java.io.EOFException e) {
            return -1;
        }
        return -1;
    }

    /** Stops and unloads the media; the view goes back to idle. */
    public void release() {
        loadCount++;
        mainHandler.removeCallbacks(endRunnable);
        buffering = false;
        mCurrentState = STATE_NORMAL;
        if (GSYVideoManager.current == this) {
            GSYVideoManager.current = null;
        }
    }

    public void onVideoPause() {
        if (mCurrentState == STATE_PLAYING) {
            basePosition = position();
            mCurrentState = STATE_PAUSE;
            mainHandler.removeCallbacks(endRunnable);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == STATE_PAUSE) {
            baseUptime = SystemClock.uptimeMillis();
            mCurrentState = STATE_PLAYING;
            scheduleEnd();
        }
    }

    /** Moves the clock to a position (ms); the media is read again meanwhile (buffering). */
    public void seekTo(long position) {
        if (GSYVideoManager.current != this || (mCurrentState != STATE_PLAYING && mCurrentState != STATE_PAUSE)) {
            return;
        }
        basePosition = Math.max(0, Math.min(position, duration));
        buffering = true;
        mainHandler.removeCallbacks(endRunnable);
        mainHandler.post(() -> onInfo(701, 0));
        load(() -> {
            buffering = false;
            baseUptime = SystemClock.uptimeMillis();
            scheduleEnd();
            onSeekComplete();
            onInfo(702, 0);
        });
    }

    /** Playback speed: the clock runs speed times as fast. */
    public void setSpeedPlaying(float speed, boolean soundTouch) {
        basePosition = position();
        baseUptime = SystemClock.uptimeMillis();
        mSpeed = speed;
        scheduleEnd();
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /** The position in ms while this view's media is playing or paused, else 0. */
    public int getCurrentPositionWhenPlaying() {
        if (GSYVideoManager.current != this || (mCurrentState != STATE_PLAYING && mCurrentState != STATE_PAUSE)) {
            return 0;
        }
        return (int) position();
    }

    /** The duration in ms of the loaded media (shared by all views), 0 when none is loaded. */
    public int getDuration() {
        StandardGSYVideoPlayer loaded = GSYVideoManager.current;
        return loaded == null ? 0 : (int) loaded.duration;
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING;
    }

    private boolean clockRuns() {
        return mCurrentState == STATE_PLAYING && !buffering;
    }

    private long position() {
        if (!clockRuns()) {
            return basePosition;
        }
        long p = basePosition + (long) ((SystemClock.uptimeMillis() - baseUptime) * mSpeed);
        return Math.min(p, duration);
    }

    private void scheduleEnd() {
        mainHandler.removeCallbacks(endRunnable);
        if (clockRuns()) {
            mainHandler.postDelayed(endRunnable, (long) Math.ceil((duration - basePosition) / mSpeed));
        }
    }

    private void reachEnd() {
        if (mLooping) {
            basePosition = 0;
            baseUptime = SystemClock.uptimeMillis();
            scheduleEnd();
            return;
        }
        mCurrentState = STATE_AUTO_COMPLETE;
        onAutoCompletion();
    }

    /** The render view: with no decoder, every frame is black. */
    private static class RenderView extends TextureView {
        RenderView(Context context) {
            super(context);
        }

        @Override
        public Bitmap getBitmap() {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return null;
            }
            Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
            return frame;
        }
    }

    // ---- callbacks for subclasses, on the main thread ----

    public void onPrepared() {
    }

    public void onAutoCompletion() {
    }

    public void onError(int what, int extra) {
    }

    public void onSeekComplete() {
    }

    public void onInfo(int what, int extra) {
    }
}
