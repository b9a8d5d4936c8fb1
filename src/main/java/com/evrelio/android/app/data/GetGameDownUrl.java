/*
 * Download-address request for one game, with method value 28.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据游戏获得下载地址
 */
public class GetGameDownUrl extends BaseApi {

    /**
     * gameId is a long, so values beyond int range are sent in full; for example, 3000000000
     * becomes "3000000000".
     */
    public GetGameDownUrl(long gameId) {
        mParamsMap.put("GameID", String.valueOf(gameId));
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.gameDownUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {

        return 28;
    }
}
