package com.renvelio.mfb.course.live;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import backend.LiveApi;

import com.renvelio.mfb.course.AppTest;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.ClassLiveActivity;
import com.renvelio.mfb.course.ui.service.WebSocketService;
import com.renvelio.mfb.course.widget.whiteboard.view.SketchView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the live room tests: user 1 signed in with the room's permissions, and WebSocketService hosted the way
 * the system would (bound to the app's connection, given the start and stop commands the app sends).
 */
public abstract class LiveTest extends AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WebSocketService> service;

    @Before
    public void enterAsStudent() {
        signIn(1, "13800000001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        service = Robolectric.buildService(WebSocketService.class).create();
        Intent bind = new Intent(app, WebSocketService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /** The system's part: a stop ends the socket (the service is destroyed), a start runs onStartCommand. */
    private void pumpService() {
        ShadowApplication s = shadowOf(app);
        if (s.getNextStoppedService() != null) {
            service.get().onDestroy();
        }
        Intent start;
        while ((start = s.getNextStartedService()) != null) {
            service.withIntent(start).startCommand(0, 0);
        }
    }

    /** Runs the main looper and the service until the condition holds; the looper's clock moves as real time does. */
    protected void await(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pumpService();
            return condition.getAsBoolean();
        });
    }

    /** Opens the room of a main lesson (room_type 1) and waits until the socket login loaded its current page. */
    protected ClassLiveActivity enter(int lessonId) {
        int logins = LiveApi.Room.of(lessonId, 1).count("logins", 1);
        return loaded(launch(ClassLiveActivity.class, new Intent(app, ClassLiveActivity.class)
                .putExtra("classId", lessonId).putExtra("type", 1).putExtra("lessonType", 1)), lessonId, logins);
    }

    /** Waits until the room logged in again (after `logins` logins) and loaded its current page and its drawing. */
    protected ClassLiveActivity loaded(ClassLiveActivity a, int lessonId, int logins) {
        await(() -> LiveApi.Room.of(lessonId, 1).count("logins", 1) > logins && page(a) != null
                && page(a).curSketchData.isObtianData);
        return a;
    }

    /** The SketchView of the page shown, or null. */
    protected static SketchView page(Activity a) {
        ViewGroup board = a.findViewById(R.id.fl_live);
        for (int i = 0; i < board.getChildCount(); i++) {
            View v = board.getChildAt(i);
            if (v instanceof SketchView && v.getVisibility() == View.VISIBLE) return (SketchView) v;
        }
        return null;
    }

    protected static ViewGroup view(Activity a, int id) {
        return a.findViewById(id);
    }
}
