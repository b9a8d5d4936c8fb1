/*
 * Carries the result of creating an order: channel and provider identifiers named like those in
 * ChannelInfoEntity, the trade and merchant order numbers, and a payload of unspecified type.
 */
package com.evrelio.android.app.entity;

public class CreateOrderEntity {
    /**
     * 渠道id
     */
    private int ChannelID;

    public int getChannelID() {
        return ChannelID;
    }

    public void setChannelID(int value) {
        this.ChannelID = value;
    }

    /**
     * 渠道类型
     */
    private int ChannelType;

    public int getChannelType() {
        return ChannelType;
    }

    public void setChannelType(int value) {
        this.ChannelType = value;
    }

    /**
     * 交易单号
     */
    private String TradeNo;

    /**
     * TradeNo and MerchantNo are separate strings, and neither is derived from the other here.
     */
    public String getTradeNo() {
        return TradeNo;
    }

    public void setTradeNo(String value) {
        this.TradeNo = value;
    }

    /**
     * 商户订单号
     */
    private String MerchantNo;

    public String getMerchantNo() {
        return MerchantNo;
    }

    public void setMerchantNo(String value) {
        this.MerchantNo = value;
    }

    /**
     * 参数Data
     */
    private Object PayData;

    /**
     * Typed as Object, so callers must check or cast it themselves; whatever was set is returned
     * as is.
     */
    public Object getPayData() {
        return PayData;
    }

    public void setPayData(Object value) {
        this.PayData = value;
    }

    /**
     * 供应商id
     */
    private int ProviderID;

    public int getProviderID() {
        return ProviderID;
    }

    public void setProviderID(int value) {
        this.ProviderID = value;
    }

    /**
     * 渠道编码
     */
    private String ProviderCode;

    public String getProviderCode() {
        return ProviderCode;
    }

    public void setProviderCode(String value) {
        this.ProviderCode = value;
    }
}
