/*
 * Lets a logged-in user bind a new phone number: enter the number, request an SMS or voice code,
 * type the code and confirm. The confirm button is enabled only while both fields hold text.
 * Confirming sends the "checkCode" launch extra, the number and the code to changePhone. On
 * success the number is saved in UserCache, a "changePhoneSuccess" BaseEvent is posted on EventBus
 * and the screen closes. mNoteTimer drives the SMS countdown shown on the code button and is
 * cancelled in destroy.
 */
package com.renvelio.mfb.course.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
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
import com.renvelio.mfb.course.widget.dialog.VoiceDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改手机号界面
 */
public class ChangePhoneNumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment tag used to find and replace the voice-code dialog.
     */
    private static final String TAG = "ChangePhoneNumActivity";

    private TextView titleTv;

    private EditText phoneEt;
    private EditText verifyET;
    private TextView verifyTv;

    private TextView confirmTv;

    private TextView noVerifyTv;

    /**
     * 获取短信验证码倒计时。
     */
    private TimerHelp mNoteTimer;
    /**
     * Read from the launch intent in initData and passed to changePhone unchanged; it stays null
     * when the extra is missing.
     */
    private String checkCode;

    public static void startActivity(Context context, String checkCode){
        Intent intent = new Intent(context, ChangePhoneNumActivity.class);
        intent.putExtra("checkCode", checkCode);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone_num;
    }

    @Override
    protected void onCreate() {
        // Order matters here. initView must run first because the listeners attach to the fields
        // it looks up, and initData sets checkCode before any confirm can use it.
        initView();
        initData();
        initEditKeyListener();
        initEditChangeListener();
    }

    private void initView() {
        //返回
        findViewById(R.id.back).setOnClickListener(v -> finish());
        //标题
        titleTv = findViewById(R.id.title);
        titleTv.setText(R.string.app_name);

        phoneEt = findViewById(R.id.et_change_phone_phone);
        verifyET = findViewById(R.id.et_change_phone_verify);

        verifyTv = findViewById(R.id.tv_change_phone_verify_note);
        verifyTv.setOnClickListener(this);

        confirmTv = findViewById(R.id.tv_change_phone_confirm);
        confirmTv.setOnClickListener(this);

        noVerifyTv = findViewById(R.id.tv_change_phone_no_verify);
        noVerifyTv.setOnClickListener(this);

        //初始化确认按钮
        changeConfirmBtnState(false);
    }

    private void initData(){
        if (getIntent() != null){
            checkCode = getIntent().getStringExtra("checkCode");
        }
    }

    private void initEditKeyListener(){
        verifyET.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down half of Enter triggers a confirm, so one press submits once.
            // Returning false lets the EditText still handle the key. This path runs even while
            // the confirm button is disabled.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                confirmNewPhone(checkCode, phoneEt.getText().toString(), verifyET.getText().toString());
            }
            return false;
        });
    }

    private void initEditChangeListener(){
        phoneEt.addTextChangedListener(new MyTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks its own new text plus the other field, so the button turns
                // on only when both are non-empty. For example, a typed number with an empty code
                // leaves it disabled.
                changeConfirmBtnState(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(verifyET.getText().toString()));
            }
        });

        verifyET.addTextChangedListener(new MyTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                changeConfirmBtnState(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneEt.getText().toString()));
            }
        });
    }

    /**
     * 更改确认按钮状态
     * @param flag  true：可点击
     */
    private void changeConfirmBtnState(boolean flag){
        confirmTv.setEnabled(flag);
        // The disabled state is shown at 60% opacity rather than by hiding the button.
        confirmTv.setAlpha(flag ? 1f : 0.6f);
    }

    /**
     * 确定修改新手机号
     * @param checkCode
     * @param phoneNum
     * @param verify
     */
    private void confirmNewPhone(String checkCode, String phoneNum, String verify){
        // These checks matter because the Enter key reaches this method even when the confirm
        // button is disabled.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastHelp.showShort(R.string.login_phone_null_hint);
            return;
        }

        if (TextUtils.isEmpty(verify)) {
            ToastHelp.showShort(R.string.login_verification_null_hint);
            return;
        }

        // Only a minimum length is checked: "123" is rejected, while "1234" or any longer code is
        // sent as typed.
        if (verify.length() < 4) {
            ToastHelp.showShort(R.string.login_verification_error_hint);
            return;
        }

        // Disabling the button before the request keeps repeated taps from sending duplicate
        // changePhone calls. Every non-success path below re-enables it.
        changeConfirmBtnState(false);
        showLoading(false);
        Request.getRequestModel().changePhone(checkCode, phoneNum, verify, new ICallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseBean) {
                dismissLoading();
                if (baseBean.getCode() == ResponseCode.SUCCESS){
                    //修改成功
                    UserCache.getInstance().savePhone(phoneNum);

                    // The cache was updated just above, before this event is posted, so a
                    // subscriber that rereads UserCache on the event sees the new number.
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setFlag("changePhoneSuccess");
                    EventBus.getDefault().post(baseEvent);

                    ToastHelp.showShort(R.string.setting_success);
                    finish();
                }else {
                    // A non-success code keeps the screen open, re-enables the button and shows
                    // the server's message.
                    changeConfirmBtnState(true);
                    ToastHelp.showShort(baseBean.getMessage());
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

    @Override
    protected void destroy() {
        // Stops any running countdown along with the activity; the null check covers screens where
        // no code was ever requested.
        if (mNoteTimer != null) {
            mNoteTimer.cancel();
            mNoteTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Both code paths pass apptype 2 to noteVerify; the voice path first goes through a
        // confirmation dialog.
        if (v.getId() == R.id.tv_change_phone_verify_note){
            //获取验证码
            noteVerify(phoneEt.getText().toString(), false, 2);
        }else if (v.getId() == R.id.tv_change_phone_confirm){
            //确定
            confirmNewPhone(checkCode, phoneEt.getText().toString(), verifyET.getText().toString());
        }else if (v.getId() == R.id.tv_change_phone_no_verify){
            //语音验证码
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
            // A dialog still attached under TAG is dismissed first, so repeated taps leave a
            // single voice dialog on screen.
            if (fragment instanceof VoiceDialog){
                ((VoiceDialog) fragment).dismiss();
            }
            new VoiceDialog().init(getString(R.string.dialog_title_voice_verify))
                    .setTouchCancelable(true)
                    .setContent(getString(R.string.dialog_voice_verify_content))
                    .setLeftBtnClickListener(() -> {})
                    .setRightBtnClickListener(() -> {
                        // Voice requests skip the countdown, so the SMS button stays as it was.
                        noteVerify(phoneEt.getText().toString(), true, 2);
                    })
                    .show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * 获取验证码
     * @param phoneNum
     * @param isVoice   是否是语音验证码
     * @param apptype
     */
    private void noteVerify(String phoneNum, boolean isVoice, int apptype){
        // Invalid input returns before any request is made and before the countdown starts.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastHelp.showShort(R.string.login_phone_null_hint);
            return;
        }

        if (!FormatUtil.checkPhoneNum(phoneNum)) {
            ToastHelp.showShort(R.string.login_phone_error_hint);
            return;
        }

        // The countdown starts before the server answers, which disables the SMS button at once. A
        // failure or a non-success reply restores it through changeNoteVerifyState.
        if (!isVoice) {
            startNoteVerifyChange();
        }
        // isVoice is sent as the string "1" for voice and "0" for SMS.
        Request.getRequestModel().loginNoteVerify(phoneNum, isVoice ? "1" : "0", apptype,new ICallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseBean) {
                if (baseBean.getCode() == ResponseCode.SUCCESS){
                    if (isVoice){
                        ToastHelp.showShort(R.string.login_voice_verify_success_hint);
                    }else {
                        ToastHelp.showShort(R.string.login_note_verify_success_hint);
                    }
                }else {
                    ToastHelp.showShort(baseBean.getMessage());
                    // For voice requests the SMS button was never changed, so only SMS requests
                    // reset it here.
                    if (!isVoice){
                        changeNoteVerifyState(getString(R.string.login_note_verify));
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // This resets the button for voice requests too. Because the default label is
                // passed, changeNoteVerifyState also cancels the timer.
                changeNoteVerifyState(getString(R.string.login_note_verify));
                ToastHelp.showShort(errorMsg);
            }
        });
    }

    private void startNoteVerifyChange() {
        // The timer is created once and reused by later requests.
        if (mNoteTimer == null) {
            mNoteTimer = new TimerHelp(1000L, 0);
        }

        mNoteTimer.execute(second -> {
            // The label shows 60 minus the second passed by the timer. A second of 15 gives 45; a
            // second of 61 gives -1, which switches back to the default label.
            int statisTime = 60 - second;

            String verifyStr ;
            if (statisTime >= 0) {
                verifyStr = String.format(getString(R.string.login_note_verify_count_down), statisTime);
            } else {
                verifyStr = getString(R.string.login_note_verify);
            }
            // Passing the default label ends the countdown, because changeNoteVerifyState cancels
            // the timer when it sees that text.
            changeNoteVerifyState(verifyStr);
        });
    }

    /**
     * 更改获取验证码的状态
     *
     * @param verifyStr
     */
    private void changeNoteVerifyState(String verifyStr) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) verifyTv.getLayoutParams();
        // The mode is chosen by comparing against the default label text. That text means idle:
        // the timer is cancelled, color_666666 and a 13dp right margin are used, and the button is
        // enabled. Any other text is a countdown shown in color_FB4B09 with a 36dp margin and a
        // disabled button.
        if (getString(R.string.login_note_verify).equals(verifyStr)) {
            if (mNoteTimer != null) {
                mNoteTimer.cancel();
            }
            verifyTv.setTextColor(getResources().getColor(R.color.color_666666));
            layoutParams.rightMargin = (int) UnitUtil.dp2px(13);
        } else {
            verifyTv.setTextColor(getResources().getColor(R.color.color_FB4B09));
            layoutParams.rightMargin = (int) UnitUtil.dp2px(36);
        }
        // The changed params must be set back on the view for the new margin to be laid out.
        verifyTv.setLayoutParams(layoutParams);
        verifyTv.setText(verifyStr);
        verifyTv.setEnabled(getString(R.string.login_note_verify).equals(verifyStr));
    }
}
