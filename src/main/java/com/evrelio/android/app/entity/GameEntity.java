/*
 * Holds a game as shown in a list: id, package name, icon, name, type, size, download count and
 * link, a rating, a flag string, introduction, discount and an int ad marker. Unlike
 * GameDetailEntity it is neither Serializable nor Parcelable, so it cannot be put into an Intent
 * extra as it is.
 */
package com.evrelio.android.app.entity;

public class GameEntity{
    /**
     * 游戏Id
     */
    private int GameId;

    public int getGameId() {
        return GameId;
    }

    public void setGameId(int value) {
        this.GameId = value;
    }

    /**
     * 游戏包名
     */
    private String GamePackageName;

    public String getGamePackageName() {
        return GamePackageName;
    }

    public void setGamePackageName(String value) {
        this.GamePackageName = value;
    }

    /**
     * 图标
     */
    private String GameIcon;

    public String getGameIcon() {
        return GameIcon;
    }

    public void setGameIcon(String value) {
        this.GameIcon = value;
    }

    /**
     * 游戏名字
     */
    private String GameName;

    public String getGameName() {
        return GameName;
    }

    public void setGameName(String value) {
        this.GameName = value;
    }

    /**
     * 游戏类型
     */
    private String GameTypeName;

    public String getGameTypeName() {
        return GameTypeName;
    }

    public void setGameTypeName(String value) {
        this.GameTypeName = value;
    }

    /**
     * 游戏大小
     */
    private String GameSize;

    public String getGameSize() {
        return GameSize;
    }

    public void setGameSize(String value) {
        this.GameSize = value;
    }

    /**
     * 下载数量
     */
    private int GameDownloadCount;

    /**
     * The download count is an int here, while GameDetailEntity keeps its count as a string, so
     * moving a value between the two needs a conversion.
     */
    public int getGameDownloadCount() {
        return GameDownloadCount;
    }

    public void setGameDownloadCount(int value) {
        this.GameDownloadCount = value;
    }

    /**
     * 下载地址
     */
    private String GameDownloadUrl;

    public String getGameDownloadUrl() {
        return GameDownloadUrl;
    }

    public void setGameDownloadUrl(String value) {
        this.GameDownloadUrl = value;
    }

    /**
     * 游戏评级
     */
    private int GameMark;

    /**
     * The rating is an int, with no range enforced here.
     */
    public int getGameMark() {
        return GameMark;
    }

    public void setGameMark(int value) {
        this.GameMark = value;
    }

    /**
     * 游戏标识
     */
    private String GameFlag;

    /**
     * GameFlag is a free-form string, separate from the int IsAd marker.
     */
    public String getGameFlag() {
        return GameFlag;
    }

    public void setGameFlag(String value) {
        this.GameFlag = value;
    }

    /**
     * 描述
     */
    private String GameIntroduction;

    public String getGameIntroduction() {
        return GameIntroduction;
    }

    public void setGameIntroduction(String value) {
        this.GameIntroduction = value;
    }
    /**
     * 折扣
     */
    private String Discount;
    public String getDiscount() {
        return Discount;
    }

    public void setDiscount(String value) {
        this.Discount = value;
    }
    /**
     * 是否是广告
     */
    private int IsAd;
    /**
     * IsAd reads 0 until set, so a record that never received it looks the same as one set to 0.
     */
    public int getIsAd() {
        return IsAd;
    }

    public void setIsAd(int value) {
        this.IsAd = value;
    }
}
