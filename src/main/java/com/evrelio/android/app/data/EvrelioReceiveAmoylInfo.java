/*
 * Takes the same GiftID parameter as the gift-claim request but sends it to receiveAmoyUrl with
 * request code 27, packed with the rest of the map as one string under "p".
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 淘号（取一个已发出的礼包码）
 */
public class EvrelioReceiveAmoylInfo extends BaseApi {

    public EvrelioReceiveAmoylInfo(String giftId) {
        mParamsMap.put("GiftID", giftId);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.receiveAmoyUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 27;
    }
}
