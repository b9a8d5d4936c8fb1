/*
 * Game-detail request sending a single GameID, with method value 29.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏详情接口
 */
public class EvrelioDetailInfo extends BaseApi {

    /**
     * The argument is sent as GameID.
     */
    public EvrelioDetailInfo(int gameId) {
        mParamsMap.put("GameID", String.valueOf(gameId));
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.gameDetailUrl;
    }

    /**
     * A non-null return makes commit set the body again. Computing "p" here also writes VerNo into
     * mParamsMap.
     */
    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 29;
    }
}
