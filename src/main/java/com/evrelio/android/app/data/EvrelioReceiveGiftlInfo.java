/*
 * Gift-claim request: the gift id goes under GiftID, and the map is sent as one string under "p"
 * to receiveGiftUrl with request code 20.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 领取礼包
 */
public class EvrelioReceiveGiftlInfo extends BaseApi {

    public EvrelioReceiveGiftlInfo(String giftId) {
        mParamsMap.put("GiftID", giftId);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.receiveGiftUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 20;
    }
}
