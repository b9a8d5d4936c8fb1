/*
 * Voucher exchange: the code goes under VoucherCode, and the map is sent as one string under "p"
 * to exchangeVoucherUrl with request code 25.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 兑换代金券
 */
public class ExchangeVoucher extends BaseApi {

    public ExchangeVoucher(String code) {
        mParamsMap.put("VoucherCode", code);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.exchangeVoucherUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 25;
    }
}
