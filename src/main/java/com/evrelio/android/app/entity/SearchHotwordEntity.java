/*
 * Holds one hot search term: a keyword, a link URL and an int highlight flag.
 */
package com.evrelio.android.app.entity;

/**
 * 热搜词
 *
 */
public class SearchHotwordEntity {
    /**
     * 关键字
     */
    private String Keyword;
    /**
     * 链接
     */
    private String Url;
    /**
     * 是否高亮
     */
    private int IsHighlight;

    public String getKeyword() {
        return Keyword;
    }

    public void setKeyword(String keyword) {
        Keyword = keyword;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    /**
     * Despite the is prefix, this returns an int, not a boolean, so callers compare it with a
     * number. It reads 0 until set.
     */
    public int isHighlight() {
        return IsHighlight;
    }

    public void setHighlight(int isHighlight) {
        IsHighlight = isHighlight;
    }
}
