/*
 * Describes one top-up option: an ID, the currency amount it grants, its price and an int hot
 * flag, with plain accessors.
 */
package com.evrelio.android.app.entity;

/**
 * 充值面值信息
 */
public class RechargeInfoEntity {
    /**
     * 商品ID
     */
    private int RechargeID;
    /**
     * 面值
     */
    private int GoldValue;
    /**
     * 价格
     */
    private double PayPrice;
    /**
     * 是否热门
     */
    private int IsHot;

    public int getRechargeID() {
        return RechargeID;
    }

    public void setRechargeID(int rechargeID) {
        RechargeID = rechargeID;
    }

    public int getGoldValue() {
        return GoldValue;
    }

    public void setGoldValue(int goldValue) {
        GoldValue = goldValue;
    }

    /**
     * The price is a double while GoldValue is an int, so amount and price use different numeric
     * types, and neither is derived from the other.
     */
    public double getPayPrice() {
        return PayPrice;
    }

    public void setPayPrice(double payPrice) {
        PayPrice = payPrice;
    }

    /**
     * An int flag that reads 0 until set; the class defines no meaning for any value.
     */
    public int getIsHot() {
        return IsHot;
    }

    public void setIsHot(int isHot) {
        IsHot = isHot;
    }
}
