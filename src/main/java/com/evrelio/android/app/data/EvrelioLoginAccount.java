/*
 * Account login request sending user type, account and password, signed together with VerNo, with
 * method value 13.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class EvrelioLoginAccount extends BaseApi {

    /**
     * The map orders keys case-insensitively, so the signing order is Account, Password, UserType,
     * VerNo, whatever order they are put in.
     */
    public EvrelioLoginAccount(String userType, String account, String password) {
        mParamsMap.put("UserType", userType);
        mParamsMap.put("Account", account);
        mParamsMap.put("Password", password);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.loginAccountUrl;
    }

    /**
     * Non-null, so commit sets the body again from the signed map.
     */
    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    /**
     * The login is sent by POST, the same as the base class default.
     */
    @Override
    public int getRequestMethod() {

        return com.android.volley.Request.Method.POST;
    }

    @Override
    public int getRequestGact() {
        return 13;
    }
}
