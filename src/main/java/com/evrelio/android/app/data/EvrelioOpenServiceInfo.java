/*
 * Paged server-opening list request sending PageIndex, PageSize 20, SoftTypeID 0 and a Type
 * filter, with the default method value 0.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class EvrelioOpenServiceInfo extends BaseApi {

    /**
     * type is sent as its decimal string, e.g. 2 becomes "2"; neither argument is range-checked.
     */
    public EvrelioOpenServiceInfo(int pageIndex,int type) {
        mParamsMap.put("PageIndex", String.valueOf(pageIndex));
        mParamsMap.put("PageSize", "20");
        mParamsMap.put("SoftTypeID", "0");
        mParamsMap.put("Type",String.valueOf(type));
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.openServerUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }
}
