/*
 * Shows a safety notice before the phone number is changed. Tapping the step text opens
 * VerificationCodeActivity with the number from UserCache and the value 2, then closes this screen
 * so Back does not return to it.
 */
package com.renvelio.mfb.course.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.cache.UserCache;

/**
 * 我的-修改手机号-安全提醒界面
 */
public class ChangePhoneNumRemindActivity extends BaseActivity {

    private TextView titleTv;

    private TextView stepTv;

    private String phoneNum;

    public static void startAvtivity(Context context){
        Intent intent = new Intent(context, ChangePhoneNumRemindActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone_num_remin;
    }

    @Override
    protected void onCreate() {
        initView();
        initData();
    }

    private void initView() {
        //返回
        findViewById(R.id.back).setOnClickListener(v -> finish());
        //标题
        titleTv = findViewById(R.id.title);
        titleTv.setText(R.string.remind_activity_title);

        //第一步换绑-输入验证码
        stepTv = findViewById(R.id.tv_remind_activity);
        stepTv.setOnClickListener(v -> {
            // phoneNum is filled in initData, which runs after initView. The listener reads it
            // only on tap, by which time it is already set.
            VerificationCodeActivity.startActiviy(this, phoneNum, 2);
            finish();
        });
    }

    private void initData(){
        phoneNum = UserCache.getInstance().getPhone();
    }

    @Override
    protected void destroy() {

    }
}
