/*
 * Shows the user's id, name and sex, and lets the user change the name and the sex. Name edits go
 * to EditNameActivity. This page listens on the default EventBus, which it joins in onCreate and
 * leaves in onDestroy, and reloads the name from UserCache when an "editUserNameSuccess" event
 * arrives. Sex is chosen in an options picker with two entries. Choosing one sends the change to
 * the server and, on success, saves it to UserCache and updates the label.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑个人信息Activity
 */
public class UserInfoEditActivity extends BaseActivity {

    private TextView userIdTv;
    private RelativeLayout nameRl;
    private TextView nameTv;
    private RelativeLayout sexRl;
    private TextView sexTv;

    // 选择性别弹框
    private OptionsPickerView pickerView;

    public static void startActivity(Context context, String userId) {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_FFFFFF);
        // Registered here so that the name event posted by EditNameActivity reaches this page
        // while it sits behind that page.
        EventBus.getDefault().register(this);

        initView();
        initPickerView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(view -> finish());
        TextView titleTv = findViewById(R.id.title);
        titleTv.setText(getString(R.string.user_info_activity_title));

        userIdTv = findViewById(R.id.tv_user_info_edit_activity_id);
        nameRl = findViewById(R.id.rl_user_info_edit_activity_name);
        nameTv = findViewById(R.id.tv_user_info_edit_activity_name);
        sexRl = findViewById(R.id.rl_user_info_edit_activity_sex);
        sexTv = findViewById(R.id.tv_user_info_edit_activity_sex);

        // An empty member id is shown as blank text.
        userIdTv.setText(TextUtils.isEmpty(UserCache.getInstance().getUserMember()) ? "" : UserCache.getInstance().getUserMember());
        if (!TextUtils.isEmpty(UserCache.getInstance().getRealName())) {
            nameTv.setText(UserCache.getInstance().getRealName()); // 姓名
        }
        // Stored sex codes map to labels as follows: 0 shows "other", 1 shows boy, and any other
        // value shows girl; for example, 2 shows girl.
        int sex = UserCache.getInstance().getSex();
        sexTv.setText(getString(sex == 0 ? R.string.user_info_activity_sex_other :
                sex == 1 ? R.string.user_info_activity_sex_boy : R.string.user_info_activity_sex_girl)); // 性别

        // 姓名 修改
        nameRl.setOnClickListener(view -> {
            EditNameActivity.startActivity(UserInfoEditActivity.this);
        });

        // 性别 修改
        sexRl.setOnClickListener(view -> {
            // pickerView is already set in onCreate, so taps normally reach show().
            if (pickerView == null) {
                initPickerView();
            } else {
                pickerView.show();
            }
        });
    }

    /**
     * 初始化性别选择弹框
     */
    private void initPickerView() {
        // Index 0 is girl and index 1 is boy, and the select callback below depends on which label
        // is the boy one.
        List<String> mOptions1Items = new ArrayList<>();
        mOptions1Items.add(getString(R.string.user_info_activity_sex_girl));
        mOptions1Items.add(getString(R.string.user_info_activity_sex_boy));

        pickerView = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            String text = mOptions1Items.get(options1);
            // The choice is matched by its label text, not by its index: the boy label gives 1 and
            // anything else gives 2. For example, choosing index 0 (girl) sends sex 2.
            int sex = getString(R.string.user_info_activity_sex_boy).equals(text) ? 1 : 2;
            submit(sex);
        })
                .setLayoutRes(R.layout.dialog_sex, v -> {
                    TextView cancelTv = v.findViewById(R.id.tv_dialog_sex_cancel);
                    TextView submitTv = v.findViewById(R.id.tv_dialog_sex_submit);

                    // Cancel closes the picker without sending anything.
                    cancelTv.setOnClickListener(view1 -> pickerView.dismiss());

                    submitTv.setOnClickListener(view1 -> {
                        // returnData passes the current selection to the select callback above,
                        // which calls submit; dismiss then closes the picker.
                        pickerView.returnData();
                        pickerView.dismiss();
                    });
                })
                .setContentTextSize(16)
                .setDividerColor(getResources().getColor(R.color.color_D8D8D8))
                .setSelectOptions(0) //预选项（比如当前选择了：女）
                .setLineSpacingMultiplier(2.0f)
                .isRestoreItem(true) //切换时是否还原，设置默认选中第一项。
                .setOptionsSelectChangeListener((options1, option2, options3) -> {
                })
                .build();

        pickerView.setPicker(mOptions1Items);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering on destroy stops events from being delivered to a finished activity and
        // its views.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        // Other BaseEvent flags are ignored. The name is read back from UserCache, which
        // EditNameActivity saves before it posts the event.
        if ("editUserNameSuccess".equals(baseEvent.getFlag())) {
            nameTv.setText(UserCache.getInstance().getRealName()); // 姓名
        }
    }

    private void submit(int sex) {
        showLoading(false);

        Map<String, String> map = new HashMap<>();
        map.put("city_name", "");
        map.put("area_name", "");
        map.put("school_name", "");
        // The cached name is resent with the new sex, and city, area and school are sent empty.
        map.put("name", UserCache.getInstance().getRealName());
        map.put("sex", "" + sex);
        Request.getRequestModel().editUserInfo(map, new ICallBack<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> objectBaseResponse) {
                dismissLoading();

                if (objectBaseResponse.getCode() == ResponseCode.SUCCESS) {
                    // The cache and the label change only after the server returns SUCCESS; on any
                    // other code or on a failure, the old label stays.
                    UserCache.getInstance().saveSex(sex);
                    sexTv.setText(getString(sex == 0 ? R.string.user_info_activity_sex_other :
                            sex == 1 ? R.string.user_info_activity_sex_boy : R.string.user_info_activity_sex_girl));// 性别
                } else {
                    ToastHelp.showShort(objectBaseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                ToastHelp.showShort(getString(R.string.base_net_error));
            }
        });
    }

}
