/*
 * Holds one advertisement entry: strings for title, subtitle, summary, three picture sizes and a
 * target link, plus an int highlight flag, with only getters and setters.
 */
package com.evrelio.android.app.entity;

public class AdListEntity {

    /**
     * 标题
     */
    private String Title;
    public String getTitle() {
        return Title;
    }

    public void setTitle(String value) {
        this.Title = value;
    }

    /**
     * 子标题
     */
    private String SubTitle;
    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String value) {
        this.SubTitle = value;
    }

    /**
     * 摘要
     */
    private String Summary;
    public String getSummary() {
        return Summary;
    }

    public void setSummary(String value) {
        this.Summary = value;
    }

    /**
     * 大图
     */
    private String MaxPic;
    /**
     * The three picture fields are independent, and nothing here falls back from one size to
     * another when a field is null.
     */
    public String getMaxPic() {
        return MaxPic;
    }

    public void setMaxPic(String value) {
        this.MaxPic = value;
    }

    /**
     * 中图
     */
    private String MidPic;
    public String getMidPic() {
        return MidPic;
    }

    public void setMidPic(String value) {
        this.MidPic = value;
    }

    /**
     * 小图
     */
    private String MinPic;
    public String getMinPic() {
        return MinPic;
    }

    public void setMinPic(String value) {
        this.MinPic = value;
    }

    /**
     * 目标链接
     */
    private String TargetUrl;
    public String getTargetUrl() {
        return TargetUrl;
    }

    public void setTargetUrl(String value) {
        this.TargetUrl = value;
    }

    /**
     * 是否首推
     */
    private int IsHighlight;
    /**
     * Kept as an int, so it reads 0 when never set and any numeric value passes through unchanged.
     */
    public int getIsHighlight() {
        return IsHighlight;
    }

    public void setIsHighlight(int value) {
        this.IsHighlight = value;
    }
}
