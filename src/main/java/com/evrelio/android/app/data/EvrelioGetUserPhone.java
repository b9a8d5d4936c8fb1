/*
 * Parameterless request to getUserPhoneUrl with request code 8; it adds no getRequestParams of its
 * own.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

/**
 * 获取用户绑定的手机号
 */
public class EvrelioGetUserPhone extends BaseApi {

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.getUserPhoneUrl;
    }

    @Override
    public int getRequestGact() {
        return 8;
    }
}
