/*
 * Hot-keyword request with no parameters, using method value 18.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.Map;

/**
 * 搜索热词接口
 */
public class SearchHotword extends BaseApi {

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.hotKeyGameUrl;
    }

    /**
     * With null here, commit leaves the body unchanged; the empty parameter map already made it
     * null.
     */
    @Override
    public Map<String, String> getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public int getRequestGact() {

        return 18;
    }
}
