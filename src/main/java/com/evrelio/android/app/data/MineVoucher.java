/*
 * Paged voucher request where the caller sets both PageIndex and PageSize, with method value 24.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户代金券接口
 */
public class MineVoucher extends BaseApi {

    /**
     * pageSize is sent as given, so 0 or a negative value reaches the server unchanged.
     */
    public MineVoucher(int pageIndex, int pageSize) {
        mParamsMap.put("PageIndex", String.valueOf(pageIndex));
        mParamsMap.put("PageSize", String.valueOf(pageSize));
    }


    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.userVoucherUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {

        return 24;
    }
}
