/*
 * Request to change the nickname: the new name is put under NickName, and getRequestParams sends
 * the whole parameter map as one string under "p" to changeNickNameUrl with request code 10.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称
 */
public class ChangeNickName extends BaseApi {

    public ChangeNickName(String nickName) {
        mParamsMap.put("NickName", nickName);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.changeNickNameUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 10;
    }
}
