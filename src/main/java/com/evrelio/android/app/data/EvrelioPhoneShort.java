/*
 * Request for an SMS code: the phone number goes under Phone, and the map is sent as one string
 * under "p" to phoneShortUrl with request code 3.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送短信验证码
 */
public class EvrelioPhoneShort extends BaseApi {

    public EvrelioPhoneShort(String phone) {
        mParamsMap.put("Phone", phone);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.phoneShortUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 3;
    }
}
