/*
 * Gathers the data for a top-up choice: the list of RechargeInfoEntity options, a list of
 * ChannelInfoEntity entries, the paying account and a currency balance. The accessors store and
 * return the list references themselves, with no checks.
 */
package com.evrelio.android.app.entity;

import java.util.ArrayList;

public class RechargeListInfoEntity {
    /**
     * 充值面值信息
     */
    private ArrayList<RechargeInfoEntity> RechargeInfo;
    /**
     * 充值渠道信息
     */
    private ArrayList<ChannelInfoEntity> ChannelInfo;
    /**
     * 帐号
     */
    private String PayUserAccount;
    /**
     * 乐比数量
     */
    private String GoldValue;

    public ArrayList<RechargeInfoEntity> getRechargeInfo() {
        return RechargeInfo;
    }

    public void setRechargeInfo(ArrayList<RechargeInfoEntity> rechargeInfo) {
        RechargeInfo = rechargeInfo;
    }

    public ArrayList<ChannelInfoEntity> getChannelInfo() {
        return ChannelInfo;
    }

    public void setChannelInfo(ArrayList<ChannelInfoEntity> channelInfo) {
        ChannelInfo = channelInfo;
    }

    public String getPayUserAccount() {
        return PayUserAccount;
    }

    public void setPayUserAccount(String payUserAccount) {
        PayUserAccount = payUserAccount;
    }

    /**
     * This GoldValue is a String, while RechargeInfoEntity's GoldValue is an int. No code here
     * links the two.
     */
    public String getGoldValue() {
        return GoldValue;
    }

    public void setGoldValue(String goldValue) {
        GoldValue = goldValue;
    }
}
