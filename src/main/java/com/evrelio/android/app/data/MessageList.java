/*
 * Paged user-message request with PageIndex as given and PageSize fixed at 20, using the default
 * method value 0.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户消息
 */
public class MessageList extends BaseApi {

    public MessageList(int pageIndex) {
        mParamsMap.put("PageIndex", String.valueOf(pageIndex));
        mParamsMap.put("PageSize", "20");
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.messageListUrl;
    }

    /**
     * getParamsMapString adds VerNo to mParamsMap, and later calls only overwrite that same entry.
     */
    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }
}
