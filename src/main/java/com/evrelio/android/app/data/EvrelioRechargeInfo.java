/*
 * Parameterless request to rechargeInfoUrl with request code 12; there is no getRequestParams
 * override here.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

/**
 * 充值套餐与支付渠道
 */
public class EvrelioRechargeInfo extends BaseApi {

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.rechargeInfoUrl;
    }

    @Override
    public int getRequestGact() {
        return 12;
    }
}
