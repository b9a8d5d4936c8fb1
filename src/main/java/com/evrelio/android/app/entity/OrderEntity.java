/*
 * Describes one order: title, order number, amount, status and time as Strings, plus a list of
 * OrderPayEntity entries showing how it was paid. The accessors only read and write fields.
 */
package com.evrelio.android.app.entity;

import java.util.ArrayList;

public class OrderEntity {
    /**
     * 订单标题
     */
    private String Title;
    /**
     * 订单号
     */
    private String OrderNo;
    /**
     * 订单金额
     */
    private String TransAmount;
    /**
     * 支付状态
     */
    private String TransStatus;
    /**
     * 支付时间
     */
    private String TransTime;
    /**
     * 订单支付方式列表
     */
    private ArrayList<OrderPayEntity> OrderPayList;

    /**
     * The list is kept by reference and never compared with TransAmount. Nothing here makes the
     * per-method amounts add up to the order total.
     */
    public ArrayList<OrderPayEntity> getOrderPayList() {
        return OrderPayList;
    }

    public void setOrderPayList(ArrayList<OrderPayEntity> orderPayList) {
        OrderPayList = orderPayList;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    /**
     * The amount is text, so a value such as "12.50" must be parsed before any arithmetic.
     */
    public String getTransAmount() {
        return TransAmount;
    }

    public void setTransAmount(String transAmount) {
        TransAmount = transAmount;
    }

    /**
     * The status is free text; the class defines no allowed values.
     */
    public String getTransStatus() {
        return TransStatus;
    }

    public void setTransStatus(String transStatus) {
        TransStatus = transStatus;
    }

    public String getTransTime() {
        return TransTime;
    }

    public void setTransTime(String transTime) {
        TransTime = transTime;
    }
}
