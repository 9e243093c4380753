/*
 * Changes the account password in two server steps: a verification code is requested for the phone
 * number, then the typed code is checked and the code the server returns is sent with the new
 * password. The "type" extra only picks which header layout and title are shown; both types run
 * the same requests. A TimerHelp drives a 60-step countdown on the code button, and
 * changeNoteVerifyState puts it back to idle when the count ends or the request fails. The confirm
 * button is enabled only while all four fields have text, and it stays disabled while the two
 * chained requests run.
 */
package com.renvelio.mfb.course.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.bean.VerifyBean;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.FormatUtil;
import com.renvelio.mfb.course.utils.UnitUtil;
import com.renvelio.mfb.course.utils.help.TimerHelp;
import com.renvelio.mfb.course.widget.MyTextWatcher;

public class SettingPassworkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for the "type" extra; any value other than TYPE_FORGET_PWD shows the setting layout
     * and title.
     */
    public static final int TYPE_FORGET_PWD = 0;
    public static final int TYPE_SETTING_PWD = 1;
    private LinearLayout forgetPwdLl;
    private LinearLayout settingPwdLl;
    private TextView titleTv;
    private EditText phoneEt, verifyEt;
    private TextView verifyTv;
    private EditText pwdEt, pwdAgainEt;
    private TextView confirmTv;
    /**
     * Created on the first countdown and reused after that; destroy releases it and sets it to
     * null.
     */
    private TimerHelp mNoteTimer;
    private int type;

    /**
     * The type is passed as an int extra; initData reads it back and falls back to
     * TYPE_FORGET_PWD.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, SettingPassworkActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate() {
        // initView must run first because initData uses the views it finds, and the watchers are
        // attached only after the cached phone number is filled in.
        initView();
        initData();
        initEditChangeListener();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        forgetPwdLl = findViewById(R.id.ll_setting_pwd_forget_pwd);
        settingPwdLl = findViewById(R.id.ll_setting_pwd_forget_setting);
        titleTv = findViewById(R.id.title);
        phoneEt = findViewById(R.id.et_retrieve_activity_phone);
        // This runs before any watcher is attached, so prefilling the phone does not re-evaluate
        // the confirm button; it stays disabled until another field is edited.
        phoneEt.setText(UserCache.getInstance().getPhone());
        verifyEt = findViewById(R.id.et_retrieve_activity_verify);
        verifyTv = findViewById(R.id.tv_retrieve_activity_verify_note);
        verifyTv.setOnClickListener(this);
        pwdEt = findViewById(R.id.et_retrieve_activity_pwd);
        pwdAgainEt = findViewById(R.id.et_retrieve_activity_confirm_pwd);
        confirmTv = findViewById(R.id.tv_retrieve_activity_confirm);
        confirmTv.setOnClickListener(this);
        changeConfirmBtnState(false);
    }

    private void initData() {
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", TYPE_FORGET_PWD);
        }
        // Only the matching layout is made visible; the other keeps whatever visibility the layout
        // file gives it.
        if (type == TYPE_FORGET_PWD) {
            forgetPwdLl.setVisibility(View.VISIBLE);
            titleTv.setText(R.string.setting_pwd_activity_forget_title);
        } else {
            settingPwdLl.setVisibility(View.VISIBLE);
            titleTv.setText(R.string.setting_pwd_activity_title);
        }
    }

    private void initEditChangeListener() {
         // Each of the four watchers checks its own new text plus the other three fields, so the
         // button turns on only when the last empty field gets a character and turns off as soon
         // as any field is emptied.
         phoneEt.addTextChangedListener(new MyTextWatcher() {
             @Override
             public void afterTextChanged(Editable s) {
                 changeConfirmBtnState(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(verifyEt.getText().toString()) && !TextUtils.isEmpty(pwdEt.getText().toString()) && !TextUtils.isEmpty(pwdAgainEt.getText().toString()));
             }
         });
        verifyEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                changeConfirmBtnState(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneEt.getText().toString()) && !TextUtils.isEmpty(pwdEt.getText().toString()) && !TextUtils.isEmpty(pwdAgainEt.getText().toString()));
            }
        });
        pwdAgainEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                changeConfirmBtnState(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneEt.getText().toString()) && !TextUtils.isEmpty(pwdEt.getText().toString()) && !TextUtils.isEmpty(verifyEt.getText().toString()));
            }
        });
        pwdEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                changeConfirmBtnState(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneEt.getText().toString()) && !TextUtils.isEmpty(verifyEt.getText().toString()) && !TextUtils.isEmpty(pwdAgainEt.getText().toString()));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_passwork;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_retrieve_activity_verify_note) {
            noteVerify(phoneEt.getText().toString());
        } else if (v.getId() == R.id.tv_retrieve_activity_confirm) {
            checkVerify(phoneEt.getText().toString(), verifyEt.getText().toString(), pwdEt.getText().toString(), pwdAgainEt.getText().toString());
        }
    }

    /**
     * The number is checked locally first: empty, then format. The countdown starts before the
     * request so the button is disabled at once; a rejected or failed request sets the idle label,
     * which cancels the timer and re-enables the button.
     */
    private void noteVerify(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            ToastHelp.showShort(R.string.login_phone_null_hint);
            return;
        }
        if (!FormatUtil.checkPhoneNum(phoneNum)) {
            ToastHelp.showShort(R.string.login_phone_error_hint);
            return;
        }
        startNoteVerifyChange();
        // The same 3 is passed to checkVerify below, so both requests for this screen use one
        // value.
        Request.getRequestModel().loginNoteVerify(phoneNum, "0", 3, new ICallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse responese) {
                // On success only a toast is shown; the countdown keeps running and re-enables the
                // button when it reaches the end.
                if (responese.getCode() == ResponseCode.SUCCESS) {
                    ToastHelp.showShort(R.string.login_note_verify_success_hint);
                } else {
                    ToastHelp.showShort(responese.getMessage());
                    changeNoteVerifyState(getString(R.string.login_note_verify));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                changeNoteVerifyState(getString(R.string.login_note_verify));
                ToastHelp.showShort(errorMsg);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with its toast. For example, code "123"
     * fails the length check, and two different passwords report a mismatch before their format is
     * looked at.
     */
    private void checkVerify(String phoneNum, String verify, String pwd, String pwdAgain) {
        if (TextUtils.isEmpty(phoneNum)) {
            ToastHelp.showShort(R.string.login_phone_null_hint);
            return;
        }
        if (!FormatUtil.checkPhoneNum(phoneNum)) {
            ToastHelp.showShort(R.string.login_phone_error_hint);
            return;
        }
        if (TextUtils.isEmpty(verify)) {
            ToastHelp.showShort(R.string.login_verification_null_hint);
            return;
        }
        if (verify.length() < 4) {
            ToastHelp.showShort(R.string.login_verification_error_hint);
            return;
        }
        if (!pwd.equals(pwdAgain)) {
            ToastHelp.showShort(R.string.setting_pwd_activity_pwd_different);
            return;
        }
        // Accepts 8 to 20 characters with no space; "abc12345" (8) passes, a 7-character or
        // 21-character password fails, and so does "abcd 1234".
        if (pwd.length() < 8 || pwd.length() > 20 || pwd.contains(" ")) {
            ToastHelp.showShort(R.string.setting_pwd_activity_pwd_format_error);
            return;
        }
        // The button is disabled and loading is shown before the request, so a second tap cannot
        // send it again; every failure path below turns the button back on.
        changeConfirmBtnState(false);
        showLoading(true);
        Request.getRequestModel().checkVerify(phoneNum, verify, 3, new ICallBack<BaseResponse<VerifyBean>>() {
            @Override
            public void onSuccess(BaseResponse<VerifyBean> responese) {
                if (responese.getCode() == ResponseCode.SUCCESS && responese.getData() != null) {
                    // The loading indicator is left up here; confirm's callbacks are the ones that
                    // dismiss it once the password change answers.
                    confirm(phoneNum, responese.getData().getCode(), pwd);
                } else {
                    dismissLoading();
                    changeConfirmBtnState(true);
                    ToastHelp.showShort(responese.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                changeConfirmBtnState(true);
                ToastHelp.showShort(errorMsg);
            }
        });
    }

    /**
     * Second step, called only after checkVerify succeeds; code is the value from the verify
     * response, not what the user typed.
     */
    private void confirm(String phoneNum, String code, String pwd) {
        Request.getRequestModel().changePwd(code, phoneNum, pwd, new ICallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse responese) {
                dismissLoading();
                if (responese.getCode() == ResponseCode.SUCCESS) {
                    ToastHelp.showShort(R.string.setting_success);
                    // On success the screen closes with the confirm button still disabled; only
                    // the rejection and failure paths re-enable it.
                    finish();
                } else {
                    changeConfirmBtnState(true);
                    ToastHelp.showShort(responese.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                changeConfirmBtnState(true);
                ToastHelp.showShort(errorMsg);
            }
        });
    }

    /**
     * A disabled button is drawn at 60% opacity.
     */
    public void changeConfirmBtnState(boolean enable) {
        confirmTv.setEnabled(enable);
        confirmTv.setAlpha(enable ? 1.0f : 0.6f);
    }

    @Override
    protected void destroy() {
        // The null check covers a screen closed before any code was requested, because the timer
        // is only created by startNoteVerifyChange.
        if (mNoteTimer != null) {
            mNoteTimer.destroy();
            mNoteTimer = null;
        }
    }

    /**
     * The idle label acts as the state flag. With that text, the timer is cancelled, the button
     * turns grey with a 13dp margin and is enabled. Any other text means counting, shown orange
     * with a 36dp margin and disabled. The cancel is skipped once destroy has released the timer,
     * when an answer comes after the screen closed.
     */
    public void changeNoteVerifyState(String content) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) verifyTv.getLayoutParams();
        if (getString(R.string.login_note_verify).equals(content)) {
            if (mNoteTimer != null) {
                mNoteTimer.cancel();
            }
            verifyTv.setTextColor(getResources().getColor(R.color.color_999999));
            layoutParams.rightMargin = (int) UnitUtil.dp2px(13);
        } else {
            verifyTv.setTextColor(getResources().getColor(R.color.color_FB4B09));
            layoutParams.rightMargin = (int) UnitUtil.dp2px(36);
        }
        verifyTv.setLayoutParams(layoutParams);
        verifyTv.setText(content);
        verifyTv.setEnabled(getString(R.string.login_note_verify).equals(content));
    }

    /**
     * Each tick gets an elapsed count and shows 60 minus it. With second 1 the label reads 59,
     * with 60 it reads 0, and with 61 the value is negative, so the idle label is set and the
     * timer is cancelled.
     */
    public void startNoteVerifyChange() {
        if (mNoteTimer == null) {
            mNoteTimer = new TimerHelp(1000, 0);
        }
        mNoteTimer.execute(second -> {
            int noteTime = 60 - second;
            String countDownTime = noteTime >= 0 ? String.format(getString(R.string.login_note_verify_count_down), (60 - second)) : getString(R.string.login_note_verify);
            changeNoteVerifyState(countDownTime);
        });
        // Setting the 60 label right away disables the button before the first tick arrives.
        changeNoteVerifyState(String.format(getString(R.string.login_note_verify_count_down), (60)));
    }
}
