/*
 * Holds HTTP-style status codes for sorting server responses into success, login, permission and
 * server error cases.
 */
package com.renvelio.mfb.course.net.http.respone;

/**
 * 响应码常量
 */

public class ResponseCode {
    public static final int SUCCESS = 200;
    public static final int NO_LOGIN = 401;
    public static final int NO_AUTHORIZETION = 403;
    public static final int SERVER_EXCEPTION = 500;
}
