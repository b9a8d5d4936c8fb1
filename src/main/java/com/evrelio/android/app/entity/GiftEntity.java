/*
 * Holds one claimed gift record: an ID, name, icon, expiry date and code as Strings, plus two int
 * flags for expiry and use. Each getter returns its field and each setter overwrites it with no
 * checks, so any value, null included, passes through unchanged.
 */
package com.evrelio.android.app.entity;

/**
 * 已领取礼包列表
 *
 */
public class GiftEntity {
    /**
     * Kept as a String here, while ReceiveGiftEntity stores its gift ID as an int.
     */
    private String GiftID;
    private String GiftName;
    private String GiftIcon;
    private String ExpiryDate;
    private String GiftCode;
    /**
     * An int, not a boolean: it reads 0 until set, and the class puts no limit on other values.
     */
    private int IsExpiryed;
    private int IsUsed;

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

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }

    public String getGiftCode() {
        return GiftCode;
    }

    public void setGiftCode(String giftCode) {
        GiftCode = giftCode;
    }

    public int getIsExpiryed() {
        return IsExpiryed;
    }

    public void setIsExpiryed(int isExpiryed) {
        IsExpiryed = isExpiryed;
    }

    public int getIsUsed() {
        return IsUsed;
    }

    public void setIsUsed(int isUsed) {
        IsUsed = isUsed;
    }
}
