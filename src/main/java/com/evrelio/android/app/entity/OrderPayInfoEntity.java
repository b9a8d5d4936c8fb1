/*
 * Wraps a list of OrderEntity records. The getter returns the stored list itself, which is null
 * until set.
 */
package com.evrelio.android.app.entity;

import java.util.ArrayList;

public class OrderPayInfoEntity {
    /**
     * 订单列表 * 全部为总订单列表
     */
    private ArrayList<OrderEntity> OrderList;

    public ArrayList<OrderEntity> getOrderList() {
        return OrderList;
    }

    public void setOrderList(ArrayList<OrderEntity> orderList) {
        OrderList = orderList;
    }
}
