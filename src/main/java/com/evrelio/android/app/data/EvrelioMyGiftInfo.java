/*
 * Paged gift list request filtered by giftState, with PageSize fixed at 20 and SoftTypeID fixed at
 * 0.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class EvrelioMyGiftInfo extends BaseApi {

    /**
     * With VerNo added, the signed map holds five keys in this order: GiftState, PageIndex,
     * PageSize, SoftTypeID, VerNo.
     */
    public EvrelioMyGiftInfo(int pageIndex, int giftState) {
        mParamsMap.put("PageIndex", String.valueOf(pageIndex));
        mParamsMap.put("PageSize", "20");
        mParamsMap.put("SoftTypeID", "0");
        mParamsMap.put("GiftState", String.valueOf(giftState));

    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.myGiftUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }
}
