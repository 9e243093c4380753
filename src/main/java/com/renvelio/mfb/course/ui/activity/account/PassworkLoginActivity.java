/*
 * Password login screen, shown without a back button. Login runs only after PermissionUtil
 * confirms the three listed permissions, or after the system returns a result for request code
 * 100. A successful pwdLogin stores the typed phone plus the returned token, user id and name in
 * UserCache, then opens MainActivity. While the "consent_agreement" flag in SpHelp is false, a
 * non-cancelable agreement dialog with clickable links is shown; declining it closes the screen.
 */
package com.renvelio.mfb.course.ui.activity.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.bean.LoginInfoBean;
import com.renvelio.mfb.course.cache.SpHelp;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.utils.FormatUtil;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.utils.PermissionUtil;
import com.renvelio.mfb.course.widget.MyTextWatcher;
import com.renvelio.mfb.course.widget.dialog.AgreementDialog;

/**
 * 密码登录
 */
public class PassworkLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PassworkLoginActivity";
    /**
     * Checked before each login attempt, and requested if missing; request code 100 marks the
     * login path.
     */
    private String[] permissions = { Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private TextView titleTv;

    private EditText phoneEt;
    private EditText pwdEt;
    private TextView confirmTv;

    private TextView verifyLoginTv;

    private TextView forgetPwdTv;

    private TextView agreementTv;
    private TextView clauseTv;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PassworkLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_passwork_login;
    }

    @Override
    protected void onCreate() {
        // initView runs first because the data and listener setup below use the views it finds.
        initView();
        initData();
        initEditChangeListener();
        initEditKeyListener();
    }

    private void initView(){
        //返回
        findViewById(R.id.back).setVisibility(View.GONE);
        //标题
        titleTv = findViewById(R.id.title);
        titleTv.setText(R.string.app_name);
        phoneEt = findViewById(R.id.et_pwd_login_phone);
        pwdEt = findViewById(R.id.et_pwd_login_pwd);
        confirmTv = findViewById(R.id.tv_pwd_login_btn);
        verifyLoginTv = findViewById(R.id.tv_pwd_login_verify);
        forgetPwdTv = findViewById(R.id.tv_pwd_login_forget_pwd);
        agreementTv = findViewById(R.id.tv_pwd_login_agreement);
        clauseTv = findViewById(R.id.tv_pwd_login_clause);

        confirmTv.setOnClickListener(this);
        verifyLoginTv.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        clauseTv.setOnClickListener(this);

        //初始化确认按钮
        changeConfirmBtnState(false);
    }

    /**
     * The saved consent flag defaults to false when nothing was saved, so a fresh install always
     * sees the dialog.
     */
    private void initData(){
        // 判断是否需要显示隐私协议弹框
        judgeArgeementDialog(SpHelp.getInstance().getBoolean("consent_agreement", false));
    }

    private void initEditChangeListener(){
        phoneEt.addTextChangedListener(new MyTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when both phone and password are non-empty, since
                // each watcher checks its own text plus the other field.
                changeConfirmBtnState(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(pwdEt.getText().toString()));
            }
        });

        pwdEt.addTextChangedListener(new MyTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                changeConfirmBtnState(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneEt.getText().toString()));
            }
        });
    }

    private void initEditKeyListener(){
        pwdEt.setOnKeyListener((v, keyCode, event) -> {
            // Enter on the password field goes through the same permission step as the login
            // button. Returning false lets the key still reach the field.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                requestPermission(permissions, 100);
            }
            return false;
        });
    }

    /**
     * 更改登录按钮状态
     *
     * @param flag  true：可点击
     */
    private void changeConfirmBtnState(boolean flag) {
        confirmTv.setEnabled(flag);
        // 60% opacity marks the disabled state.
        confirmTv.setAlpha(flag ? 1f : 0.6f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pwd_login_btn){
            //登录
            requestPermission(permissions, 100);
        }else if (v.getId() == R.id.tv_pwd_login_verify){
            //验证码登录
            VerificationCodeLoginActivity.startActivity(this);
            // This screen is finished so the two login screens replace each other instead of
            // stacking. The forget-password screen, by contrast, opens on top of this one.
            finish();
        }else if (v.getId() == R.id.tv_pwd_login_forget_pwd){
            //忘记密码
            SettingPassworkActivity.startActivity(this, SettingPassworkActivity.TYPE_FORGET_PWD);
        }else if (v.getId() == R.id.tv_pwd_login_agreement){
            //用户协议
            JumpUtil.jumpWebView(this, "https://www.app.example/mobile/agreement/user", getString(R.string.about_activity_agreement));
        }else if (v.getId() == R.id.tv_pwd_login_clause){
            //隐私条款
            JumpUtil.jumpWebView(this, "https://www.app.example/mobile/agreement/private", getString(R.string.about_activity_clause));
        }
    }

    /**
     * 检测授权
     *
     * @param permissions
     * @param requestCode
     */
    private void requestPermission(String[] permissions, final int requestCode) {
        PermissionUtil.checkPermission(permissions, new PermissionUtil.ICheckPermissionCallBack() {
            @Override
            public void onSuccess() {
                // 100 is the only request code used here, and it leads to login.
                if (requestCode == 100){
                    //登录
                    login(phoneEt.getText().toString(), pwdEt.getText().toString());
                }
            }

            @Override
            public void onFailed() {
                // When a permission is missing, the system dialog is shown and the login attempt
                // continues in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(PassworkLoginActivity.this, permissions, requestCode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // login runs for code 100 once the system returns, without reading grantResults.
        if (requestCode == 100){
            //登录
            login(phoneEt.getText().toString(), pwdEt.getText().toString());
        }
    }

    /**
     * 用户登录
     *
     * @param phoneNum
     * @param pwd
     */
    private void login(String phoneNum, String pwd) {
        // The checks run in order and stop at the first failure, each with its own toast.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastHelp.showShort(R.string.login_phone_null_hint);
            return;
        }

        if (!FormatUtil.checkPhoneNum(phoneNum)) {
            ToastHelp.showShort(R.string.login_phone_error_hint);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastHelp.showShort(R.string.pwd_login_pwd_null_hint);
            return;
        }

        // The length bounds are inclusive: 7 characters is rejected, 8 and 20 are accepted, and 21
        // is rejected.
        if (pwd.length() < 8 || pwd.length() > 20){
            ToastHelp.showShort(R.string.pwd_login_pwd_error_hint);
            return;
        }

        // The button stays disabled while the request is in flight and is re-enabled on every
        // failing path below.
        changeConfirmBtnState(false);
        showLoading(false);
        Request.getRequestModel().pwdLogin(phoneNum, pwd, new ICallBack<BaseResponse<LoginInfoBean>>() {
            @Override
            public void onSuccess(BaseResponse<LoginInfoBean> baseBean) {
                dismissLoading();
                LoginInfoBean loginInfoBean = baseBean.getData();
                // A SUCCESS code with no data is treated as a failure, so the builder never reads
                // a null bean.
                if (baseBean.getCode() == ResponseCode.SUCCESS && loginInfoBean != null){
                    //这里已经是登录成功
                    UserCache.UserInfo userInfo = new UserCache.Builder()
                            .setPhone(phoneNum)
                            .setToken(loginInfoBean.getToken())
                            .setUserId(loginInfoBean.getUserId())
                            .setUserName(loginInfoBean.getUserName())
                            .build();
                    // The phone saved is the one typed on this screen, not a value from the
                    // server.
                    UserCache.getInstance().saveUser(userInfo);

                    jump2Main();
                }else {
                    ToastHelp.showShort(baseBean.getMessage());
                    changeConfirmBtnState(true);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                ToastHelp.showShort(errorMsg);
                changeConfirmBtnState(true);
            }
        });
    }

    private void jump2Main() {
        MainActivity.startActivity(this);
        // Finishing removes the login screen, so Back from MainActivity does not return to it.
        finish();
    }

    /**
     * 根据是否是第一次展示控制隐私协议弹框
     *
     */
    public void judgeArgeementDialog(boolean isAgree){
        // isAgree is the saved consent flag. When it is true, nothing is shown.
        if (!isAgree){
            String message = getString(R.string.splash_dialog_tip);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(message);

            // The agreement link starts at the first "《" in the tip text and covers nine
            // characters from there.
            int agreementStartIndex = message.indexOf("《");
            int agreementEndIndex = agreementStartIndex + 9;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //用户协议
                    JumpUtil.jumpWebView(PassworkLoginActivity.this, "https://www.app.example/mobile/agreement/user", getString(R.string.about_activity_agreement));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links are drawn in color_FB4B09 without an underline.
                    ds.setColor(getResources().getColor(R.color.color_FB4B09));
                    ds.setUnderlineText(false);
                }
            }, agreementStartIndex, agreementEndIndex, 0);

            // The clause link starts at the last "《" in the tip text and covers six characters.
            int clauseStartIndex = message.lastIndexOf("《");
            int clauseEndIndex = clauseStartIndex + 6;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //隐私条款
                    JumpUtil.jumpWebView(PassworkLoginActivity.this, "https://www.app.example/mobile/agreement/private", getString(R.string.about_activity_clause));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_FB4B09));
                    ds.setUnderlineText(false);
                }
            }, clauseStartIndex, clauseEndIndex, 0);

            // An earlier dialog under TAG is dismissed first, so only one agreement dialog is
            // shown.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
            if (fragment instanceof AgreementDialog){
                ((AgreementDialog) fragment).dismiss();
            }
            // The dialog cannot be dismissed by touching outside it. The left button closes this
            // screen; the right button saves consent, which initData reads on later launches to
            // skip the dialog.
            new AgreementDialog().init(getString(R.string.dialog_title))
                    .setTouchCancelable(false)
                    .setContent(builder)
                    .setLeftBtnClickListener(() -> {
                        finish();
                    }).setRightBtnClickListener(() -> {
                SpHelp.getInstance().save("consent_agreement", true);
            }).show(getSupportFragmentManager(), TAG);
        }
    }

    @Override
    protected void destroy() {

    }
}
