/*
 * Plain holder of the user id, auto code and token from an account response, exposed only through
 * getters and with no setters.
 */
package com.evrelio.android.app.data;

/**
 * 注册/登录返回的账号凭证
 */
public class UserRegisterEntity {
    /**
     * Field names match the response keys.
     */
    private long UserID;
    private String AutoCode;
    private String UserToken;

    public long getUserID() {
        return UserID;
    }

    public String getAutoCode() {
        return AutoCode;
    }

    public String getUserToken() {
        return UserToken;
    }
}
