/*
 * Groups search categories: an int group type, a group title and a list of SearchCategoryEntity.
 * Serializing an instance also serializes the list, which works only if the list implementation is
 * itself serializable; the entries implement Serializable.
 */
package com.evrelio.android.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 标签显示列表
 *
 */
public class SearchCatesetEntity implements Serializable {
    /**
     * 分组类型
     */
    private int CatesetType;
    /**
     * 分组名称
     */
    private String CatesetTitle;
    /**
     * 分类列表
     */
    private List<SearchCategoryEntity> CategoryList;

    public int getCatesetType() {
        return CatesetType;
    }

    public void setCatesetType(int catesetType) {
        CatesetType = catesetType;
    }

    public String getCatesetTitle() {
        return CatesetTitle;
    }

    public void setCatesetTitle(String catesetTitle) {
        CatesetTitle = catesetTitle;
    }

    /**
     * Returns the stored list itself, which is null until setCategoryList runs.
     */
    public List<SearchCategoryEntity> getCategoryList() {
        return CategoryList;
    }

    public void setCategoryList(List<SearchCategoryEntity> categoryList) {
        CategoryList = categoryList;
    }
}
