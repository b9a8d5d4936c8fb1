/*
 * Holds one payment-method share of an order: the method's title and the amount paid through it,
 * both Strings, with plain accessors.
 */
package com.evrelio.android.app.entity;

public class OrderPayEntity {
    /**
     * 支付方式名称
     */
    private String Title;
    /**
     * 支付金额
     */
    private String TransAmount;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTransAmount() {
        return TransAmount;
    }

    public void setTransAmount(String transAmount) {
        TransAmount = transAmount;
    }
}
