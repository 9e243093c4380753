/*
 * Shows the account security screen. It displays the cached phone number, and a tap opens either
 * the phone-change reminder or the password-setting screen. The activity is subscribed to the
 * default EventBus from onCreate until destroy. While it is alive, a "changePhoneSuccess" event
 * makes it reread the phone number from UserCache and refresh the label.
 */
package com.renvelio.mfb.course.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.cache.UserCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号安全设置界面
 */
public class AccountSecurityActivity extends BaseActivity {

    private TextView titleView;

    private RelativeLayout phoneRl;
    private TextView phoneView;

    private RelativeLayout pwdRl;

    public static void startActivity(Context context){
        Intent intent = new Intent(context, AccountSecurityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_security;
    }

    @Override
    protected void onCreate() {
        // The isRegistered check keeps the activity from registering twice, which EventBus rejects
        // for an object that is already registered.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initView();
    }

    private void initView() {
        //返回
        findViewById(R.id.back).setOnClickListener(v -> finish());
        //标题
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.account_activity_title);

        //修改手机号
        phoneRl = findViewById(R.id.rl_account_chang_phone);
        phoneRl.setOnClickListener(v -> {
            ChangePhoneNumRemindActivity.startAvtivity(AccountSecurityActivity.this);
        });
        phoneView = findViewById(R.id.tv_account_phone);
        // The label is filled once here from the cache; later changes reach it only through
        // handleEvent.
        phoneView.setText(UserCache.getInstance().getPhone());

        //修改登录密码
        pwdRl = findViewById(R.id.rl_account_chang_pwd);
        pwdRl.setOnClickListener(v -> {
            SettingPassworkActivity.startActivity(AccountSecurityActivity.this, SettingPassworkActivity.TYPE_SETTING_PWD);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent event){
        // Events with any other flag are ignored. The literal is compared with equals, so a null
        // flag simply fails the test.
        if ("changePhoneSuccess".equals(event.getFlag())){
            phoneView.setText(UserCache.getInstance().getPhone());
        }
    }

    @Override
    protected void destroy() {
        // This pairs with the register call in onCreate. Without it the bus would keep a reference
        // to the finished activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
