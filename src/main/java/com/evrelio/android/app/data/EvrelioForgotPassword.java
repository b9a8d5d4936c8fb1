/*
 * Password-reset request sending the phone, the new password and the captcha number as signed
 * parameters, with method value 4.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class EvrelioForgotPassword extends BaseApi {

    /**
     * Arguments are stored exactly as given, with no validation here.
     */
    public EvrelioForgotPassword(String phone, String password, String captchaNo) {
        mParamsMap.put("Phone", phone);
        mParamsMap.put("Password", password);
        mParamsMap.put("CaptchaNo", captchaNo);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.forgotPasswordUrl;
    }

    /**
     * commit only checks that this map is non-null before rebuilding the body from mParamsMap.
     */
    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 4;
    }
}
