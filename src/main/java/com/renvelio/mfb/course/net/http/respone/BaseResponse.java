/*
 * Generic response envelope holding an int code, a message and a typed data payload, exposed
 * through getters only.
 */
package com.renvelio.mfb.course.net.http.respone;

/**
 * 统一响应体：code、message、data
 */
public class BaseResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
