package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查版本更新
 */
public class Update extends BaseApi {

    /**
     * The app's version number, the client type (1 = this Android client), the soft type (0 as in
     * the other requests) and the package name.
     */
    public Update(String appVer, int clientType, int softTypeId, String packageName) {
        mParamsMap.put("AppVer", appVer);
        // The parameter map holds only strings, so numbers go as decimal text. For example, client
        // type 1 is sent as "1".
        mParamsMap.put("ClientType", String.valueOf(clientType));
        mParamsMap.put("SoftTypeID", String.valueOf(softTypeId));
        mParamsMap.put("PackageName", packageName);
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.checkUpdateUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        // The four values are packed into the single "p" field, like every parameterized request.
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {
        return 16;
    }
}
