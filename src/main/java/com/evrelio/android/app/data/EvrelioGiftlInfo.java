/*
 * Gift detail request: the gift id, passed as a string, goes under GiftID, and the map is sent as
 * one "p" value with request code 21.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 礼包详情
 */
public class EvrelioGiftlInfo extends BaseApi {

    public EvrelioGiftlInfo(String giftId) {
        mParamsMap.put("GiftID", giftId);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.giftInfoUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 21;
    }
}
