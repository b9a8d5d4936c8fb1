/*
 * Paged order-record request with PageIndex as given and PageSize fixed at 20; the method value
 * stays at the default 0.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class EvrelioLeBiRechargeInfo extends BaseApi {

    public EvrelioLeBiRechargeInfo(int pageIndex) {
        mParamsMap.put("PageIndex", String.valueOf(pageIndex));
        mParamsMap.put("PageSize", "20");
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.orderRecordUrl;
    }

    /**
     * Building "p" runs getParamsMapString, so VerNo is in mParamsMap before commit rebuilds the
     * body.
     */
    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }
}
