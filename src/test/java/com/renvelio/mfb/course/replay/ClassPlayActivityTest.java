package com.renvelio.mfb.course.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvelio.mfb.course.AppTest;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.ClassPlayActivity;
import com.renvelio.mfb.course.utils.FileUtil;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.widget.whiteboard.function.Arrow;
import com.renvelio.mfb.course.widget.whiteboard.function.BaseSketch;
import com.renvelio.mfb.course.widget.whiteboard.function.Circle;
import com.renvelio.mfb.course.widget.whiteboard.function.DrawAndEraser;
import com.renvelio.mfb.course.widget.whiteboard.function.Line;
import com.renvelio.mfb.course.widget.whiteboard.function.Rectangle;
import com.renvelio.mfb.course.widget.whiteboard.view.SketchView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The replay screen against the backend stand-in: lesson 101 is a whiteboard replay (type 1), 102 a video replay
 * (type 1), 111 an assistant's video replay (type 2); all recordings last 2 minutes. The player stand-in's clock is
 * the main looper's, so play time passes with idleFor. The screen is a landscape one, as on a phone.
 */
@Config(qualifiers = "w900dp-h480dp-land")
public class ClassPlayActivityTest extends AppTest {

    @Before
    public void signInUser() {
        signIn(1, "13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens a replay as the lesson list does (status 3) and waits until the player has started. */
    private ClassPlayActivity open(int lessonId, int type) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JumpUtil.jumpJudge(host, 3, lessonId, lessonId, type, 1);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ClassPlayActivity a = follow(ClassPlayActivity.class);
        waitFor(() -> "02:00".equals(text(a, R.id.tv_play_total_time)));
        return a;
    }

    private static int position() {
        return GSYVideoManager.current.getCurrentPositionWhenPlaying();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits until the screen's 50 ms ticker shows the player's position on the seek bar. A drawn frame would move
     * the clock (and the player) on by a frame meanwhile: here frames wait for the clock instead.
     */
    private static void shown(SeekBar bar) {
        ShadowChoreographer.setPaused(true);
        try {
            int p = position();
            waitFor(() -> bar.getProgress() == p);
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    /** Lets play time pass in 50 ms steps, each one shown by the screen's 50 ms ticker on the seek bar. */
    private static void play(Activity a, int ms) {
        SeekBar bar = a.findViewById(R.id.sb_play);
        for (int t = 0; t < ms; t += 50) {
            idleFor(50);
            shown(bar);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A horizontal drag on a view. */
    private static void drag(View v, float fromX, float toX, float y) {
        touch(v, MotionEvent.ACTION_DOWN, fromX, y);
        touch(v, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(v, MotionEvent.ACTION_MOVE, toX, y);
        touch(v, MotionEvent.ACTION_UP, toX, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_UP, 100, 100);
        idleFor(100);
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean drawn(Activity a, Class<? extends BaseSketch> kind) {
        for (BaseSketch s : ((SketchView) a.findViewById(R.id.sv_play_draw)).curSketchData.strokeRecordList) {
            if (kind.isInstance(s)) return true;
        }
        return false;
    }

    /** The watch time (s) the backend recorded for user 1 and a lesson, -1 when none. */
    private static long learned(int lessonId) {
        synchronized (backend) {
            for (JsonElement e : backend.db.getAsJsonArray("learn")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("userId").getAsInt() == 1 && o.get("lessonId").getAsInt() == lessonId) return o.get("time").getAsLong();
            }
        }
        return -1;
    }

    @Test
    public void videoReplayPlaysWithControlsAndSeeks() {
        ClassPlayActivity a = open(111, 2);
        assertEquals("课前预习", text(a, R.id.tv_play_title));
        assertTrue(visible(a, R.id.gfl_play));
        assertFalse(visible(a, R.id.fl_play_left));

        // a tap shows the controls for 3 s
        View board = a.findViewById(R.id.gfl_play);
        tap(board);
        assertTrue(visible(a, R.id.rl_play_mantle));
        idleFor(3100);
        assertFalse(visible(a, R.id.rl_play_mantle));

        // pause holds the clock, play goes on
        click(a, R.id.iv_play_btn);
        int paused = position();
        idleFor(5000);
        assertEquals(paused, position());
        click(a, R.id.iv_play_btn);
        play(a, 1000);

        // +15 s buffers, then plays on from there
        int before = position();
        a.findViewById(R.id.iv_play_fast_forward).performClick();
        for (int i = 0; i < 5 && !visible(a, R.id.loading); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(visible(a, R.id.loading));
        waitFor(() -> !visible(a, R.id.loading));
        assertEquals(before + 15000, position(), 100);

        // the seek bar: drag the thumb to the middle
        play(a, 100);
        tap(board);
        SeekBar bar = a.findViewById(R.id.sb_play);
        int mid = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2;
        touch(bar, MotionEvent.ACTION_DOWN, mid - 40, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, mid, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, mid, bar.getHeight() / 2f);
        waitFor(() -> position() > 50000 && !visible(a, R.id.loading));
        assertEquals(60000, position(), 2000);

        // a horizontal drag on the video seeks by width (the whole width is the whole replay): 10 s here
        play(a, 100);
        int from = position();
        int perPixel = 120000 / a.findViewById(R.id.rl_play_root).getWidth();
        drag(board, 100, 100 + 10000f / perPixel, 100);
        waitFor(() -> position() > from + 5000 && !visible(a, R.id.loading));
        assertEquals(from + 10000, position(), 2 * perPixel);
    }

    @Test
    public void videoReplayLoopsAndTypeTwoReportsNoWatchTime() {
        ClassPlayActivity a = open(111, 2);
        idleFor(125_000);
        assertFalse(visible(a, R.id.rl_replay));
        assertTrue(GSYVideoManager.current.isPlaying());
        assertTrue(position() < 10_000);
        assertEquals(-1, learned(111));
    }

    @Test
    public void whiteboardReplayDrawsWithTheAudioAndRebuildsOnSeek() {
        ClassPlayActivity a = open(101, 1);
        assertTrue(visible(a, R.id.fl_play_left));
        assertTrue(new File(FileUtil.DRAW_PATH + "replay_draw_101.json").exists());

        // the pencil stroke at 0.2-0.35 s (drawn 1 s late, as the screen shifts the recording by 1 s)
        assertFalse(drawn(a, DrawAndEraser.class));
        play(a, 1500);
        assertTrue(drawn(a, DrawAndEraser.class));

        // drag to about 45 s: page 2 (from setstyle at 40 s) with its circle and line, page 1's strokes gone
        View board = a.findViewById(R.id.fl_play_left);
        int perPixel = 120000 / board.getWidth();
        int from = position();
        drag(board, 10, 10 + (45000 - from) / (float) perPixel, 100);
        waitFor(() -> drawn(a, Line.class));
        assertTrue(drawn(a, Circle.class));
        assertFalse(drawn(a, Rectangle.class) || drawn(a, DrawAndEraser.class));

        // drag to about 100 s, after page 1's last action (the arrow at 86 s): page 1 with its rectangle and arrow
        from = position();
        drag(board, 10, 10 + (100000 - from) / (float) perPixel, 100);
        waitFor(() -> position() > 90000 && drawn(a, Rectangle.class));
        assertTrue(drawn(a, Arrow.class));
    }

    @Test
    public void drawSearchGivesTheLastEntryNotAfterTheTime() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int t = 10; t <= 40; t += 10) list.add(new JSONObject().put("draw_time", String.valueOf(t)));
        assertNull(ClassPlayActivity.binarysearchKey(list, 5));
        assertSame(list.get(1), ClassPlayActivity.binarysearchKey(list, 25));
        assertSame(list.get(3), ClassPlayActivity.binarysearchKey(list, 40));  // the range narrowed below the time
        assertSame(list.get(3), ClassPlayActivity.binarysearchKey(list, 45));  // after the last entry
        assertSame(list.get(0), ClassPlayActivity.binarysearchKey(list.subList(0, 1), 15));  // a single entry
    }

    @Test
    public void speedPopupSetsThePlayRate() {
        ClassPlayActivity a = open(101, 1);
        click(a, R.id.tv_play_speek);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_speek_2).performClick();
        assertFalse(pop.isShowing());
        assertEquals("2.0x", text(a, R.id.tv_play_speek));
        int from = position();
        idleFor(10_000);
        assertEquals(from + 20_000, position(), 100);
    }

    @Test
    public void endOfWhiteboardReplayReportsAndReplaysAgain() {
        ClassPlayActivity a = open(101, 1);
        idleFor(121_000);
        waitFor(() -> learned(101) == 120);
        assertTrue(visible(a, R.id.rl_replay));

        click(a, R.id.tv_play_replay);
        assertFalse(visible(a, R.id.rl_replay));
        waitFor(() -> GSYVideoManager.current.isPlaying());
        assertTrue(position() < 1000);
    }

    @Test
    public void watchTimeIsReportedEveryMinute() {
        ClassPlayActivity a = open(102, 1);
        SeekBar bar = a.findViewById(R.id.sb_play);
        idleFor(59_000);
        shown(bar);
        idleFor(2_000);
        waitFor(() -> learned(102) >= 59);
        assertTrue(learned(102) <= 60);
    }

    /** A row of the chat list as the user sees it. */
    private static String row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return ((TextView) holder.itemView.findViewById(R.id.tv_adapter_live_chat_name)).getText().toString();
    }

    @Test
    public void chatHistoryListsOldestFirstAndPullLoadsOlder() {
        ClassPlayActivity a = open(101, 1);
        RecyclerView list = a.findViewById(R.id.rv_play);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(row(list, 0).contains("老师好"));
        assertTrue(row(list, 4).contains("谢谢老师"));

        View refresh = a.findViewById(R.id.srl_play);
        touch(refresh, MotionEvent.ACTION_DOWN, 50, 10);
        for (int y = 60; y <= 1500; y += 240) touch(refresh, MotionEvent.ACTION_MOVE, 50, y);
        touch(refresh, MotionEvent.ACTION_UP, 50, 1500);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertTrue(row(list, 0).contains("进入了直播间"));
        assertTrue(row(list, 1).contains("今天讲集合"));
        assertTrue(row(list, 6).contains("谢谢老师"));
    }

    @Test
    public void screenshotSavesTheFrameAndBackLeaves() {
        ClassPlayActivity a = open(111, 2);
        click(a, R.id.iv_play_capture);
        idleFor(1100);
        waitFor(() -> a.getString(R.string.live_capture_success).equals(ShadowToast.getTextOfLatestToast()));
        click(a, R.id.iv_play_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void roomWithoutReplayShowsNoData() {
        ClassPlayActivity a = launch(ClassPlayActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(),
                ClassPlayActivity.class).putExtra("classId", 104).putExtra("type", 1));
        waitFor(() -> visible(a, R.id.rl_play_no_data));
    }
}
