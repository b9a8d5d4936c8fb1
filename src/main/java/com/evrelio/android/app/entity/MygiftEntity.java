/*
 * Wraps the list of claimed GiftEntity records. The getter returns the stored list, which is null
 * until setGiftList runs.
 */
package com.evrelio.android.app.entity;

import java.util.ArrayList;

/**
 * 已领取的礼包
 *
 */
public class MygiftEntity {
    /**
     * 礼包列表
     */
    private ArrayList<GiftEntity> GiftList;

    public ArrayList<GiftEntity> getGiftList() {
        return GiftList;
    }

    public void setGiftList(ArrayList<GiftEntity> giftList) {
        GiftList = giftList;
    }
}
