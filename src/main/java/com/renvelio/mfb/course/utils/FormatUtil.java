/*
 * Checks whether a string is a mainland mobile number, rejecting null or empty input before the
 * regex runs.
 */
package com.renvelio.mfb.course.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class FormatUtil {

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位数字
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean checkPhoneNum(String phoneNum) {
        // isEmpty also covers null, so the matcher never sees null. For example, "13812345678"
        // passes and "12812345678" fails on its second digit.
        return !TextUtils.isEmpty(phoneNum) && PHONE.matcher(phoneNum).matches();
    }
}
