/*
 * Parameterless request to logoutUrl with request code 15; there is no getRequestParams override
 * here.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

/**
 * 退出登录
 */
public class EvrelioLogout extends BaseApi {

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.logoutUrl;
    }

    @Override
    public int getRequestGact() {
        return 15;
    }
}
