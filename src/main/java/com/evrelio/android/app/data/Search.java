/*
 * Game search request by keyword or category, sending PageIndex and a fixed PageSize of 20, with
 * method value 19.
 */
package com.evrelio.android.app.data;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据关键字/分类搜索游戏接口
 */
public class Search extends BaseApi {

    public Search(String keyword, String category, int pageIndex, int pageSize) {
        mParamsMap.put("PageIndex", String.valueOf(pageIndex));
        mParamsMap.put("PageSize", "20");

        // The keyword takes priority when both are non-empty. Category is sent only when the
        // keyword is empty, and neither key is added when both are empty. For example, ("", "rpg")
        // sends Category=rpg.
        if (CommonUtils.isNotEmpty(keyword)) {
            mParamsMap.put("Keyword", keyword);
        } else if (CommonUtils.isNotEmpty(category)) {
            mParamsMap.put("Category", category);
        }
    }


    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.searchGameUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {

        return 19;
    }
}
