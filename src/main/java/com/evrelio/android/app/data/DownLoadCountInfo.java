/*
 * Request that reports a game download: the int game id is stored as its decimal text, e.g. 42 as
 * "42", and the map goes out as one string under "p" with request code 30.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏下载次数统计
 */
public class DownLoadCountInfo extends BaseApi {

    public DownLoadCountInfo(int gameId) {
        mParamsMap.put("GameID", String.valueOf(gameId));
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.downloadCountUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 30;
    }
}
