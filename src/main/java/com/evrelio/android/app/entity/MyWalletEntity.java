/*
 * Holds a wallet summary: a total kept as text and the list of GoldEntity entries.
 */
package com.evrelio.android.app.entity;

import java.util.List;

public class MyWalletEntity {
    /**
     * 总金币数
     */
    private String TotalGold;
    /**
     * 金币列表
     */
    private List<GoldEntity> GoldList;

    /**
     * TotalGold is stored as given; nothing here sums the GoldAmount values of the list to produce
     * it.
     */
    public String getTotalGold() {
        return TotalGold;
    }

    public void setTotalGold(String totalGold) {
        TotalGold = totalGold;
    }

    public List<GoldEntity> getGoldList() {
        return GoldList;
    }

    public void setGoldList(List<GoldEntity> goldList) {
        GoldList = goldList;
    }
}
