/*
 * Sends a verification code to the phone number from the intent as soon as the screen opens, then
 * acts when every box of the CodeEditView is filled. The "type" extra chooses the path: 1 logs in
 * with the code, saves the user to UserCache, checks permissions and opens MainActivity, and 2
 * checks the code and passes the code from the response to ChangePhoneNumActivity. The bottom
 * button re-sends the code and shows a 60-step countdown driven by TimerHelp, which destroy
 * releases.
 */
package com.renvelio.mfb.course.ui.activity.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.bean.LoginInfoBean;
import com.renvelio.mfb.course.bean.VerifyBean;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.utils.PermissionUtil;
import com.renvelio.mfb.course.utils.help.TimerHelp;
import com.renvelio.mfb.course.widget.CodeEditView;

public class VerificationCodeActivity extends BaseActivity {
    private TextView titleTv;
    private TextView phoneTv;
    private CodeEditView codeEditView;
    private TextView btn;
    private String phoneNum;
    /**
     * Defaults to -1 when the extra is missing; with any type other than 1 or 2, a filled code box
     * does nothing.
     */
    private int type;
    /**
     * Created on the first countdown and reused; destroy releases it and sets it to null.
     */
    private TimerHelp mNoteTimer;

    public static void startActiviy(Context context, String phoneNum, int type) {
        Intent intent = new Intent(context, VerificationCodeActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate() {
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(view -> finish());
        titleTv = findViewById(R.id.title);
        titleTv.setText(R.string.app_name);
        phoneTv = findViewById(R.id.tv_verify_activity_phone);
        codeEditView = findViewById(R.id.cev_verify_activity);
        codeEditView.setOnInputEndCallBack(new CodeEditView.inputEndListener() {
            @Override
            public void input(String s) {
            }

            @Override
            public void afterTextChanged(String content) {
                // The code is submitted only when its length equals the number of boxes, so
                // partial input sends nothing.
                if (content.length() == codeEditView.getEditViewNum()) {
                    if (type == 2) {
                        checkVerify(phoneNum, content, type);
                    } else if (type == 1) {
                        login(phoneNum, content);
                    }
                }
            }
        });
        btn = findViewById(R.id.tv_verify_activity_btn);
        btn.setOnClickListener(view -> {
            // Re-sends with the same type the screen was opened with.
            noteVerify(phoneNum, type);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_code;
    }

    private void initData() {
        if (getIntent() != null) {
            phoneNum = getIntent().getStringExtra("phoneNum");
            type = getIntent().getIntExtra("type", -1);
        }
        // Sends automatically on open; a null or empty phone only shows a toast and starts no
        // countdown.
        noteVerify(phoneNum, type);
    }

    /**
     * 开始计时
     */
    private void startNoteVerifyChange() {
        if (mNoteTimer == null) {
            mNoteTimer = new TimerHelp(1000, 0);
        }
        mNoteTimer.execute(second -> {
            int noteTime = 60 - second;
            // Ticks use the re-send string, while the first label set below uses
            // login_note_verify_count_down. The idle label comes after second 60, when the count
            // goes negative.
            String countDownTime = noteTime >= 0 ? String.format(getString(R.string.verify_activity_verify_again), (60 - second)) : getString(R.string.login_note_verify);
            changeNoteVerifyState(countDownTime);
        });
        changeNoteVerifyState(String.format(getString(R.string.login_note_verify_count_down), (60)));
    }

    /**
     * 改变验证按钮状态
     */
    private void changeNoteVerifyState(String content) {
        // The timer is gone when a failed request answers after destroy.
        if (getString(R.string.login_note_verify).equals(content) && mNoteTimer != null) {
            mNoteTimer.cancel();
        }
        btn.setText(content);
        // The button is enabled only when it shows the idle label; every countdown label disables
        // it.
        changeConfirmBtnState(getString(R.string.login_note_verify).equals(content));
    }

    private void changeConfirmBtnState(boolean enable) {
        btn.setEnabled(enable);
        btn.setAlpha(enable ? 1.0f : 0.6f);
    }

    /**
     * Only emptiness is checked here. VerificationCodeLoginActivity checks the format before
     * opening this screen.
     */
    private void noteVerify(String phone, int type) {
        if (TextUtils.isEmpty(phone)) {
            ToastHelp.showShort(R.string.login_phone_null_hint);
            return;
        }
        showLoading(true);
        // The countdown starts before the answer. A server rejection only shows its message and
        // leaves the count running, while a transport failure resets the button to idle.
        startNoteVerifyChange();
        Request.getRequestModel().loginNoteVerify(phone, "0", type, new ICallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse responese) {
                dismissLoading();
                if (responese.getCode() == ResponseCode.SUCCESS) {
                    // The number is shown on screen only after the server accepts the send.
                    phoneTv.setText(String.format(getString(R.string.verify_activity_phone), phone));
                } else {
                    ToastHelp.showShort(responese.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                changeNoteVerifyState(getString(R.string.login_note_verify));
                ToastHelp.showShort(errorMsg);
            }
        });
    }

    private void checkVerify(String phoneNum, String verifyCode, int type) {
        showLoading(false);
        Request.getRequestModel().checkVerify(phoneNum, verifyCode, type, new ICallBack<BaseResponse<VerifyBean>>() {
            @Override
            public void onSuccess(BaseResponse<VerifyBean> responese) {
                dismissLoading();
                if (responese.getCode() == ResponseCode.SUCCESS && responese.getData() != null) {
                    if (type == 2) {
                        ChangePhoneNumActivity.startActivity(VerificationCodeActivity.this, responese.getData().getCode());
                        finish();
                    }
                } else {
                    ToastHelp.showShort(responese.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                ToastHelp.showShort(errorMsg);
            }
        });
    }

    /**
     * Checked after a successful login, before MainActivity opens.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * If every permission is already granted, request code 100 goes straight to MainActivity;
     * otherwise the system dialog is shown and onRequestPermissionsResult continues from there.
     */
    private void requestPermission(String[] permissions, int requestCode) {
        PermissionUtil.checkPermission(permissions, new PermissionUtil.ICheckPermissionCallBack() {
            @Override
            public void onSuccess() {
                if (requestCode == 100) {
                    jump2Main();
                }
            }

            @Override
            public void onFailed() {
                ActivityCompat.requestPermissions(VerificationCodeActivity.this, permissions, requestCode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Goes to MainActivity whatever the grant results are, so a denial still finishes the
        // login.
        if (requestCode == 100) {
            jump2Main();
        }
    }

    private void login(String phone, String code) {
        showLoading(false);
        Request.getRequestModel().login(phone, code, new ICallBack<BaseResponse<LoginInfoBean>>() {
            @Override
            public void onSuccess(BaseResponse<LoginInfoBean> responese) {
                dismissLoading();
                LoginInfoBean data = responese.getData();
                if (responese.getCode() == ResponseCode.SUCCESS && data != null) {
                    // The user is saved before the permission step, so the session is stored even
                    // if the user leaves during the dialog.
                    UserCache.UserInfo user = new UserCache.Builder().setPhone(phone).setToken(data.getToken()).setUserId(data.getUserId()).setUserName(data.getUserName()).build();
                    UserCache.getInstance().saveUser(user);
                    requestPermission(permissions, 100);
                } else {
                    ToastHelp.showShort(responese.getMessage());
                    // This enables the re-send button even while the countdown runs; the next
                    // tick's label disables it again.
                    changeConfirmBtnState(true);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                ToastHelp.showShort(errorMsg);
            }
        });
    }

    @Override
    protected void destroy() {
        if (mNoteTimer != null) {
            mNoteTimer.destroy();
            mNoteTimer = null;
        }
    }

    private void jump2Main() {
        // Finishing here removes the code screen from the back stack after login.
        MainActivity.startActivity(this);
        finish();
    }
}
