/*
 * Parameterless request to userInfoUrl with request code 14; there is no getRequestParams override
 * here.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

/**
 * 获取用户信息
 */
public class EvrelioUserInfo extends BaseApi {

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.userInfoUrl;
    }

    @Override
    public int getRequestGact() {
        return 14;
    }
}
