/*
 * Holds one currency entry for display: a title, an amount kept as text, an icon, a platform ID
 * and a scope description. Each accessor reads or writes one field with no checks or conversion.
 */
package com.evrelio.android.app.entity;

/**
 * 通用金币
 *
 */
public class GoldEntity {

    /**
     * 汇总的名称 （乐必，乐印,面值）
     */
    private String Title;
    /**
     * 币种数量
     */
    private String GoldAmount;
    /**
     * 币种图标
     */
    private String GoldIcon;
    /**
     * 平台ID
     */
    private int Platform;
    /**
     * 通用金币作用域描述
     */
    private String ScopeDesc;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getGoldIcon() {
        return GoldIcon;
    }

    public void setGoldIcon(String goldIcon) {
        GoldIcon = goldIcon;
    }

    /**
     * Returns the amount as the String it was set with; any numeric parsing is left to the caller.
     */
    public String getGoldAmount() {
        return GoldAmount;
    }

    public void setGoldAmount(String goldAmount) {
        GoldAmount = goldAmount;
    }

    /**
     * Returns 0 until setPlatform is called.
     */
    public int getPlatform() {
        return Platform;
    }

    public void setPlatform(int platform) {
        Platform = platform;
    }

    public String getScopeDesc() {
        return ScopeDesc;
    }

    public void setScopeDesc(String scopeDesc) {
        ScopeDesc = scopeDesc;
    }
}
