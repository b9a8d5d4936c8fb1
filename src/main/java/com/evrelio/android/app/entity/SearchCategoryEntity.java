/*
 * Pairs a search category's long ID with its title. It implements Serializable, and its accessors
 * read and write fields without checks.
 */
package com.evrelio.android.app.entity;

import java.io.Serializable;

/**
 * 标签管理
 *
 */
public class SearchCategoryEntity implements Serializable {
    /**
     * 分类ID
     */
    private long CateID;
    /**
     * 名称
     */
    private String CateTitle;

    /**
     * Returns 0 until setCateID is called.
     */
    public long getCateID() {
        return CateID;
    }

    public void setCateID(long cateID) {
        CateID = cateID;
    }

    public String getCateTitle() {
        return CateTitle;
    }

    public void setCateTitle(String cateTitle) {
        CateTitle = cateTitle;
    }
}
