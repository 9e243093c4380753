/*
 * Shows the signed-in user's cached member id, real name and sex, and lets the user change sex
 * with a two-item wheel picker or open other screens for the name and addresses. A sex choice goes
 * from the picker's select callback into submit. submit posts it to the server and, only on a
 * success code, writes it to UserCache and relabels the row. Name edits arrive as an EventBus
 * event, so the activity registers in onCreate and must unregister in destroy. Sex codes read as
 * follows: 1 is boy, 0 is other and any other value is girl.
 */
package com.renvelio.mfb.course.ui.activity.userinfo;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoEditActivity extends BaseActivity {

    private TextView userIdTv;
    private RelativeLayout nameRl;
    private TextView nameTv;
    private RelativeLayout sexRl;
    private TextView sexTv;
    private RelativeLayout addressRl;
    private OptionsPickerView pickerView;

    /**
     * Launches the screen from any Context, attaching the given id as the "userId" extra.
     */
    public static void startActivity(Context c, String userId) {
        Intent intent = new Intent(c, UserInfoEditActivity.class);
        intent.putExtra("userId", userId);
        c.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info_edit;
    }

    @Override
    protected void onCreate() {
        // Pairs with the unregister in destroy; without this registration the name label would not
        // refresh when an "editUserNameSuccess" event is posted.
        EventBus.getDefault().register(this);
        initView();
        initPickerView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.user_info_activity_title));
        userIdTv = findViewById(R.id.tv_user_info_edit_activity_id);
        nameRl = findViewById(R.id.rl_user_info_edit_activity_name);
        nameTv = findViewById(R.id.tv_user_info_edit_activity_name);
        sexRl = findViewById(R.id.rl_user_info_edit_activity_sex);
        sexTv = findViewById(R.id.tv_user_info_edit_activity_sex);
        addressRl = findViewById(R.id.rl_user_info_edit_activity_address);
        addressRl.setOnClickListener(v -> AddressListActivity.startActivity(UserInfoEditActivity.this));
        // An empty cached member id is shown as an empty string.
        userIdTv.setText(TextUtils.isEmpty(UserCache.getInstance().getUserMember()) ? "" : UserCache.getInstance().getUserMember());
        // If no real name is cached, the label keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(UserCache.getInstance().getRealName())) {
            nameTv.setText(UserCache.getInstance().getRealName());
        }
        int sex = UserCache.getInstance().getSex();
        // Maps the cached sex code to a label: 0 gives other, 1 gives boy, and any other value,
        // such as 2, gives girl.
        sexTv.setText(getString(sex == 0 ? R.string.user_info_activity_sex_other : sex == 1 ? R.string.user_info_activity_sex_boy : R.string.user_info_activity_sex_girl));
        nameRl.setOnClickListener(v -> EditNameActivity.startActivity(this));
        // A tap when no picker is built only builds it; a later tap shows it.
        sexRl.setOnClickListener(v -> {
            if (pickerView == null) {
                initPickerView();
            } else {
                pickerView.show();
            }
        });
        initPickerView();
    }

    @Override
    protected void destroy() {
        EventBus.getDefault().unregister(this);
    }

    private void initPickerView() {
        List<String> data = new ArrayList<>();
        data.add(getString(R.string.user_info_activity_sex_girl));
        data.add(getString(R.string.user_info_activity_sex_boy));
        // The picker lists girl at index 0 and boy at index 1. The callback turns the chosen index
        // back into a code by comparing the text, so picking index 1 submits 1 and picking index 0
        // submits 2.
        OptionsPickerView options = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            String sex = data.get(options1);
            int sextype;
            if (getString(R.string.user_info_activity_sex_boy).equals(sex)) {
                sextype = 1;
            } else {
                sextype = 2;
            }
            submit(sextype);
        })
                .setLayoutRes(R.layout.dialog_wheel, v -> {
                    TextView dialogSexCancel = v.findViewById(R.id.tv_dialog_sex_cancel);
                    TextView dialogSexSubmit = v.findViewById(R.id.tv_dialog_sex_submit);
                    // The custom layout supplies its own buttons, so they read the pickerView
                    // field at click time to close the picker.
                    dialogSexCancel.setOnClickListener(view -> {
                        pickerView.dismiss();
                    });
                    dialogSexSubmit.setOnClickListener(view -> {
                        // returnData hands the wheel's current selection to the select callback
                        // above, which sends the request, and then the dialog closes.
                        pickerView.returnData();
                        pickerView.dismiss();
                    });
                })
                .setContentTextSize(16)
                .setDividerColor(getResources().getColor(R.color.color_D8D8D8))
                .setSelectOptions(0)
                .setLineSpacingMultiplier(2.0f)
                .isRestoreItem(true)
                .setOptionsSelectChangeListener((options1, options2, options3) -> {
                })
                .build();
        // The field holds the most recently built picker, which the sex row and both dialog
        // buttons act on.
        pickerView = options;
        options.setPicker(data);
    }

    /**
     * Runs on the main thread because it writes to a TextView. It rereads the name from UserCache,
     * so the new name must be saved there before the event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        if ("editUserNameSuccess".equals(baseEvent.getFlag())) {
            nameTv.setText(UserCache.getInstance().getRealName());
        }
    }

    /**
     * Builds the edit request with empty city, area and school fields, the cached real name, and
     * the new sex code as a string, for example "2".
     */
    private void submit(int sex) {
        showLoading(false);
        Map<String, String> param = new HashMap<>();
        param.put("city_name", "");
        param.put("area_name", "");
        param.put("school_name", "");
        param.put("name", UserCache.getInstance().getRealName());
        param.put("sex", sex + "");
        Request.getRequestModel().editUserInfo(param, new ICallBack<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                dismissLoading();
                // The cache and label change only when the server reports success, so a rejected
                // edit leaves the old sex showing and toasts the server's message.
                if (response.getCode() == ResponseCode.SUCCESS) {
                    UserCache.getInstance().saveSex(sex);
                    sexTv.setText(getString(sex == 0 ? R.string.user_info_activity_sex_other : sex == 1 ? R.string.user_info_activity_sex_boy : R.string.user_info_activity_sex_girl));
                } else {
                    ToastHelp.showShort(response.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                // Loading is dismissed on both paths, so the loading view is cleared whether the
                // call succeeds or fails.
                dismissLoading();
                ToastHelp.showShort(getString(R.string.base_net_error));
            }
        });
    }

}
