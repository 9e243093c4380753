/*
 * Adapts Retrofit's Callback to the app's ICallBack, building a new stateless anonymous callback
 * on each callback call. A body with any other code goes to onUnifyDispose. Transport errors and
 * missing bodies go to onFailure with a generic network-error string. The two login codes send the
 * user to the login page instead.
 */
package com.renvelio.mfb.course.net.http.callback;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.utils.HLog;
import com.renvelio.mfb.course.utils.JumpUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 把 Retrofit 回调转成 ICallBack：401/403 跳转登录，其余响应交给 onUnifyDispose，网络错误交给 onFailure
 */
public class CallBackFactory {
    private static final String TAG = "CallBackFactory";
    private static final CallBackFactory instance = new CallBackFactory();

    public static CallBackFactory getInstance() {
        return instance;
    }

    public <T extends BaseResponse> Callback<T> callback(ICallBack<T> back) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T body = response.body();
                // The code inside the body takes precedence over the HTTP status; the HTTP status
                // is checked only when there is no parsable body.
                int code = body != null ? body.getCode() : response.code();
                if (code == ResponseCode.NO_LOGIN || code == ResponseCode.NO_AUTHORIZETION) {
                    // With no activity in front, the response is dropped and neither ICallBack
                    // method is called.
                    if (BaseApplication.getTopActivity() != null) {
                        JumpUtil.toLogin(BaseApplication.getTopActivity(), true);
                    }
                } else if (body != null) {
                    back.onUnifyDispose(body);
                } else {
                    back.onFailure(BaseApplication.getInstance().getString(R.string.base_net_error));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                HLog.e(TAG, "request failed: " + t.getMessage());
                back.onFailure(BaseApplication.getInstance().getString(R.string.base_net_error));
            }
        };
    }
}
