/*
 * Holds the single code string returned by a verification check; it can be read but not set.
 */
package com.renvelio.mfb.course.bean;

/**
 * 验证码校验结果，code 用于后续改密码/换手机号
 */
public class VerifyBean {
    private String code;

    public String getCode() {
        return code;
    }
}
