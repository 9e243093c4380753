/*
 * Drives the password and phone-number screens against the test backend, then checks the toasts,
 * the screen texts, the user cache and the backend's stored users. Each flow waits on the main
 * looper for network answers and reads the SMS codes the backend recorded. The forgotten-password
 * and phone-change tests leave changed records for seed users 2 and 3.
 */
package com.renvelio.mfb.course.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.cache.SpHelp;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.activity.account.AccountSecurityActivity;
import com.renvelio.mfb.course.ui.activity.account.ChangePhoneNumActivity;
import com.renvelio.mfb.course.ui.activity.account.ChangePhoneNumRemindActivity;
import com.renvelio.mfb.course.ui.activity.account.PassworkLoginActivity;
import com.renvelio.mfb.course.ui.activity.account.SettingPassworkActivity;
import com.renvelio.mfb.course.ui.activity.account.VerificationCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Forgot / set password, change of phone number, logout. Seed users 2 and 3 are changed here. */
public class AccountSecurityTest extends AccountTest {

    /**
     * Reads the backend's live users array, so a change made by the app is visible here; an
     * unknown id fails the test.
     */
    private static JsonObject user(int id) {
        for (JsonElement e : backend.db.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no user " + id);
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        // Consent is stored before the login screen starts, as signIn does for the signed-in
        // tests.
        SpHelp.getInstance().save("consent_agreement", true);
        PassworkLoginActivity login = launch(PassworkLoginActivity.class, null);
        click(login, R.id.tv_pwd_login_forget_pwd);
        SettingPassworkActivity s = follow(SettingPassworkActivity.class);
        assertEquals(s.getString(R.string.setting_pwd_activity_forget_title), text(s, R.id.title));
        type(s, R.id.et_retrieve_activity_phone, "13800000002");
        click(s, R.id.tv_retrieve_activity_verify_note);
        // The code must have been sent before lastSmsCode can return it, so the test waits for the
        // success toast first.
        waitToast(s.getString(R.string.login_note_verify_success_hint));
        type(s, R.id.et_retrieve_activity_verify, backend.lastSmsCode("13800000002"));
        type(s, R.id.et_retrieve_activity_pwd, "newpass123");
        type(s, R.id.et_retrieve_activity_confirm_pwd, "newpass123");
        click(s, R.id.tv_retrieve_activity_confirm);
        // Confirming sends a request, and the screen finishes only after the answer arrives, so
        // the toast and the stored password are checked after that.
        waitFor(s::isFinishing);
        assertEquals(s.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass123", user(2).get("password").getAsString());
    }

    /** A code request answered after its screen closed: refused on the password screen, failed on the code screen. */
    @Test
    public void aCodeAnswerAfterTheScreenClosedIsShownWithoutACrash() {
        Dispatcher requests = ((OkHttpClient) Request.getRequest().getRetrofit().callFactory()).dispatcher();
        synchronized (backend) {   // the backend answers nothing while the test holds it
            // Inside the lock the request is sent and the screen destroyed before any answer
            // comes, so the reply reaches a closed screen.
            ActivityController<SettingPassworkActivity> s = Robolectric.buildActivity(SettingPassworkActivity.class).setup();
            type(s.get(), R.id.et_retrieve_activity_phone, "13900000009");
            click(s.get(), R.id.tv_retrieve_activity_verify_note);
            s.pause().stop().destroy();
        }
        // This number is not a seed user, so the backend refuses it; the toast still appears after
        // the screen is gone.
        waitToast("该手机号未注册");
        synchronized (backend) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class)
                    .putExtra("phoneNum", "13800000002").putExtra("type", 1);
            Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().pause().stop().destroy();
            // Cancelling while the backend still holds the code screen's request makes that
            // request fail, which shows the network-error toast.
            requests.cancelAll();
        }
        waitToast(RuntimeEnvironment.getApplication().getString(R.string.base_net_error));
    }

    @Test
    public void newPasswordRulesAreCheckedBeforeSending() {
        SettingPassworkActivity s = launch(SettingPassworkActivity.class, null);
        type(s, R.id.et_retrieve_activity_phone, "13800000002");
        type(s, R.id.et_retrieve_activity_verify, "1234");
        type(s, R.id.et_retrieve_activity_pwd, "abc 12345");
        type(s, R.id.et_retrieve_activity_confirm_pwd, "abc 1234");
        // Each check runs before any request is sent, so the toast is read right after the click
        // without waiting: first the mismatched pair, then the format of a matching pair.
        click(s, R.id.tv_retrieve_activity_confirm);
        assertEquals(s.getString(R.string.setting_pwd_activity_pwd_different), ShadowToast.getTextOfLatestToast());
        type(s, R.id.et_retrieve_activity_confirm_pwd, "abc 12345");
        click(s, R.id.tv_retrieve_activity_confirm);
        assertEquals(s.getString(R.string.setting_pwd_activity_pwd_format_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePhoneNumberStoresAndRefreshes() {
        signIn(3, "13800000003");
        AccountSecurityActivity account = launch(AccountSecurityActivity.class, null);
        assertEquals("13800000003", text(account, R.id.tv_account_phone));
        click(account, R.id.rl_account_chang_pwd);
        SettingPassworkActivity s = follow(SettingPassworkActivity.class);
        assertEquals(s.getString(R.string.setting_pwd_activity_title), text(s, R.id.title));
        // Once signed in, the same screen opens in set-password mode, with this section shown.
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_setting_pwd_forget_setting).getVisibility());

        click(account, R.id.rl_account_chang_phone);
        ChangePhoneNumRemindActivity remind = follow(ChangePhoneNumRemindActivity.class);
        click(remind, R.id.tv_remind_activity);
        VerificationCodeActivity v = follow(VerificationCodeActivity.class);
        // The code screen fills in the phone number after it starts, so the code is typed only
        // once the number is shown.
        waitFor(() -> !text(v, R.id.tv_verify_activity_phone).isEmpty());
        ViewGroup codeView = v.findViewById(R.id.cev_verify_activity);
        ((EditText) codeView.getChildAt(1)).setText(backend.lastSmsCode("13800000003"));
        ChangePhoneNumActivity c = launch(ChangePhoneNumActivity.class, waitStarted(ChangePhoneNumActivity.class));

        type(c, R.id.et_change_phone_phone, "13900000003");
        click(c, R.id.tv_change_phone_verify_note);
        waitToast(c.getString(R.string.login_note_verify_success_hint));
        type(c, R.id.et_change_phone_verify, backend.lastSmsCode("13900000003"));
        click(c, R.id.tv_change_phone_confirm);
        waitFor(c::isFinishing);
        assertEquals("13900000003", UserCache.getInstance().getPhone());
        // The account screen launched earlier shows the new number without being relaunched.
        assertEquals("13900000003", text(account, R.id.tv_account_phone));
        assertEquals("13900000003", user(3).get("phone").getAsString());
    }

    @Test
    public void logoutFromMineEndsOnLogin() {
        signIn(1, "13800000001");
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.rb_main_mine_tab);
        click(main, R.id.tv_mine_logout);
        // Confirms through the left button of the dialog tagged showLogoutDialog.
        clickInDialog(main, "showLogoutDialog", R.id.ll_bdialog_lbtn);
        waitStarted(PassworkLoginActivity.class);
        // Logout leaves an empty token in the cache and finishes the main screen.
        assertEquals("", UserCache.getInstance().getToken());
        assertTrue(main.isFinishing());
    }
}
