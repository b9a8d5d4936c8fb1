/*
 * Request that checks a phone-change captcha: the code goes under CaptchaNo, and the map is sent
 * as one string under "p" to checkChangePhoneUrl with request code 9.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 校验更换手机的短信验证码（发往当前绑定的手机）
 */
public class EvrelioCheckChangePhone extends BaseApi {

    public EvrelioCheckChangePhone(String captchaNo) {
        mParamsMap.put("CaptchaNo", captchaNo);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.checkChangePhoneUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 9;
    }
}
