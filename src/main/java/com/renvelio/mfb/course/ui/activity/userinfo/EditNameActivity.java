/*
 * Lets the user change their display name. The submit button stays disabled until the field holds
 * text that is not just spaces. Submitting sends editUserInfo with the trimmed name, the cached
 * sex, and empty city, area and school values. On success the name is saved to UserCache, an
 * "editUserNameSuccess" event is posted and the screen closes; otherwise a message is shown.
 */
package com.renvelio.mfb.course.ui.activity.userinfo;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改名字
 */
public class EditNameActivity extends BaseActivity {

    private EditText nameEt;
    private TextView submitTv;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, EditNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_name;
    }

    @Override
    protected void onCreate() {
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        TextView titleTv = findViewById(R.id.title);
        titleTv.setText(getString(R.string.edit_name_activity_title));
        nameEt = findViewById(R.id.et_edit_name);
        submitTv = findViewById(R.id.tv_edit_name_submit);
        // The field starts empty, so submit starts disabled.
        changeSubmitBtnState(false);
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed before the check, so input of only spaces keeps the button
                // disabled.
                changeSubmitBtnState(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        submitTv.setOnClickListener(v -> {
            submit();
        });
    }

    @Override
    protected void destroy() {

    }

    public void changeSubmitBtnState(boolean enable) {
        submitTv.setEnabled(enable);
        // A disabled button is dimmed to 60% opacity as well as ignoring taps.
        submitTv.setAlpha(enable ? 1.0f : 0.6f);
    }

    private void submit() {
        showLoading(false);
        Map<String, String> requestMap = new HashMap<>();
        // City, area and school are always sent as empty strings with each name change.
        requestMap.put("city_name", "");
        requestMap.put("area_name", "");
        requestMap.put("school_name", "");
        requestMap.put("name", nameEt.getText().toString().trim());
        // The cached sex value is turned into a string by concatenating it with an empty string.
        requestMap.put("sex", UserCache.getInstance().getSex() + "");

        Request.getRequestModel().editUserInfo(requestMap, new ICallBack<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> data) {
                dismissLoading();
                if (data.getCode() == ResponseCode.SUCCESS) {
                    // The cache stores the trimmed value, as the request sent it.
                    UserCache.getInstance().saveRealName(nameEt.getText().toString().trim());
                    BaseEvent<Object> baseEvent = new BaseEvent<>();
                    baseEvent.setFlag("editUserNameSuccess");
                    EventBus.getDefault().post(baseEvent);
                    finish();
                } else {
                    // A non-success code shows the server's message and leaves the screen open.
                    ToastHelp.showShort(data.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                // A network failure shows a fixed error string instead of the callback's message.
                ToastHelp.showShort(getString(R.string.base_net_error));
            }
        });
    }
}
