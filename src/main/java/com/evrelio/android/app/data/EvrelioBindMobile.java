/*
 * Bind-phone request: the phone and the captcha number go into the signed parameters, and the
 * request uses method value 6.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class EvrelioBindMobile extends BaseApi {

    public EvrelioBindMobile(String phone, String captchaNo) {
        mParamsMap.put("Phone", phone);
        mParamsMap.put("CaptchaNo", captchaNo);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.bindPhoneUrl;
    }

    /**
     * commit checks only that this map is non-null and then rebuilds the body itself from
     * mParamsMap.
     */
    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 6;
    }
}
