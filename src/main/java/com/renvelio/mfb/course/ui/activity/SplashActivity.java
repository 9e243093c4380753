/*
 * Picks the first screen at launch from two stored flags and hands any launch Uri to JumpUtil.
 * With first_login unset or true it opens the welcome screen; otherwise stored consent sends a
 * user-info request and opens the main screen, and no consent opens login. Each branch finishes
 * the splash, so back does not return to it.
 */
package com.renvelio.mfb.course.ui.activity;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.bean.UserInfoBean;
import com.renvelio.mfb.course.cache.SpHelp;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.ui.activity.account.PassworkLoginActivity;
import com.renvelio.mfb.course.utils.JumpUtil;

public class SplashActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void destroy() {

    }

    @Override
    protected boolean isUseFullScreenMode() {
        return true;
    }

    @Override
    protected void onCreate() {
        judgeJump();
    }

    /**
     * 判断是哪个页面跳转过来，进行业务处理
     */
    public void judgeJump() {
        if (getIntent() != null){
            // Kept in a static field of JumpUtil so a screen opened later can read the incoming
            // link; an intent without data sets it to null.
            JumpUtil.thirdPatryUri = getIntent().getData();
        }
        // These defaults send a fresh install to the welcome screen, and a user without stored
        // consent to login.
        boolean isFirstLogin = SpHelp.getInstance().getBoolean("first_login", true);
        boolean isConsentAgreement = SpHelp.getInstance().getBoolean("consent_agreement", false);
        if (isFirstLogin) {
            jump2Welcom();
        } else if (isConsentAgreement) {
            // The request is only sent here; the main screen opens at once without waiting for its
            // reply.
            checkToken();
            jump2Main();
        } else {
            jump2Login();
        }
    }

    private void checkToken(){
        Request.getRequestModel().getUserInfo(new ICallBack<BaseResponse<UserInfoBean>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoBean> response) {

            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * 跳转欢迎页
     */
    private void jump2Welcom() {
        WelcomeActivity.startActivity(this);
        // Finishing removes the splash from the back stack, as the other two jumps also do.
        finish();
    }

    /**
     * 跳转首页
     */
    private void jump2Main() {
        MainActivity.startActivity(this);
        finish();
    }

    /**
     * 跳转登录页
     */
    private void jump2Login() {
        PassworkLoginActivity.startActivity(this);
        finish();
    }


}
