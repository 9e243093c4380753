/*
 * Runs sign-in with a phone number and a verification code. On creation it wires the views and
 * shows the agreement dialog unless consent is already stored. It then attaches the key and text
 * listeners. Requesting a code validates the phone number, starts a 60-second countdown on the
 * code label for SMS, and calls the code endpoint. Logging in first passes a permission check,
 * then validates both fields and calls the login endpoint. A successful login stores the user in
 * UserCache and replaces this screen with MainActivity, and destroy cancels the shared mNoteTimer.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.renvelio.mfb.course.utils.FormatUtil;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.utils.PermissionUtil;
import com.renvelio.mfb.course.utils.UnitUtil;
import com.renvelio.mfb.course.utils.help.TimerHelp;
import com.renvelio.mfb.course.widget.dialog.AgreementDialog;
import com.renvelio.mfb.course.widget.dialog.VoiceDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment tag shared by the voice-code dialog and the agreement dialog, so a lookup by this
     * tag finds whichever of the two was shown last.
     */
    private static final String TAG = "LoginActivity";
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
    private TextView tvTitle;
    private EditText etPhone,etVerify;
    private TextView tvVerifyNote;
    private TextView tvLogin;
    private TextView tvVoiceVerify;
    private View vPhone,vVerify;
    /**
     * Created lazily by startNoteVerifyChange and reused for later countdowns; destroy cancels it
     * and drops it so no tick reaches the views after the screen is gone.
     */
    private TimerHelp mNoteTimer;

    /**
     * Checked together under request code 100 before each login attempt, whether it comes from the
     * login button or from the Enter key on the code field.
     */
    private String[] permissions = new String[]{
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate() {
        // initView must run before the listener setup below, because those methods dereference the
        // fields it assigns.
        initView();
        initData();
        initEditKeyListener();
        initEditChangeListener();
    }

    @Override
    protected void destroy() {
        if(mNoteTimer!=null){
            mNoteTimer.cancel();
            mNoteTimer=null;
        }
    }

    private void initView() {
        findViewById(R.id.back).setVisibility(View.GONE);
        tvTitle = findViewById(R.id.title);
        tvTitle.setText(getString(R.string.app_name));
        etPhone = findViewById(R.id.et_login_phone);
        etVerify = findViewById(R.id.et_login_verify);
        tvVerifyNote = findViewById(R.id.tv_login_verify_note);
        tvLogin = findViewById(R.id.tv_login_login);
        // Starts disabled because both fields are empty; the text watchers enable it once both
        // have content.
        changeLoginBtnState(false);
        vPhone = findViewById(R.id.v_login_phone);
        vVerify = findViewById(R.id.v_login_verify);
        tvVoiceVerify = findViewById(R.id.tv_login_no_verify);

        tvLogin.setOnClickListener(this);
        tvVerifyNote.setOnClickListener(this);
        tvVoiceVerify.setOnClickListener(this);


    }

    private void initData() {
        // The agreement dialog's right button saves consent under this key, so the dialog appears
        // only until the user accepts once.
        boolean isAgree = SpHelp.getInstance().getBoolean("consent_agreement", false);
        judgeArgeementDialog(isAgree);

    }

    private void initEditKeyListener(){
        // Pressing Enter on the code field submits just like the login button; returning false
        // lets the field still receive the key event.
        etVerify.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                requestPermission(permissions,100);
            }
            return false;
        });
    }
    private void initEditChangeListener(){
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // The line under the field takes the highlight colour while the field has text and
                // grey when it is empty; the login button is enabled only when both fields are
                // non-empty, so a filled phone with an empty code leaves it disabled.
                vPhone.setBackgroundColor(TextUtils.isEmpty(editable.toString())?getResources().getColor(R.color.color_D8D8D8):getResources().getColor(R.color.color_FB4B09));
                changeLoginBtnState(!TextUtils.isEmpty(editable.toString())&&!TextUtils.isEmpty(etVerify.getText().toString()));
            }
        });
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                vVerify.setBackgroundColor(TextUtils.isEmpty(editable.toString())?getResources().getColor(R.color.color_D8D8D8):getResources().getColor(R.color.color_FB4B09));
                // Mirrors the phone watcher with the fields swapped, so editing either field
                // re-evaluates the same rule that both must be non-empty.
                changeLoginBtnState(!TextUtils.isEmpty(editable.toString())&&!TextUtils.isEmpty(etPhone.getText().toString()));
            }
        });


    }

    public void changeLoginBtnState(boolean enable){
        tvLogin.setEnabled(enable);
        // Dims the button to 60% opacity while it is disabled, so the state is also visible.
        tvLogin.setAlpha(enable?1f:0.6f);
    }

    /**
     * Switches the code label between two modes by comparing content with the default label text.
     * The default text enables the label, greys it, sets a 13dp right margin and cancels any
     * running countdown. Any other text, such as a countdown value, disables the label, highlights
     * it and widens the margin to 36dp. While the countdown runs, tapping the label cannot request
     * another code until it is reset.
     */
    public void changeNoteVerifyState(String content){
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) tvVerifyNote.getLayoutParams();
        if(getString(R.string.login_note_verify).equals(content)){
            if(mNoteTimer!=null){
                mNoteTimer.cancel();
            }
            tvVerifyNote.setTextColor(getResources().getColor(R.color.color_666666));
            layoutParams.rightMargin = (int) UnitUtil.dp2px(13);
        }else{
            tvVerifyNote.setTextColor(getResources().getColor(R.color.color_FB4B09));
            layoutParams.rightMargin = (int) UnitUtil.dp2px(36);
        }
        tvVerifyNote.setLayoutParams(layoutParams);
        tvVerifyNote.setText(content);
        tvVerifyNote.setEnabled(getString(R.string.login_note_verify).equals(content));
    }

    public void startNoteVerifyChange(){
        if(mNoteTimer == null){
            mNoteTimer = new TimerHelp(1000,0);
        }
        mNoteTimer.execute(count->{
            // Counts down from 60 using the tick count passed by the timer: count 0 shows 60,
            // count 60 shows 0, and count 61 gives -1, which sets the default label and, through
            // changeNoteVerifyState, cancels the timer.
            int time = 60 - count;
            changeNoteVerifyState(time >=0 ? String.format(getString(R.string.login_note_verify_count_down), time) : getString(R.string.login_note_verify));
        });
        // Shows 60 and disables the label at once, before the first tick arrives.
        changeNoteVerifyState(String.format(getString(R.string.login_note_verify_count_down),60));
    }

    /**
     * 请求权限
     * @param permissions
     * @param requestCode 权限请求码
     */
    private void requestPermission(String[] permissions, final int requestCode) {
        // If the check succeeds, code 100 goes straight to userLogin; if it fails, the system
        // permission dialog opens and login resumes in onRequestPermissionsResult.
        PermissionUtil.checkPermission(permissions, new PermissionUtil.ICheckPermissionCallBack() {
            @Override
            public void onSuccess() {
                switch (requestCode) {
                    case 100:
                        if(etPhone!=null&&etVerify!=null){
                            userLogin(etPhone.getText().toString(),etVerify.getText().toString());
                        }
                        break;
                }
            }

            @Override
            public void onFailed() {
                ActivityCompat.requestPermissions(LoginActivity.this, permissions, requestCode);
            }
        });
    }

    /**
     * 权限请求结束后继续登录
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Login continues once the permission dialog returns. grantResults is not read, so the
        // same validation and request run whichever permissions were granted.
        switch (requestCode) {
            case 100:
                userLogin(etPhone.getText().toString(),etVerify.getText().toString());

                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // The code request is handled first and returns, so the login and voice branches below are
        // not evaluated for this view.
        if(v.getId()== R.id.tv_login_verify_note){
            if(etPhone!=null){
                noteVerify(etPhone.getText().toString(),false);
            }
            return;
        }
        if(v.getId()==R.id.tv_login_login){
            requestPermission(permissions,100);
        }else if(v.getId()==R.id.tv_login_no_verify){
            // An existing dialog under the shared tag is dismissed only if it is a VoiceDialog, so
            // repeated taps do not stack voice dialogs.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
            if(fragment instanceof VoiceDialog){
                ((VoiceDialog)fragment).dismiss();
            }
            new VoiceDialog()
                    .init(getString(R.string.dialog_title_voice_verify))
                    .setTouchCancelable(true)
                    .setContent(getString(R.string.dialog_voice_verify_content))
                    .setLeftBtnClickListener(() -> {

                    })
                    .setRightBtnClickListener(() -> {
                        // Reads the phone field when the right button is pressed, not when the
                        // dialog opened, so edits made in between are used.
                        noteVerify(etPhone.getText().toString(),true);
                    })
                    .show(getSupportFragmentManager(),TAG);
        }
    }

    /**
     * Both checks stop early with a toast: an empty number shows the empty hint, and a number
     * rejected by FormatUtil.checkPhoneNum shows the format hint; in either case no countdown
     * starts and no request is sent.
     */
    private void noteVerify(String phoneNum,boolean isVoice){
        if(TextUtils.isEmpty(phoneNum)){
            ToastHelp.showShort(R.string.login_phone_null_hint);
            return;
        }
        if(!FormatUtil.checkPhoneNum(phoneNum)){
            ToastHelp.showShort(R.string.login_phone_error_hint);
            return;
        }
        // Only SMS requests start the countdown, and it starts before the network call so the
        // label is disabled at once; a voice request leaves the label as it is.
        if(!isVoice){
            //开始计时
            startNoteVerifyChange();
        }
        // isVoice is sent as "1" for a voice call and "0" for SMS.
        Request.getRequestModel().loginNoteVerify(phoneNum, isVoice ? "1" : "0",1, new ICallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if(response.getCode()== ResponseCode.SUCCESS){
                    if(isVoice){
                        ToastHelp.showShort(R.string.login_voice_verify_success_hint);
                    }else{
                        ToastHelp.showShort(R.string.login_note_verify_success_hint);
                    }
                }else{
                    // A response with a non-success code shows the server message and, for SMS
                    // only, resets the label so the user can ask again; onFailure resets the label
                    // in both modes.
                    ToastHelp.showShort(response.getMessage());
                    if(!isVoice){
                        changeNoteVerifyState(getString(R.string.login_note_verify));
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                changeNoteVerifyState(getString(R.string.login_note_verify));
                ToastHelp.showShort(e);
            }
        });
    }

    private void userLogin(String phoneNum,String verifyCode){
        if(TextUtils.isEmpty(phoneNum)){
            ToastHelp.showShort(R.string.login_phone_null_hint);
            return;
        }
        if(TextUtils.isEmpty(verifyCode)){
            ToastHelp.showShort(R.string.login_verification_null_hint);
            return;
        }
        // A code shorter than four characters, for example "123", is rejected here without a
        // request.
        if(verifyCode.length()<4){
            ToastHelp.showShort(R.string.login_verification_error_hint);
            return;
        }
        // The button is disabled and a loading indicator shown while the request runs. Every
        // failure path below enables the button again; success leaves it disabled because the
        // activity finishes.
        changeLoginBtnState(false);
        showLoading(false);
        Request.getRequestModel().login(phoneNum, verifyCode, new ICallBack<BaseResponse<LoginInfoBean>>() {
            @Override
            public void onSuccess(BaseResponse<LoginInfoBean> response) {
                LoginActivity.this.dismissLoading();
                LoginInfoBean data = response.getData();
                // A success code with null data is treated as a failure, so no partial user is
                // saved.
                if(response.getCode()==ResponseCode.SUCCESS && data!=null){
                    // The cached user combines the phone number typed here with the token, id and
                    // name from the response.
                    UserCache.UserInfo userInfo = new UserCache.Builder()
                            .setPhone(phoneNum)
                            .setToken(data.getToken())
                            .setUserId(data.getUserId())
                            .setUserName(data.getUserName())
                            .build();
                    UserCache.getInstance().saveUser(userInfo);
                    LoginActivity.this.jump2Main();
                }else{
                    changeLoginBtnState(true);
                    ToastHelp.showShort(response.getMessage());
                }
            }

            @Override
            public void onFailure(String e) {
                LoginActivity.this.dismissLoading();
                ToastHelp.showShort(e);
                changeLoginBtnState(true);
            }
        });

    }

    private void jump2Main(){
        MainActivity.startActivity(this);
        // finish removes the login screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * Builds the agreement text with two clickable ranges and shows it in a dialog that outside
     * touches cannot dismiss; nothing is shown when isAgree is true.
     */
    public void judgeArgeementDialog(boolean isAgree) {
        if (!isAgree) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            String str = getString(R.string.splash_dialog_tip);
            spannableStringBuilder.append(str);
            //设置协议文字可点击
            int AagreementIndex = str.indexOf("《");

            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    JumpUtil.jumpWebView(LoginActivity.this, "https://www.course-app.example/mobile/agreement/user", getString(R.string.about_activity_agreement));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_FB4B09)); //设置文字颜色
                    ds.setUnderlineText(false);//去掉下划线

                }
            }, AagreementIndex, AagreementIndex + 9, 0);


            // The second span covers the six characters starting at the last "《" and opens the
            // privacy page; both spans use the highlight colour without underline.
            int privateCyIndex = str.lastIndexOf("《");
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    JumpUtil.jumpWebView(LoginActivity.this, "https://www.course-app.example/mobile/agreement/private", getString(R.string.about_activity_agreement));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_FB4B09)); //设置文字颜色
                    ds.setUnderlineText(false);//去掉下划线

                }

            }, privateCyIndex, privateCyIndex + 6, 0);
            // A previous AgreementDialog under the shared tag is dismissed so only one copy is
            // shown.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
            if (fragment instanceof AgreementDialog) {
                ((AgreementDialog) fragment).dismiss();
            }
            new AgreementDialog()
                    .init(getString(R.string.dialog_title))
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
