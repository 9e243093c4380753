/*
 * Checks where SplashActivity sends the user: welcome on a fresh install, MainActivity when
 * consent and a token the backend accepts are stored, and the password login screen when the
 * backend rejects the token. In that last case the cached token is cleared and the login-overdue
 * toast shows. A last test checks that the crash handler CrashUtils installs hands an uncaught
 * exception on to the handler that was default before it.
 */
package com.renvelio.mfb.course.account;

import static org.junit.Assert.assertEquals;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.cache.SpHelp;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.activity.SplashActivity;
import com.renvelio.mfb.course.ui.activity.WelcomeActivity;
import com.renvelio.mfb.course.ui.activity.account.PassworkLoginActivity;
import com.renvelio.mfb.course.utils.CrashUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launch routing: fresh install, signed in, and a token the backend no longer accepts. */
public class SplashActivityTest extends AccountTest {

    @Test
    public void freshInstallOpensWelcome() {
        // No flags are saved here, so the splash sees a fresh install.
        launch(SplashActivity.class, null);
        follow(WelcomeActivity.class);
    }

    @Test
    public void consentAndValidTokenOpenMain() {
        signIn(1, "13800000001");
        launch(SplashActivity.class, null);
        follow(MainActivity.class);
    }

    @Test
    public void expiredTokenEndsOnLoginWithUserCleared() {
        SpHelp.getInstance().save("first_login", false);
        SpHelp.getInstance().save("consent_agreement", true);
        // The backend does not accept the token "expired", so the splash's token check fails.
        UserCache.getInstance().saveUser(new UserCache.Builder().setPhone("13800000001").setToken("expired")
                .setUserId(1).setUserName("lilei").build());

        launch(SplashActivity.class, null);
        waitStarted(PassworkLoginActivity.class);
        assertEquals("", UserCache.getInstance().getToken());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.base_login_overdue),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUncaughtExceptionReachesTheHandlerTheAppFound() throws Exception {
        // The default handler is JVM-wide, so it is saved here and put back in finally, keeping
        // later tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        String[] got = new String[1];
        // A one-element array lets the lambda record the message it receives.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e.getMessage());
        try {
            // CrashUtils is set up after the recording handler, so the recording handler is the
            // one it finds and must pass exceptions on to.
            CrashUtils.init(RuntimeEnvironment.getApplication());
            Thread thread = new Thread(() -> { throw new IllegalStateException("crash"); });
            thread.start();
            // The uncaught handler runs on the dying thread before it ends, so after join the
            // message is already recorded.
            thread.join();
            assertEquals("crash", got[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
