package com.renvelio.mfb.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.cache.SpHelp;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.net.http.Request;

import androidx.core.content.FileProvider;

import com.renvelio.mfb.course.utils.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the backend stand-in runs once per JVM (the app's Retrofit client is built once),
 * and these helpers drive the screens the way a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;

    static {
        // The host's part: on a phone the VM is "Dalvik", and Retrofit reads that (once) to hand its answers to
        // the main looper; elsewhere it would call back on OkHttp's threads.
        System.setProperty("java.vm.name", "Dalvik");
    }
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    /**
     * The host runs each test in a new app with new folders, while a phone keeps them for the process: the folders
     * that FileUtil and FileProvider took at the first use are pointed at this test's.
     */
    @Before
    public void useThisTestsFolders() {
        String root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath() + "/";
        FileUtil.DOWNLOAD_PATH = root + "download/";
        FileUtil.PICS_PATH = root + "pics/";
        FileUtil.PICS_TEMP_PATH = root + "pics_temp/";
        FileUtil.DRAW_PATH = root + "draw/";
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The host also drops the main looper's queue between tests, which can strand a post of EventBus's
        // main-thread poster (it then never posts again): each test gets a new bus, as a new process would.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @After
    public void closeScreens() {
        // Answers still on their way are delivered to this test's screens, not to the next test's.
        Dispatcher requests = ((OkHttpClient) Request.getRequest().getRetrofit().callFactory()).dispatcher();
        waitFor(() -> requests.runningCallsCount() == 0);
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        BaseApplication.activityList.clear();
    }

    /** Runs the main looper until the condition holds (the app's network answers arrive there); fails after 30 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs a seed user in as the login screens do, with a token the backend issued, consent given. */
    protected static void signIn(int userId, String phone) {
        SpHelp.getInstance().save("first_login", false);
        SpHelp.getInstance().save("consent_agreement", true);
        UserCache.getInstance().saveUser(new UserCache.Builder().setPhone(phone)
                .setToken(backend.issueToken(userId)).setUserId(userId).setUserName("").build());
    }

    /** Starts an activity through its whole start-up (create, start, resume, visible). */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The next activity the app started, which must be of the given class; it is launched and returned. */
    protected <T extends Activity> T follow(Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** Clicks a view by id, then runs the main looper. */
    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
