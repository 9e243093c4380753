/*
 * Exercises the Mine tab of MainActivity through four cases. The header is filled from the server
 * and written to UserCache, and its four entries each start their own screen. When the server
 * answers with an error and no name is cached, the header falls back to the cached member number.
 * Logout goes through a two-button dialog. Entry clicks are checked by the class of the next
 * started intent, without opening those screens.
 */
package com.renvelio.mfb.course.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.ui.activity.AboutActivity;
import com.renvelio.mfb.course.ui.activity.HelpActivity;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.activity.account.AccountSecurityActivity;
import com.renvelio.mfb.course.ui.activity.account.PassworkLoginActivity;
import com.renvelio.mfb.course.ui.activity.userinfo.UserInfoEditActivity;

import org.junit.Test;

/** The Mine tab: header from the server (cached), its entries, logout. */
public class MineTest extends ProfileTestBase {

    /**
     * Launches the main screen and switches to the Mine tab. Callers then wait for the header,
     * since it fills in only after the server answers.
     */
    private MainActivity mineTab() {
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.rb_main_mine_tab);
        return main;
    }

    @Test
    public void showsTheUserCachesItAndOpensItsEntries() {
        signIn(1, "13800000001");
        MainActivity main = mineTab();
        waitFor(() -> "Li Lei".equals(text(main, R.id.tv_mine_user_name)));
        assertEquals("M10001", UserCache.getInstance().getUserMember());
        assertEquals(1, UserCache.getInstance().getSex());

        click(main, R.id.ll_mine_info);
        // startedClass consumes the recorded intent, so each click is checked against the activity
        // it started.
        assertEquals(UserInfoEditActivity.class.getName(), startedClass());
        click(main, R.id.rl_mine_account);
        assertEquals(AccountSecurityActivity.class.getName(), startedClass());
        click(main, R.id.rl_mine_about);
        assertEquals(AboutActivity.class.getName(), startedClass());
        click(main, R.id.rl_mine_help);
        assertEquals(HelpActivity.class.getName(), startedClass());
    }

    @Test
    public void anErrorAnswerShowsTheCachedMemberWhenNoNameIsCached() {
        signIn(99, "13800000099");   // a token for a user the backend does not have
        // With the cached name empty, only the cached member number is left for the header to
        // show.
        UserCache.getInstance().saveRealName("");
        UserCache.getInstance().saveMember("M99");
        MainActivity main = mineTab();
        waitFor(() -> "M99".equals(text(main, R.id.tv_mine_user_name)));
    }

    @Test
    public void logoutAsksThenSignsOut() {
        signIn(1, "13800000001");
        MainActivity main = mineTab();
        click(main, R.id.tv_mine_logout);
        // The right button closes the dialog without logging out, so the screen stays open.
        dialog(main, "showLogoutDialog").getDialog().findViewById(R.id.ll_bdialog_rbtn).performClick();
        assertFalse(main.isFinishing());

        click(main, R.id.tv_mine_logout);
        // The left button confirms: the login screen starts, main finishes and the cached token
        // becomes the empty string.
        dialog(main, "showLogoutDialog").getDialog().findViewById(R.id.ll_bdialog_lbtn).performClick();
        assertEquals(PassworkLoginActivity.class.getName(), startedClass());
        assertTrue(main.isFinishing());
        assertEquals("", UserCache.getInstance().getToken());
    }
}
