/*
 * Drives the About and Help screens through their views and checks what leaves the app. About
 * shows its version text, and its two agreement rows start WebViewActivity intents. On Help, a
 * long press opens a menu whose save writes one picture file and sends a media-scan broadcast.
 * Started activities are read back with nextStarted instead of being launched, so each click's
 * intent is consumed in the order the clicks happen.
 */
package com.renvelio.mfb.course.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.request.Request;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.ui.activity.AboutActivity;
import com.renvelio.mfb.course.ui.activity.HelpActivity;
import com.renvelio.mfb.course.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** About: the version and the agreements; Help: the image saved on a long press. */
public class AboutHelpTest extends ProfileTestBase {

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreements() {
        AboutActivity about = launch(AboutActivity.class, null);
        assertEquals("版本 1.0.9（49016）", text(about, R.id.tv_about_code));
        click(about, R.id.tv_about_agreement);
        // nextStarted takes the oldest recorded start, so the agreement click's intent has to be
        // read before the clause click records the next one.
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(about.getString(R.string.about_activity_agreement), web.getStringExtra("title"));
        click(about, R.id.tv_about_clause);
        assertTrue(nextStarted().getStringExtra("url").endsWith("/agreement/private"));
    }

    @Test
    public void helpImageIsSavedOnALongPress() {
        HelpActivity help = launch(HelpActivity.class, null);
        ImageView qr = help.findViewById(R.id.iv_help_qr);
        // The image cannot be fetched here; the placeholder is shown and is what gets saved.
        Request load = (Request) qr.getTag(R.id.glide_custom_view_target_tag);
        waitFor(() -> !load.isRunning());
        qr.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the first menu item, the save entry this test relies on. Idling the main looper
        // afterwards runs the work that click posted before the toast is awaited.
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitToast("保存成功");
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one entry in the public pictures directory means a single image was written.
        // listFiles returns null if the directory was never created, which fails here with an
        // exception instead of an assertion.
        assertEquals(1, saved.length);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
