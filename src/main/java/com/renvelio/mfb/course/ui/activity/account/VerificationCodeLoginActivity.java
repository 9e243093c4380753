/*
 * First step of code login: takes a phone number, checks it, and opens VerificationCodeActivity
 * with type 1, the value that screen handles by logging in. The back button is hidden. The screen
 * also switches to PassworkLoginActivity and opens the agreement and clause web pages through
 * JumpUtil. The confirm button and the clear icon follow a single watcher, so both show only while
 * the phone field has text.
 */
package com.renvelio.mfb.course.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.FormatUtil;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.widget.MyTextWatcher;

public class VerificationCodeLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv;
    private EditText phoneEt;
    private ImageView clearIv;
    private TextView confirmTv;
    private TextView pwdLoginTv;
    private TextView agreementTv;
    private TextView clauseTv;
    public static void startActivity(Context context){
        Intent intent = new Intent(context, VerificationCodeLoginActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate() {
        initView();
        initData();
        initEditChangeListener();
    }

    private void initView() {
        // The back control is hidden, so leaving happens only through the links below or the
        // system back.
        findViewById(R.id.back).setVisibility(View.GONE);
        titleTv = findViewById(R.id.title);
        titleTv.setText(R.string.app_name);
        phoneEt = findViewById(R.id.et_verify_login_phone);
        clearIv = findViewById(R.id.iv_verify_login_clear);
        confirmTv = findViewById(R.id.tv_verify_login);
        pwdLoginTv = findViewById(R.id.tv_verify_login_pwd);
        agreementTv = findViewById(R.id.tv_verify_login_agreement);
        clauseTv = findViewById(R.id.tv_verify_login_clause);
        clearIv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        pwdLoginTv.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        clauseTv.setOnClickListener(this);
        // Disabled until the watcher sees a non-empty phone field.
        changeConfirmBtnState(false);
    }

    private void initEditChangeListener(){
        phoneEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon and the button use the same emptiness test, so they always change
                // together.
                clearIv.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                changeConfirmBtnState(!TextUtils.isEmpty(s.toString()));
            }
        });
    }
    private void changeConfirmBtnState(boolean enable){
        confirmTv.setEnabled(enable);
        confirmTv.setAlpha(enable ? 1.0f : 0.6f);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_code_login;
    }

    private void initData() {

    }

    @Override
    protected void destroy() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_verify_login_clear) {
            // Clearing the text fires the watcher, which hides the icon and disables the button.
            phoneEt.setText("");
        } else if (view.getId() == R.id.tv_verify_login) {
            // Type 1 makes VerificationCodeActivity log in with the code once it is fully typed.
            noteVerify(phoneEt.getText().toString(), 1);
        } else if (view.getId() == R.id.tv_verify_login_pwd) {
            PassworkLoginActivity.startActivity(this);
            // Finishing here keeps the two login screens from stacking when the user switches
            // between them.
            finish();
        } else if (view.getId() == R.id.tv_verify_login_agreement) {
            // The title shown on the web page comes from the same string resource as the link
            // label.
            JumpUtil.jumpWebView(this, "https://www.company.example/mobile/agreement/user", getString(R.string.about_activity_agreement));
        } else if (view.getId() == R.id.tv_verify_login_clause) {
            JumpUtil.jumpWebView(this, "https://www.company.example/mobile/agreement/private", getString(R.string.about_activity_clause));
        }
    }

    /**
     * Checks run empty first, then format, each with its own toast; no request is sent here,
     * because VerificationCodeActivity sends the code itself.
     */
    private void noteVerify(String phone, int type) {
        if (TextUtils.isEmpty(phone)) {
            ToastHelp.showShort(R.string.login_phone_null_hint);
            return;
        }
        if (!FormatUtil.checkPhoneNum(phone)) {
            ToastHelp.showShort(R.string.login_phone_error_hint);
            return;
        }
        VerificationCodeActivity.startActiviy(this, phone, type);
    }

}
