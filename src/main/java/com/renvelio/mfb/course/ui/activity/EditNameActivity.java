/*
 * Lets the user type a new name and send it to the server as a user-info edit. The submit button
 * stays disabled while the field is empty. On a successful reply, the trimmed name is written to
 * UserCache, an event flagged "editUserNameSuccess" is posted on the default EventBus, and the
 * page closes. Listeners that get that event read the new name back from UserCache, so the save
 * has to come before the post.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑姓名Activity
 */
public class EditNameActivity extends BaseActivity {

    private EditText nameEt;
    private TextView submitTv;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, EditNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color_FFFFFF);

        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(view -> finish());
        TextView titleTv = findViewById(R.id.title);
        titleTv.setText(getString(R.string.edit_name_activity_title));

        nameEt = findViewById(R.id.et_edit_name);
        submitTv = findViewById(R.id.tv_edit_name_submit);

        // Starts disabled because the field begins empty and afterTextChanged has not run yet.
        changeSubmitBtnState(false);

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button, including text made only of spaces.
                changeSubmitBtnState(!TextUtils.isEmpty(s.toString()));
            }
        });

        submitTv.setOnClickListener(view -> submit());
    }

    /**
     * 提交按钮状态
     */
    public void changeSubmitBtnState(boolean enabled) {
        submitTv.setEnabled(enabled);
        // The disabled state is drawn at 60% opacity, and the enabled state at full opacity.
        submitTv.setAlpha(enabled ? 1.0f : 0.6f);
    }

    private void submit() {
        // showLoading and dismissLoading come from BaseActivity, and both callback branches
        // dismiss the indicator.
        showLoading(false);

        Map<String, String> map = new HashMap<>();
        // The request always carries all five keys: city, area and school go as empty strings, and
        // sex is resent from the cache so the stored value is kept.
        map.put("city_name", "");
        map.put("area_name", "");
        map.put("school_name", "");
        map.put("name", nameEt.getText().toString().trim());
        map.put("sex", "" + UserCache.getInstance().getSex());
        Request.getRequestModel().editUserInfo(map, new ICallBack<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> objectBaseResponse) {
                dismissLoading();

                // Only ResponseCode.SUCCESS counts as success; any other code shows the server's
                // message and keeps the page open for another try.
                if (objectBaseResponse.getCode() == ResponseCode.SUCCESS) {
                    UserCache.getInstance().saveRealName(nameEt.getText().toString().trim());
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setFlag("editUserNameSuccess");
                    EventBus.getDefault().post(baseEvent);
                    finish();
                } else {
                    ToastHelp.showShort(objectBaseResponse.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                // The errorMsg passed to the callback is not shown; a fixed network-error string
                // is used instead.
                ToastHelp.showShort(getString(R.string.base_net_error));
            }
        });
    }

}
