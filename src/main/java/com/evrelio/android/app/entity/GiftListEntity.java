/*
 * Describes one gift on offer: ID, name, icon, total count, hand-out count, details, status and a
 * remaining percentage. The accessors read and write fields with no checks. The class implements
 * Serializable, and because every field is a String or int, an instance can be serialized as a
 * whole.
 */
package com.evrelio.android.app.entity;

import java.io.Serializable;

/**
 * 礼包列表
 *
 */
public class GiftListEntity implements Serializable {

    /**
     * Stored as text. Nothing here derives it from TotalCount and HandOut, so it changes only when
     * set.
     */
    private String RemainPercentage;

    public String getRemainPercentage() {
        return RemainPercentage;
    }

    public void setRemainPercentage(String remainPercentage) {
        RemainPercentage = remainPercentage;
    }

    private String GiftID;
    private String GiftName;
    private String GiftIcon;
    private int TotalCount;

    public String getGiftID() {
        return GiftID;
    }

    public void setGiftID(String giftID) {
        GiftID = giftID;
    }

    public String getGiftName() {
        return GiftName;
    }

    public void setGiftName(String giftName) {
        GiftName = giftName;
    }

    public String getGiftIcon() {
        return GiftIcon;
    }

    public void setGiftIcon(String giftIcon) {
        GiftIcon = giftIcon;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public int getHandOut() {
        return HandOut;
    }

    public void setHandOut(int handOut) {
        HandOut = handOut;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public int getGiftStatus() {
        return GiftStatus;
    }

    public void setGiftStatus(int giftStatus) {
        GiftStatus = giftStatus;
    }

    /**
     * These three fields sit after the accessors that use them, which Java allows anywhere in the
     * class body.
     */
    private int HandOut;
    private String Details;
    private int GiftStatus;
}
