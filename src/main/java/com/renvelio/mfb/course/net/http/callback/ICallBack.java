/*
 * Callback for typed network results, with abstract success and failure hooks.
 */
package com.renvelio.mfb.course.net.http.callback;

import com.renvelio.mfb.course.net.http.respone.BaseResponse;

/**
 * 统一网络返回接口
 */
public abstract class ICallBack<T extends BaseResponse> {

    public abstract void onSuccess(T datas);

    public abstract void onFailure(String msg);

    /**
     * The default implementation hands the result to onSuccess unchanged.
     */
    public void onUnifyDispose(T result){
        onSuccess(result);
    }
}
