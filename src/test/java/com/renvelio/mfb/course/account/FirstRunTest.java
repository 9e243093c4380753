/*
 * Drives the first-run flow on Robolectric, with state passed between screens through SpHelp
 * flags. The start button on the welcome pager's last page clears first_login. The login screen
 * then shows the agreement dialog, and that dialog's second link opens the privacy agreement in a
 * web view. Accepting stores consent_agreement, so a login screen launched afterwards shows no
 * dialog. Declining finishes the login screen and stores nothing. The older agreement screen,
 * opened with isFirst, stores the same consent that the login screen reads.
 */
package com.renvelio.mfb.course.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.cache.SpHelp;
import com.renvelio.mfb.course.ui.activity.LoginAgreementActivity;
import com.renvelio.mfb.course.ui.activity.WebViewActivity;
import com.renvelio.mfb.course.ui.activity.WelcomeActivity;
import com.renvelio.mfb.course.ui.activity.account.PassworkLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** First run: welcome pages, the agreement dialog with its links, consent stored and read back. */
public class FirstRunTest extends AccountTest {
    /**
     * The fragment tag that dialog and clickInDialog use to find the login screen's agreement
     * dialog.
     */
    private static final String TAG = "PassworkLoginActivity";

    @Test
    public void welcomeThenAgreementThenLogin() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        ViewPager pager = welcome.findViewById(R.id.vp_welcome);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps straight to the third page, index 2, without animation; idling the main looper
        // lets the pager lay that page out before its views are searched.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        // The pager holds the current page and its neighbours as children in no index order, so
        // the start button is chosen by visibility, not by child index; if none is visible, start
        // stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.tv_welcome_page_start);
            if (b.getVisibility() == View.VISIBLE) start = b;
        }
        start.performClick();
        // The default is true, so this passes only if the click actually wrote false.
        assertFalse(SpHelp.getInstance().getBoolean("first_login", true));

        PassworkLoginActivity login = follow(PassworkLoginActivity.class);
        // The dialog shows because no consent has been stored yet in this test.
        TextView content = dialog(login, TAG).getDialog().findViewById(R.id.tv_bdialog_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Exactly two links are expected in the dialog text; links[1], the second span getSpans
        // returns, is the one that must open the privacy agreement.
        assertEquals(2, links.length);
        links[1].onClick(content);
        WebViewActivity web = follow(WebViewActivity.class);
        assertEquals(login.getString(R.string.about_activity_clause), text(web, R.id.title));
        assertEquals("https://www.app.example/mobile/agreement/private",
                shadowOf((WebView) web.findViewById(R.id.wv_web_view)).getLastLoadedUrl());

        // The right button accepts the agreement.
        clickInDialog(login, TAG, R.id.ll_bdialog_rbtn);
        assertTrue(SpHelp.getInstance().getBoolean("consent_agreement", false));
        // A freshly launched login screen reads the stored consent and shows no dialog under TAG.
        assertNull(dialog(launch(PassworkLoginActivity.class, null), TAG));
    }

    @Test
    public void declinedAgreementClosesLogin() {
        PassworkLoginActivity login = launch(PassworkLoginActivity.class, null);
        // The left button declines the agreement.
        clickInDialog(login, TAG, R.id.ll_bdialog_lbtn);
        assertTrue(login.isFinishing());
        // The default is false, so only an explicit stored true would fail this.
        assertFalse(SpHelp.getInstance().getBoolean("consent_agreement", false));
    }

    @Test
    public void olderAgreementScreenStoresTheConsentTheLoginReads() {
        // isFirst makes the older agreement screen run as on first launch.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAgreementActivity.class)
                .putExtra("isFirst", true);
        LoginAgreementActivity agreement = launch(LoginAgreementActivity.class, intent);
        // On this screen the agreement dialog is tagged "SplashActivity", not TAG.
        clickInDialog(agreement, "SplashActivity", R.id.ll_bdialog_rbtn);
        click(agreement, R.id.tv_splash_btn);
        // The login screen reached from here reads the consent just stored and shows no dialog.
        assertNull(dialog(follow(PassworkLoginActivity.class), TAG));
    }
}
