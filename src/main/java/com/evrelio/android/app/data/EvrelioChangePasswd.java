/*
 * Password-change request that sends both values inside the single "p" parameter built from the
 * map, with request code 5.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码（新旧密码均为哈希值）
 */
public class EvrelioChangePasswd extends BaseApi {

    public EvrelioChangePasswd(String oldPassword, String newPassword) {
        mParamsMap.put("OldPassword", oldPassword);
        // Password is the same key the register request uses for its password.
        mParamsMap.put("Password", newPassword);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.changePasswdUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 5;
    }
}
