/*
 * Checks a recharge target: the account goes under Account, and the map is sent as one string
 * under "p" to validateUserUrl with request code 26.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 校验充值目标账号
 */
public class EvrelioValidateUser extends BaseApi {

    public EvrelioValidateUser(String account) {
        mParamsMap.put("Account", account);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.validateUserUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 26;
    }
}
