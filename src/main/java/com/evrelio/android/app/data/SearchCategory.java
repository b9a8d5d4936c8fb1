/*
 * Game-category request with no parameters, using method value 17.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.Map;

/**
 * 搜索游戏分类接口
 */
public class SearchCategory extends BaseApi {


    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.gameCategoryUrl;
    }

    /**
     * Returns BaseApi's null, so commit keeps the builder's body, which is null because mParamsMap
     * is empty.
     */
    @Override
    public Map<String, String> getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public int getRequestGact() {

        return 17;
    }
}
