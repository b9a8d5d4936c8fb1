/*
 * Create-order request. The mode argument decides which amount field carries packageId; the
 * channel type, channel id and target user id are sent on every call.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建充值订单
 */
public class EvrelioCreateOrder extends BaseApi {

    public EvrelioCreateOrder(int createMode, int packageId, int cpId, int chenelId,
                             int targetUId) {

        // Mode 0 sends packageId as RechargeID and mode 1 sends it as PayPrice. Any other mode
        // sends neither, so mode 2 yields only ChannelType, ChannelID and TargetUserID.
        if (createMode == 0) {
            mParamsMap.put("RechargeID", String.valueOf(packageId));
        } else if (createMode == 1) {
            mParamsMap.put("PayPrice", String.valueOf(packageId));
        }
        mParamsMap.put("ChannelType", String.valueOf(cpId));
        mParamsMap.put("ChannelID", String.valueOf(chenelId));
        mParamsMap.put("TargetUserID", String.valueOf(targetUId));
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.createAssetsOrderUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }
}
