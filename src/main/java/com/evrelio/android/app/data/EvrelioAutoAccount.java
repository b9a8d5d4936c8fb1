/*
 * Parameterless request to autoAccountUrl with request code 1; it adds no getRequestParams of its
 * own.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

/**
 * 分配一个可注册的账号
 */
public class EvrelioAutoAccount extends BaseApi {

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.autoAccountUrl;
    }

    @Override
    public int getRequestGact() {
        return 1;
    }
}
