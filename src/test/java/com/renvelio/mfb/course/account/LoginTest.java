/*
 * Covers the three sign-in paths against the stub backend, with consent already given so no
 * agreement dialog gets in the way. Password login validates the phone and password locally, shows
 * a hint toast on bad input and sends nothing. SMS login goes from the phone screen to the code
 * screen, reads the code the backend last issued and submits it by filling in the code view. The
 * older login screen asks for a voice code through a confirm dialog. Each success ends on
 * MainActivity with user 1's phone and a token the backend maps back to user 1.
 */
package com.renvelio.mfb.course.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.cache.SpHelp;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.ui.activity.LoginActivity;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.activity.account.PassworkLoginActivity;
import com.renvelio.mfb.course.ui.activity.account.VerificationCodeActivity;
import com.renvelio.mfb.course.ui.activity.account.VerificationCodeLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign-in by password, by SMS code (with the resend countdown) and by voice code on the older screen. */
public class LoginTest extends AccountTest {
    /**
     * A number the local phone rule accepts; the rules test uses 12800000001 as one it rejects.
     */
    private static final String PHONE = "13800000001";

    /**
     * Runs before each test so the login screens skip the welcome and agreement steps.
     */
    @Before
    public void consentGiven() {
        SpHelp.getInstance().save("first_login", false);
        SpHelp.getInstance().save("consent_agreement", true);
    }

    /**
     * Checks both the local cache and the backend, which must resolve the cached token to user 1.
     */
    private static void assertSignedIn() {
        assertEquals(1, UserCache.getInstance().getUserId());
        assertEquals(PHONE, UserCache.getInstance().getPhone());
        assertEquals(1, backend.userOf(UserCache.getInstance().getToken()));
    }

    /**
     * The code view is a ViewGroup whose child at index 1 is the EditText holding the whole code.
     */
    private static void enterCode(VerificationCodeActivity a, String code) {
        ViewGroup codeView = a.findViewById(R.id.cev_verify_activity);
        ((EditText) codeView.getChildAt(1)).setText(code);
    }

    @Test
    public void passwordLoginOpensMain() {
        PassworkLoginActivity a = launch(PassworkLoginActivity.class, null);
        type(a, R.id.et_pwd_login_phone, PHONE);
        type(a, R.id.et_pwd_login_pwd, "abc12345");
        click(a, R.id.tv_pwd_login_btn);
        waitStarted(MainActivity.class);
        assertSignedIn();
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        PassworkLoginActivity a = launch(PassworkLoginActivity.class, null);
        type(a, R.id.et_pwd_login_phone, PHONE);
        type(a, R.id.et_pwd_login_pwd, "abc12346");
        click(a, R.id.tv_pwd_login_btn);
        // A wrong password surfaces the server's own message, not a local hint.
        waitToast("账号或密码错误");
        assertEquals("", UserCache.getInstance().getToken());
        // After the failed request the button is enabled again, so the user can retry.
        assertTrue(a.findViewById(R.id.tv_pwd_login_btn).isEnabled());
    }

    @Test
    public void phoneAndPasswordRulesAreCheckedBeforeSending() {
        PassworkLoginActivity a = launch(PassworkLoginActivity.class, null);
        // A number starting with 12 fails the local check, and the phone hint toast appears before
        // any request.
        type(a, R.id.et_pwd_login_phone, "12800000001");
        type(a, R.id.et_pwd_login_pwd, "abc12345");
        click(a, R.id.tv_pwd_login_btn);
        assertEquals(a.getString(R.string.login_phone_error_hint), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_pwd_login_phone, PHONE);
        // Seven characters is too short; "abc12345", eight characters, passes in
        // passwordLoginOpensMain.
        type(a, R.id.et_pwd_login_pwd, "abc1234");
        click(a, R.id.tv_pwd_login_btn);
        assertEquals(a.getString(R.string.pwd_login_pwd_error_hint), ShadowToast.getTextOfLatestToast());
        // This password is 21 characters and is also rejected with the same hint.
        type(a, R.id.et_pwd_login_pwd, "abcdefgh12345678901x1");
        click(a, R.id.tv_pwd_login_btn);
        assertEquals(a.getString(R.string.pwd_login_pwd_error_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsCodeLoginOpensMain() {
        VerificationCodeLoginActivity a = launch(VerificationCodeLoginActivity.class, null);
        type(a, R.id.et_verify_login_phone, PHONE);
        click(a, R.id.tv_verify_login);
        VerificationCodeActivity v = follow(VerificationCodeActivity.class);
        // The phone line shows this formatted text once the screen has asked for a code, so
        // waiting for it ensures lastSmsCode returns the code this screen requested.
        String sent = v.getString(R.string.verify_activity_phone, PHONE);
        waitFor(() -> sent.equals(text(v, R.id.tv_verify_activity_phone)));
        // No button is pressed after this: filling in the code is what submits it.
        enterCode(v, backend.lastSmsCode(PHONE));
        waitStarted(MainActivity.class);
        assertSignedIn();
    }

    @Test
    public void wrongSmsCodeShowsServerMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class)
                .putExtra("phoneNum", PHONE).putExtra("type", 1);
        VerificationCodeActivity v = launch(VerificationCodeActivity.class, intent);
        waitFor(() -> !text(v, R.id.tv_verify_activity_phone).isEmpty());
        String code = backend.lastSmsCode(PHONE);
        // Picks a code that surely differs from the one sent: "1111" when the sent code is "0000",
        // else "0000".
        enterCode(v, code.equals("0000") ? "1111" : "0000");
        waitToast("验证码错误");
        assertEquals("", UserCache.getInstance().getToken());
    }

    @Test
    public void resendWaitsForTheCountdown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class)
                .putExtra("phoneNum", PHONE).putExtra("type", 1);
        VerificationCodeActivity v = launch(VerificationCodeActivity.class, intent);
        // Resend is disabled as soon as the screen opens and the countdown starts.
        assertFalse(v.findViewById(R.id.tv_verify_activity_btn).isEnabled());
        // After 30 s the label shows 30 seconds left, which puts the countdown at 60 s; another 31
        // s, 61 s in total, takes it past the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(v.getString(R.string.verify_activity_verify_again, 30), text(v, R.id.tv_verify_activity_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(v.getString(R.string.login_note_verify), text(v, R.id.tv_verify_activity_btn));
        assertTrue(v.findViewById(R.id.tv_verify_activity_btn).isEnabled());
        // Pressing resend starts a new countdown, which disables the button again.
        click(v, R.id.tv_verify_activity_btn);
        assertFalse(v.findViewById(R.id.tv_verify_activity_btn).isEnabled());
    }

    @Test
    public void voiceCodeOnTheOlderLoginScreen() {
        LoginActivity a = launch(LoginActivity.class, null);
        type(a, R.id.et_login_phone, PHONE);
        // Asks for a voice code; a confirm dialog tagged "LoginActivity" opens first, and its
        // right button confirms.
        click(a, R.id.tv_login_no_verify);
        clickInDialog(a, "LoginActivity", R.id.ll_bdialog_rbtn);
        waitToast(a.getString(R.string.login_voice_verify_success_hint));
        // The voice code is the same one the backend records under lastSmsCode for the phone.
        type(a, R.id.et_login_verify, backend.lastSmsCode(PHONE));
        click(a, R.id.tv_login_login);
        waitStarted(MainActivity.class);
        assertSignedIn();
    }
}
