/*
 * Plain data holder for one voucher: platform, expiry and use flags, display texts, discount
 * amount, validity dates and scope, each read through a getter with no setters or logic.
 */
package com.evrelio.android.app.entity;

/**
 * 代金券
 */
public class VoucherEntity {
    /**
     * Field names match the response keys. Platform: 0 iOS and Android, 1 iOS, 2 Android;
     * IsExpiryed / IsUsed: 0 or 1.
     */
    private int Platform;
    private int IsExpiryed;
    private int IsUsed;
    private String VoucherIcon;
    private String VoucherName;
    private String DiscountDesc;
    /**
     * The amount is a double, while the dates below stay as raw strings and are never parsed here.
     */
    private double DiscountPrice;
    private String StartDate;
    private String EndDate;
    private String ScopeDesc;

    public int getPlatform() {
        return Platform;
    }

    /**
     * Returns the raw int flag, not a boolean.
     */
    public int getIsExpiryed() {
        return IsExpiryed;
    }

    public int getIsUsed() {
        return IsUsed;
    }

    public String getVoucherIcon() {
        return VoucherIcon;
    }

    public String getVoucherName() {
        return VoucherName;
    }

    public String getDiscountDesc() {
        return DiscountDesc;
    }

    public double getDiscountPrice() {
        return DiscountPrice;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getScopeDesc() {
        return ScopeDesc;
    }
}
