/*
 * Builds the account tab: it binds rows that open the about, help, account security and profile
 * screens, shows the user's display name, and asks for confirmation before going to the login
 * screen. loadData fetches the profile, stores sex, member id and real name in UserCache, and then
 * shows the real name or, when that is empty, the member id. The same name rule is applied to
 * cached values when the fetch fails or returns no data. It is applied again when an
 * "editUserNameSuccess" event arrives through EventBus, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.renvelio.mfb.course.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.base.BaseFragment;
import com.renvelio.mfb.course.bean.UserInfoBean;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.ui.activity.AboutActivity;
import com.renvelio.mfb.course.ui.activity.HelpActivity;
import com.renvelio.mfb.course.ui.activity.account.AccountSecurityActivity;
import com.renvelio.mfb.course.ui.activity.userinfo.UserInfoEditActivity;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.widget.dialog.BaseDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {
    private static final String TAG = "MineFragment";

    /**
     * Root view from loadView; initView binds the rows only when it is set.
     */
    View taskView;
    TextView logoutTv;
    RelativeLayout aboutRl;
    LinearLayout userInfoEditLl;
    TextView memberTv;

    RelativeLayout helpRl;
    RelativeLayout accountRl;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so the subscription lasts for the
        // fragment's whole life until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View loadView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the layout's root parameters are not resolved against a
        // container. The result is kept for initView and returned as the fragment's view.
        taskView = inflater.inflate(R.layout.fragment_mine, null);
        initView();
        return taskView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initView() {
        if (taskView != null) {
            logoutTv = taskView.findViewById(R.id.tv_mine_logout);
            logoutTv.setOnClickListener(v -> {
                showLogoutDialog();
            });
            aboutRl = taskView.findViewById(R.id.rl_mine_about);
            aboutRl.setOnClickListener(v -> {
                AboutActivity.startActivity(getContext());
            });
            userInfoEditLl = taskView.findViewById(R.id.ll_mine_info);
            userInfoEditLl.setOnClickListener(v -> {
                // Passes an empty id; the edit screen fills its fields from UserCache.
                UserInfoEditActivity.startActivity(getContext(), "");
            });
            // Gets no listener; it only shows the name set by loadData and onMessageEvent.
            memberTv = taskView.findViewById(R.id.tv_mine_user_name);
            helpRl = taskView.findViewById(R.id.rl_mine_help);
            helpRl.setOnClickListener(v -> {
                HelpActivity.startActivity(getContext());
            });
            accountRl = taskView.findViewById(R.id.rl_mine_account);
            accountRl.setOnClickListener(v -> {
                AccountSecurityActivity.startActivity(getContext());
            });
        }
    }

    @Override
    public void loadData() {
        // The loading view is dismissed first in both callbacks, before any cache or label work.
        showLoading(false);
        Request.getRequestModel().getUserInfo(new ICallBack<BaseResponse<UserInfoBean>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoBean> response) {
                dismissLoading();
                String name = "";
                // The cache is refreshed only on a success code with non-null data. For example,
                // with real name "" and member "A1", both are saved and "A1" is shown.
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                    UserInfoBean user = response.getData();
                    UserCache.getInstance().saveSex(user.getSex());
                    UserCache.getInstance().saveMember(user.getMember());
                    UserCache.getInstance().saveRealName(user.getRealName());
                    name = TextUtils.isEmpty(user.getRealName()) ? user.getMember() : user.getRealName();
                } else {
                    // On a server error or missing data the cache is left unchanged and its values
                    // are shown with the same real-name-then-member rule.
                    name = TextUtils.isEmpty(UserCache.getInstance().getRealName()) ? UserCache.getInstance().getUserMember() : UserCache.getInstance().getRealName();
                }
                memberTv.setText(name);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                ToastHelp.showShort(R.string.base_net_error);
                // A network failure also falls back to the cache, so the label still shows the
                // last known name after the error toast.
                String name = TextUtils.isEmpty(UserCache.getInstance().getRealName()) ? UserCache.getInstance().getUserMember() : UserCache.getInstance().getRealName();
                memberTv.setText(name);
            }
        });
    }

    private void showLogoutDialog() {
        // A dialog already shown under the same tag is dismissed first, so repeated taps replace
        // the prompt instead of stacking it.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("showLogoutDialog");
        if (fragment instanceof BaseDialog) {
            ((BaseDialog) fragment).dismiss();
        }
        BaseDialog mDialog = new BaseDialog();
        mDialog.init()
                .setTouchCancelable(true)
                .setLeftBtnStr(getString(R.string.mine_fragment_logout_dialog_left))
                .setRightBtnStr(getString(R.string.mine_fragment_logout_dialog_right))
                .setContent(getString(R.string.mine_fragment_logout_dialog))
                .setLeftBtnClickListener(() -> {
                    // The left button leads to the login screen through JumpUtil; the cast expects
                    // the host activity to extend BaseActivity.
                    JumpUtil.toLogin((BaseActivity) getActivity(), false);
                })
                .setRightBtnClickListener(() -> {
                })
                .show(getActivity().getSupportFragmentManager(), "showLogoutDialog");
    }

    /**
     * Runs on the main thread so it can set memberTv. It rereads UserCache instead of the event,
     * so the new name must be cached before the event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        if ("editUserNameSuccess".equals(baseEvent.getFlag())) {
            String name = TextUtils.isEmpty(UserCache.getInstance().getRealName()) ? UserCache.getInstance().getUserMember() : UserCache.getInstance().getRealName();
            memberTv.setText(name);
        }
    }
}
