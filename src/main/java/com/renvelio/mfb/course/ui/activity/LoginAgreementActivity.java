/*
 * Shows the agreement page, whose single button opens the password login page and closes this one.
 * When started with isFirst true, the page also shows an AgreementDialog. The dialog text has two
 * tappable ranges, and each one opens a web page through JumpUtil. initData must run before
 * judgeJump, because judgeJump reads the isFirst flag that initData sets.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.cache.SpHelp;
import com.renvelio.mfb.course.ui.activity.account.PassworkLoginActivity;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.widget.dialog.AgreementDialog;

/**
 * 用户协议页面
 */

public class LoginAgreementActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvLogin;
    private boolean isFirst;

    /**
     * Used as the fragment tag of the agreement dialog, both to look up an earlier dialog and to
     * show the new one.
     */
    private static final String TAG = "SplashActivity";

    public static void startActivity(Context context, boolean isFirst) {
        Intent intent = new Intent(context, LoginAgreementActivity.class);
        intent.putExtra("isFirst", isFirst);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_agreement);

        initView();
        initData();

        // Must follow initData; called earlier, it would always see isFirst as false and never
        // show the dialog.
        judgeJump();
    }

    private void initView() {
        tvLogin = findViewById(R.id.tv_splash_btn);
        tvLogin.setOnClickListener(this);
    }

    private void initData() {
        if (getIntent() != null) {
            // A missing extra defaults to false, which means no dialog is shown.
            isFirst = getIntent().getBooleanExtra("isFirst", false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_splash_btn) {
            jump2Login();
        }
    }

    private void jump2Login() {
        PassworkLoginActivity.startActivity(this);
        // Finishing removes this page from the back stack, so pressing back on the login page does
        // not return here.
        finish();
    }

    public void judgeJump() {
        if (isFirst) {
            final String content = getString(R.string.splash_dialog_tip);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(content);

            // The first link starts at the first "《" in the tip text and covers 9 characters; for
            // example, a "《" at index 20 gives the range 20 to 29.
            int firstIndex = content.indexOf("《");
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    JumpUtil.jumpWebView(LoginAgreementActivity.this, "https://agreement.example/mobile/agreement/user",
                            getString(R.string.about_activity_agreement));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Colors the link text and removes the underline that ClickableSpan draws by
                    // default.
                    ds.setColor(getResources().getColor(R.color.color_FB4B09));
                    ds.setUnderlineText(false);
                }
            }, firstIndex, firstIndex + 9, 0);


            // The second link starts at the last "《" in the same text and covers 6 characters.
            int lastIndex = content.lastIndexOf("《");
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    JumpUtil.jumpWebView(LoginAgreementActivity.this, "https://agreement.example/mobile/agreement/private",
                            getString(R.string.about_activity_agreement));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_FB4B09));
                    ds.setUnderlineText(false);
                }
            }, lastIndex, lastIndex + 6, 0);

            // Any agreement dialog still attached under the same tag is dismissed first, so only
            // one is ever on screen.
            Fragment dialog = getSupportFragmentManager().findFragmentByTag(TAG);
            if (dialog instanceof AgreementDialog) {
                ((AgreementDialog) dialog).dismiss();
            }
            // A new dialog is built on every call, with the styled text as its content.
            AgreementDialog agreementDialog = new AgreementDialog();
            // Outside touches cannot close the dialog, so the user must pick a button. The left
            // button closes the page, and the right one stores consent_agreement as true.
            agreementDialog.init(getString(R.string.dialog_title))
                    .setTouchCancelable(false)
                    .setContent(spannableStringBuilder)
                    .setLeftBtnClickListener(() -> finish())
                    .setRightBtnClickListener(() -> {
                        SpHelp.getInstance().save("consent_agreement", true);
                    })
                    .show(getSupportFragmentManager(), TAG);
        }
    }


}
