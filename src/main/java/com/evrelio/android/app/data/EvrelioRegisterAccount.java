/*
 * Registration request with two constructors that fill different keys; both share
 * registerAccountUrl, request code 2, and one "p" parameter carrying the whole map.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册账号：账号 + 密码，或手机号 + 密码 + 短信验证码
 */
public class EvrelioRegisterAccount extends BaseApi {

    /**
     * 账号注册，密码为哈希值
     */
    public EvrelioRegisterAccount(String account, String password) {
        mParamsMap.put("Account", account);
        mParamsMap.put("Password", password);
    }

    /**
     * 手机注册，密码为哈希值
     */
    public EvrelioRegisterAccount(String phone, String password, String captchaNo) {
        // Phone takes the place of Account and CaptchaNo is added, so which form was used shows
        // only in the keys sent.
        mParamsMap.put("Phone", phone);
        mParamsMap.put("Password", password);
        mParamsMap.put("CaptchaNo", captchaNo);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.registerAccountUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 2;
    }
}
