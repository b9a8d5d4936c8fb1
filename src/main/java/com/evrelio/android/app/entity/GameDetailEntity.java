/*
 * Holds the full detail record of a game: descriptive strings, a star count, picture URLs, and
 * lists of gifts, recommendations, open servers and notices. It implements Serializable, so Java
 * serialization writes every field, nested lists included. Values such as size, download count,
 * update time and discount are kept as strings and never parsed here.
 */
package com.evrelio.android.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * With no declared serialVersionUID, Java derives one from the class's shape, so adding or
 * removing a field changes it and older serialized copies no longer deserialize.
 */
public class GameDetailEntity implements Serializable {
    /**
     * 游戏名称
     */
    private String GameName;

    public String getGameName() {
        return GameName;
    }

    public void setGameName(String value) {
        this.GameName = value;
    }

    /**
     * 游戏包名
     */
    private String GamePackageName;

    /**
     * The package name and BundleId are separate fields, and nothing here keeps them equal.
     */
    public String getGamePackageName() {
        return GamePackageName;
    }

    public void setGamePackageName(String value) {
        this.GamePackageName = value;
    }

    /**
     * 游戏图标
     */
    private String GameIcon;

    public String getGameIcon() {
        return GameIcon;
    }

    public void setGameIcon(String value) {
        this.GameIcon = value;
    }

    /**
     * 游戏星级
     */
    private int GameStar;

    /**
     * The star rating is an int, and no range is enforced here.
     */
    public int getGameStar() {
        return GameStar;
    }

    public void setGameStar(int value) {
        this.GameStar = value;
    }

    /**
     * 游戏介绍
     */
    private String GameIntroduction;

    public String getGameIntroduction() {
        return GameIntroduction;
    }

    public void setGameIntroduction(String value) {
        this.GameIntroduction = value;
    }

    /**
     * 游戏分类
     */
    private String GameCateName;

    public String getGameCateName() {
        return GameCateName;
    }

    public void setGameCateName(String value) {
        this.GameCateName = value;
    }

    /**
     * 游戏语言
     */
    private String GameLanguage;

    public String getGameLanguage() {
        return GameLanguage;
    }

    public void setGameLanguage(String value) {
        this.GameLanguage = value;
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
     * 游戏包下载地址
     */
    private String GameDownloadUrl;

    public String getGameDownloadUrl() {
        return GameDownloadUrl;
    }

    public void setGameDownloadUrl(String value) {
        this.GameDownloadUrl = value;
    }

    /**
     * 游戏包名称
     */
    private String BundleId;

    public String getBundleId() {
        return BundleId;
    }

    public void setBundleId(String value) {
        this.BundleId = value;
    }

    /**
     * 版本号
     */
    private String GameVerNo;

    public String getGameVerNo() {
        return GameVerNo;
    }

    public void setGameVerNo(String value) {
        this.GameVerNo = value;
    }

    /**
     * 更新时间
     */
    private String GameUpdateTime;

    public String getGameUpdateTime() {
        return GameUpdateTime;
    }

    public void setGameUpdateTime(String value) {
        this.GameUpdateTime = value;
    }

    /**
     * 下载人数
     */
    private String GameDownCount;

    public String getGameDownCount() {
        return GameDownCount;
    }

    public void setGameDownCount(String value) {
        this.GameDownCount = value;
    }

    /**
     * 游戏折扣
     */
    private String Discount;

    /**
     * Discount is free text, returned in whatever format it was set.
     */
    public String getDiscount() {
        return Discount;
    }

    public void setDiscount(String value) {
        this.Discount = value;
    }

    /**
     * 游戏图片集合
     */
    private List<String> GamePic;

    /**
     * Each list getter returns the stored list itself, not a copy, and is null until set; changes
     * made through it show up in this object.
     */
    public List<String> getGamePic() {
        return GamePic;
    }

    public void setGamePic(List<String> value) {
        this.GamePic = value;
    }

    /**
     * 游戏礼包集合
     */
    private List<GiftListEntity> GiftList;

    /**
     * For serialization to succeed, each list and its elements must be serializable too;
     * GameServerEntity implements Serializable in its own class.
     */
    public List<GiftListEntity> getGiftList() {
        return GiftList;
    }

    public void setGiftList(List<GiftListEntity> value) {
        this.GiftList = value;
    }

    /**
     * 游戏推荐集合
     */
    private List<RecommendsListEntity> RecommendsList;

    public List<RecommendsListEntity> getRecommendsList() {
        return RecommendsList;
    }

    public void setRecommendsList(List<RecommendsListEntity> value) {
        this.RecommendsList = value;
    }

    /**
     * 游戏开服集合
     */
    private List<GameServerEntity> OpenServerList;

    public List<GameServerEntity> getOpenServerList() {
        return OpenServerList;
    }

    public void setOpenServerList(List<GameServerEntity> value) {
        this.OpenServerList = value;
    }

    /**
     * 游戏公告集合
     */
    private List<NoticeListEntity> NoticeList;

    public List<NoticeListEntity> getNoticeList() {
        return NoticeList;
    }

    public void setNoticeList(List<NoticeListEntity> value) {
        this.NoticeList = value;
    }
}
