/*
 * Parameterless request to myWalletUrl with request code 11; there is no getRequestParams override
 * here.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

/**
 * 我的钱包
 */
public class EvrelioMyWalletInfo extends BaseApi {

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.myWalletUrl;
    }

    @Override
    public int getRequestGact() {
        return 11;
    }
}
