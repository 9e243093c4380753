/*
 * Tests entering and running a live class: arriving from lesson detail or a deep link, the slide
 * and sketch pages, the teacher's video panes, status changes, lesson switches, forced logout,
 * reconnection after dropped sockets, screenshots, leaving, and WebSocketService's handling of a
 * second room. LiveApi.Room changes a class's state on the backend and counts its logins and
 * pings. Tests take a login count before entering so that loaded() can wait for a new login. Tests
 * that change a room's status restore a status in finally, and the Agora engine's remote canvases
 * are read by reflection.
 */
package com.renvelio.mfb.course.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.LiveApi;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.net.socket.NxSocketClient;
import com.renvelio.mfb.course.ui.activity.ClassLiveActivity;
import com.renvelio.mfb.course.ui.activity.LessonDetailActivity;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.activity.account.PassworkLoginActivity;
import com.renvelio.mfb.course.ui.service.WebSocketService;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.utils.agora.AgoraUtil;
import com.renvelio.mfb.course.utils.agora.EventHandler;
import com.renvelio.mfb.course.widget.player.ClassVideoPlayer;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveRoomTest extends LiveTest {

    /**
     * Set by fromLessonDetail; leavingReloadsTheLessonDetail reads it afterwards to watch lesson
     * detail reload.
     */
    private LessonDetailActivity detail;

    /** Opens lesson detail and taps the lesson's row; returns the intent it started. */
    private Intent fromLessonDetail(int lessonId, String title) {
        detail = launch(LessonDetailActivity.class, new Intent(app, LessonDetailActivity.class)
                .putExtra("lessonId", lessonId).putExtra("assistantId", 21).putExtra("lessonType", 1));
        ViewGroup rows = detail.findViewById(R.id.ll_lesson_detail);
        // Rows are built after the lesson data loads, so the row is awaited before its button is
        // tapped.
        await(() -> row(rows, title) != null);
        row(rows, title).findViewById(R.id.ll_lesson_detail_lesson_btn).performClick();
        // The start is asynchronous, so the queue is peeked until an intent appears, and only then
        // is that intent taken off it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static View row(ViewGroup rows, String title) {
        // Matches a row by its title text and skips rows without a title view; null means the row
        // is not there yet.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.tv_lesson_detail_lesson_title);
            if (t != null && title.contentEquals(t.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    private static int icon(ClassLiveActivity a) {
        // The resource id the status icon's drawable was created from, read through its
        // Robolectric shadow, so the status images can be told apart.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_live_status)).getDrawable()).getCreatedFromResId();
    }

    /** After a rejoin: one video view, in the small pane, and the Agora stand-in holds the teacher's canvas for it. */
    private void videoShownAgain(ClassLiveActivity a) {
        ViewGroup min = view(a, R.id.fl_live_min_container);
        await(() -> min.getChildCount() == 1);
        assertEquals(0, view(a, R.id.fl_live_max_container).getChildCount());
        // remoteCanvases is a private field of the engine. Its entry for TEACHER_UID must point at
        // the single view in the small pane, so the video renders there.
        Map<Integer, VideoCanvas> canvases = ReflectionHelpers.getField(AgoraUtil.getInstance().getmRtcEngine(), "remoteCanvases");
        assertNotNull("no canvas for the teacher", canvases.get(RtcEngine.TEACHER_UID));
        assertSame(min.getChildAt(0), canvases.get(RtcEngine.TEACHER_UID).view);
    }

    @Test
    public void entersFromLessonDetail() {
        LiveApi.Room room = LiveApi.Room.of(103, 1);
        // Counts taken before entering, so loaded() and the ping check further down can detect new
        // activity.
        int logins = room.count("logins", 1);
        int pings = room.count("pings", 1);
        Intent next = fromLessonDetail(103, "等差数列");
        assertEquals(ClassLiveActivity.class.getName(), next.getComponent().getClassName());
        ClassLiveActivity a = loaded(launch(ClassLiveActivity.class, next), 103, logins);

        assertEquals("等差数列", text(a, R.id.tv_live_title));
        // a slide image and a SketchView per page, the teacher's page shown
        assertEquals(4, view(a, R.id.fl_live).getChildCount());
        assertSame(view(a, R.id.fl_live).getChildAt(1 + 2 * room.data().get("page").getAsInt()), page(a));
        assertEquals(View.GONE, a.findViewById(R.id.iv_live_status).getVisibility());
        assertTrue(a.findViewById(R.id.tv_live_speak).isEnabled());
        assertEquals(a.getString(R.string.live_activity_speak_hint), text(a, R.id.tv_live_speak));
        assertTrue(Integer.parseInt(text(a, R.id.tv_live_time).split(":")[0]) >= 10);
        // the login reply loaded the newest page of chat and started the ping
        RecyclerView chat = a.findViewById(R.id.rv_live);
        // Chat loading and the ping both follow the login reply, so both are awaited together.
        await(() -> chat.getAdapter().getItemCount() == 5 && room.count("pings", 1) > pings);
        assertEquals(View.VISIBLE, a.findViewById(R.id.srl_liv).getVisibility());
    }

    @Test
    public void teacherVideoShowsSmallAndSwapsOnTap() {
        ClassLiveActivity a = enter(103);
        ViewGroup min = view(a, R.id.fl_live_min_container);
        ViewGroup max = view(a, R.id.fl_live_max_container);
        // After joining, the teacher's video arrives in the small pane as a TextureView tagged
        // with the teacher's uid.
        await(() -> min.getChildCount() == 1);
        View video = min.getChildAt(0);
        assertTrue(video instanceof TextureView);
        assertEquals(RtcEngine.TEACHER_UID, video.getTag());

        // Tapping the small pane moves that same view into the big pane and shows it; tapping the
        // big pane moves it back and hides the big pane.
        click(a, R.id.fl_live_min_container);
        assertSame(video, max.getChildAt(0));
        assertEquals(0, min.getChildCount());
        assertEquals(View.VISIBLE, max.getVisibility());
        click(a, R.id.fl_live_max_container);
        assertSame(video, min.getChildAt(0));
        assertEquals(View.GONE, max.getVisibility());
    }

    @Test
    public void statusChangesJoinTheClassAndShowIcons() {
        LiveApi.Room room = LiveApi.Room.of(104, 1);
        try {
            ClassLiveActivity a = enter(104);
            ViewGroup min = view(a, R.id.fl_live_min_container);
            // Room 104 starts in preheat, with no video.
            assertEquals(R.drawable.ic_live_status_preheat, icon(a));
            assertEquals(0, min.getChildCount());
            // Status 2 shows the video and hides the icon, 4 shows the pause icon, and 3 removes
            // the video and shows the end icon.
            room.setStatus(2);
            await(() -> min.getChildCount() == 1);
            assertEquals(View.GONE, a.findViewById(R.id.iv_live_status).getVisibility());
            room.setStatus(4);
            await(() -> a.findViewById(R.id.iv_live_status).getVisibility() == View.VISIBLE);
            assertEquals(R.drawable.ic_live_status_pause, icon(a));
            room.setStatus(3);
            await(() -> min.getChildCount() == 0);
            assertEquals(R.drawable.ic_live_status_end, icon(a));
        } finally {
            room.setStatus(5);
        }
    }

    @Test
    public void lessonSwitchMovesToTheNextRoomAndItsChannel() {
        LiveApi.Room next = LiveApi.Room.of(104, 1);
        List<String> joins = new ArrayList<>();
        // A dynamic proxy implements EventHandler and records the channel name passed to each
        // onJoinChannelSuccess. equals answers by identity so removeEventHandler can find it
        // again.
        EventHandler probe = (EventHandler) Proxy.newProxyInstance(EventHandler.class.getClassLoader(),
                new Class<?>[]{EventHandler.class}, (p, m, args) -> {
                    if (m.getName().equals("onJoinChannelSuccess")) joins.add((String) args[0]);
                    return m.getName().equals("equals") ? p == args[0] : null;
                });
        AgoraUtil.getInstance().registerEventHandler(probe);
        try {
            ClassLiveActivity a = enter(103);
            RecyclerView chat = a.findViewById(R.id.rv_live);
            await(() -> joins.contains("lesson103") && chat.getAdapter().getItemCount() == 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            int logins = next.count("logins", 1);
            // The switch is sent through room 103's handle. The activity then has to log in to
            // 104, which the login count taken above detects.
            LiveApi.Room.of(103, 1).switchLesson(104);
            loaded(a, 104, logins);
            assertEquals("等比数列", text(a, R.id.tv_live_title));
            assertEquals(R.drawable.ic_live_status_preheat, icon(a));
            // the next lesson starts: its channel is joined and the teacher's video shown again
            next.setStatus(2);
            await(() -> joins.contains("lesson104"));
            videoShownAgain(a);
        } finally {
            next.setStatus(5);
            AgoraUtil.getInstance().removeEventHandler(probe);
        }
    }

    @Test
    public void forcedLogoutGoesToLogin() {
        ClassLiveActivity a = enter(103);
        // kick(1) forces user 1 out. The activity finishes, shows the login-overdue toast and
        // starts the password login screen.
        LiveApi.Room.of(103, 1).kick(1);
        await(a::isFinishing);
        assertEquals(a.getString(R.string.base_login_overdue), ShadowToast.getTextOfLatestToast());
        assertEquals(PassworkLoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reconnectsAfterTheSocketCloses() {
        LiveApi.Room room = LiveApi.Room.of(103, 1);
        ClassLiveActivity a = enter(103);
        // The stroke count before the drop: after reconnecting, the page history is requested
        // again and must not end up added twice.
        int strokes = page(a).curSketchData.strokeRecordList.size();
        int logins = room.count("logins", 1);
        // the chat has loaded and scrolled to its newest line; the teacher's video is in the big pane
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> view(a, R.id.fl_live_min_container).getChildCount() == 1);
        click(a, R.id.fl_live_min_container);
        // Dropping the connections shows the network-error toast; loaded() then waits for a fresh
        // login to room 103.
        room.dropConnections();
        await(() -> a.getString(R.string.base_net_error).equals(ShadowToast.getTextOfLatestToast()));
        loaded(a, 103, logins);
        // the page's drawing was asked for again and drawn once
        assertEquals(strokes, page(a).curSketchData.strokeRecordList.size());
        videoShownAgain(a);
    }

    @Test
    public void preClassVideoLoopsUntilTheClassStarts() {
        LiveApi.Room room = LiveApi.Room.of(105, 1);
        int logins = room.count("logins", 1);
        try {
            // A deep link set on JumpUtil before MainActivity starts sends the app straight into
            // room 105.
            JumpUtil.thirdPatryUri = Uri.parse("mfbcourse://liveroom?id=105&type=1&lessonType=1");
            launch(MainActivity.class, new Intent(app, MainActivity.class));
            ClassLiveActivity a = loaded(follow(ClassLiveActivity.class), 105, logins);
            View box = a.findViewById(R.id.rl_live_player);
            ClassVideoPlayer player = a.findViewById(R.id.cvp_live_player);
            assertEquals(View.VISIBLE, box.getVisibility());
            await(player::isPlaying);

            // a touch pauses it under the mantle, the play button resumes it
            box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals(View.VISIBLE, a.findViewById(R.id.rl_live_player_mantle).getVisibility());
            assertFalse(player.isPlaying());
            click(a, R.id.iv_live_player_status);
            assertEquals(View.GONE, a.findViewById(R.id.rl_live_player_mantle).getVisibility());
            assertTrue(player.isPlaying());

            // Class start, status 2, hides the pre-class player; the finally puts room 105 back to
            // status 1.
            room.setStatus(2);
            await(() -> box.getVisibility() == View.GONE);
        } finally {
            room.setStatus(1);
        }
    }

    @Test
    public void screenshotIsSaved() {
        ClassLiveActivity a = enter(103);
        click(a, R.id.iv_live_capture);
        // The main looper is advanced a second before waiting for the capture's success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> a.getString(R.string.live_capture_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingReloadsTheLessonDetail() {
        LiveApi.Room room = LiveApi.Room.of(103, 1);
        int logins = room.count("logins", 1);
        try {
            Intent next = fromLessonDetail(103, "等差数列");
            // Built with a controller so the test can run the activity through pause, stop and
            // destroy itself after the back tap.
            ActivityController<ClassLiveActivity> live = Robolectric.buildActivity(ClassLiveActivity.class, next).setup();
            ClassLiveActivity a = loaded(live.get(), 103, logins);
            // Status 3 ends the lesson, and lesson detail has to show it as finished once it
            // reloads.
            room.setStatus(3);
            await(() -> a.findViewById(R.id.iv_live_status).getVisibility() == View.VISIBLE);
            click(a, R.id.iv_live_back);
            assertTrue(a.isFinishing());
            live.pause().stop().destroy();
            // lesson detail reloads and shows the lesson ended
            String ended = detail.getString(R.string.mycourse_class_status_finished);
            await(() -> ended.contentEquals(((TextView) row(view(detail, R.id.ll_lesson_detail), "等差数列")
                    .findViewById(R.id.tv_lesson_detail_lesson)).getText()));
        } finally {
            room.setStatus(2);
        }
    }

    @Test
    public void leavingAfterASwitchToARefusedRoomUnbindsOnlyTheBoundService() {
        int logins = LiveApi.Room.of(103, 1).count("logins", 1);
        ActivityController<ClassLiveActivity> live = Robolectric.buildActivity(ClassLiveActivity.class, new Intent(app, ClassLiveActivity.class)
                .putExtra("classId", 103).putExtra("type", 1).putExtra("lessonType", 1)).setup();
        ClassLiveActivity a = loaded(live.get(), 103, logins);
        // Room 301 belongs to another course and is refused with the network-error toast. On
        // destroy, exactly one service connection is unbound: the one bound for room 103.
        LiveApi.Room.of(103, 1).switchLesson(301);
        await(() -> a.getString(R.string.base_net_error).equals(ShadowToast.getTextOfLatestToast()));
        live.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aStartCommandForAnotherRoomClosesTheOpenSocket() {
        // The service is created directly, without any activity; each onStartCommand carries a
        // class id.
        WebSocketService s = Robolectric.buildService(WebSocketService.class).create().get();
        s.onStartCommand(new Intent(app, WebSocketService.class).putExtra(WebSocketService.CLASS_ID, 103), 0, 1);
        NxSocketClient first = ReflectionHelpers.getField(s, "client");
        await(first::isOpen);
        // A start command for room 104 closes the socket opened for 103; the test destroys the
        // service itself at the end.
        s.onStartCommand(new Intent(app, WebSocketService.class).putExtra(WebSocketService.CLASS_ID, 104), 0, 2);
        await(first::isClosed);
        s.onDestroy();
    }

    @Test
    public void roomOfAnotherCourseIsRefused() {
        // Class 301 is refused: no pages are built in fl_live and no service is started.
        ClassLiveActivity a = launch(ClassLiveActivity.class, new Intent(app, ClassLiveActivity.class)
                .putExtra("classId", 301).putExtra("type", 1).putExtra("lessonType", 1));
        await(() -> a.getString(R.string.base_net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, view(a, R.id.fl_live).getChildCount());
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
