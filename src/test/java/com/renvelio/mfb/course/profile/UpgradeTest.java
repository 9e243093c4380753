/*
 * Drives the upgrade flow from MainActivity's version check to the downloaded package. The
 * backend's version entry decides whether the showUpgrade dialog appears and whether it can be put
 * off. The dialog's button either starts UpgradeService or opens the package URL in a browser, and
 * the tests create the service by hand from the captured start intent. With storage permission
 * granted, the service downloads into the cache directory and starts the install. Without it, an
 * ACTION_VIEW intent is started instead. Tests that change the version entry rely on the base
 * class restoring it.
 */
package com.renvelio.mfb.course.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.service.UpgradeService;
import com.renvelio.mfb.course.utils.UpgradeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The version check on the main screen, the upgrade dialog, and the download by UpgradeService. */
public class UpgradeTest extends ProfileTestBase {
    private final Application app = RuntimeEnvironment.getApplication();


    /** Waits for the main screen's upgrade dialog; returns its dialog. */
    private Dialog upgradeDialog(MainActivity main) {
        // The dialog fragment is added only after the version check answers, so its tag is polled.
        // dialog() idles the main looper on each try.
        waitFor(() -> dialog(main, "showUpgrade") != null);
        return dialog(main, "showUpgrade").getDialog();
    }

    private Intent upgrade(Dialog d) {
        d.findViewById(R.id.tv_dialog_upgrade).performClick();
        // Returns the recorded start intent for UpgradeService; the service itself is not run
        // here.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        signIn(1, "13800000001");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog d = upgradeDialog(launch(MainActivity.class, null));
        assertEquals("发现新版本 V1.1.0", ((TextView) d.findViewById(R.id.tv_dialog_upgrade_code)).getText().toString());
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.ll_dialog_upgrade)).getChildCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_dialog_not_upgrade).getVisibility());

        Intent start = upgrade(d);
        assertEquals(backend.url("/files/mfb-course-1.1.0.apk"), start.getStringExtra("upgradeUrl"));
        // The default is true, so the check also fails when the extra is missing. A non-forced
        // upgrade asks for no progress display.
        assertFalse(start.getBooleanExtra("upgradeLoading", true));
        assertEquals(app.getString(R.string.upgrading), ShadowToast.getTextOfLatestToast());

        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it saw. Calling nextStarted again
        // would consume another one.
        waitFor(() -> (install[0] = nextStarted()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The saved upgrade.apk must match the served file byte for byte, so a short or partial
        // download fails here.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/mfb-course-1.1.0.apk")),
                Files.readAllBytes(new File(app.getCacheDir(), "upgrade.apk").toPath()));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(app.getString(R.string.upgrade_title), n.extras.getString(Notification.EXTRA_TITLE));
        // The notification ends at 100% once the download is complete.
        assertEquals("已下载 100%", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aForcedUpgradeCannotBePutOffAndShowsItsProgressOverThePage() {
        // Setting must makes the upgrade forced, and the dialog then hides its put-off button.
        backend.db.getAsJsonObject("version").addProperty("must", true);
        signIn(1, "13800000001");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog d = upgradeDialog(launch(MainActivity.class, null));
        assertEquals(View.GONE, d.findViewById(R.id.tv_dialog_not_upgrade).getVisibility());

        Intent start = upgrade(d);
        assertTrue(start.getBooleanExtra("upgradeLoading", false));
        Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
        // The forced path shows a ProgressDialog, which is the latest dialog once startCommand
        // returns.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(progress).isCancelable());
        waitFor(() -> nextStarted() != null);
        // By the time the install intent is started, the progress reads 100 and the dialog has
        // been dismissed.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void withoutStorageTheBrowserOpensThePackage() {
        signIn(1, "13800000001");
        // This test grants no storage permission, so the click opens the browser instead of
        // starting the service.
        upgradeDialog(launch(MainActivity.class, null)).findViewById(R.id.tv_dialog_upgrade).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(backend.url("/files/mfb-course-1.1.0.apk"), view.getDataString());
        // No service start is recorded on this path.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theSameVersionIsNotOffered() {
        // Sets the offered version equal to the 1.0.9 the About screen shows, which must not
        // trigger the dialog.
        backend.db.getAsJsonObject("version").addProperty("version", "1.0.9");
        signIn(1, "13800000001");
        MainActivity main = launch(MainActivity.class, null);
        // There is no event to wait for when nothing is offered. The test instead lets 1.5 s of
        // real time pass so the check can answer before asserting that no dialog was added.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(dialog(main, "showUpgrade"));
    }

    @Test
    public void aCheckAnsweredAfterTheUserLeftOffersTheUpgradeOnReturn() {
        signIn(1, "13800000001");
        // A controller is used instead of launch, so the screen can be paused, stopped and resumed
        // by hand.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        upgradeDialog(c.get());
        Fragment first = dialog(c.get(), "showUpgrade");
        // Stopped, the screen is in the background while the next check is answered.
        c.pause().stop();
        // the check of a screen made again while the user is away
        UpgradeUtil.checkUpgrade(true, c.get());
        // The new answer replaces the fragment under the same tag, and comparing against first
        // detects the swap.
        waitFor(() -> dialog(c.get(), "showUpgrade") != first);
        c.start().resume();
        // After the return, the replacing dialog is the one showing.
        assertTrue(dialog(c.get(), "showUpgrade").getDialog().isShowing());
        controllers.add(c); // closed after the main screen's answers still on their way, as launch's screens are
    }
}
