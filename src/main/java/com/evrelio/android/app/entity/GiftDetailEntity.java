/*
 * Holds the details of one gift pack: identifiers, status, name, icon, text fields, counts and
 * three pairs of start and end dates. All values are stored as set, with no checks between them.
 */
package com.evrelio.android.app.entity;

public class GiftDetailEntity {

    /**
     * 游戏id
     */
    private int GameID;
    /**
     * GameID links the gift to a game by id only; no game object is held.
     */
    public int getGameID() {
        return GameID;
    }

    public void setGameID(int value) {
        this.GameID = value;
    }

    /**
     * The status is an int, and no values are checked or mapped here.
     */
    private int GiftStatus;
    public int getGiftStatus() {
        return GiftStatus;
    }

    public void setGiftStatus(int value) {
        this.GiftStatus = value;
    }

    private int GiftID;
    public int getGiftID() {
        return GiftID;
    }

    public void setGiftID(int value) {
        this.GiftID = value;
    }

    /**
     * 礼包名字
     */
    private String GiftName;

    public String getGiftName() {
        return GiftName;
    }

    public void setGiftName(String value) {
        this.GiftName = value;
    }

    /**
     * Icon and details are strings with no default, so they read null until set.
     */
    private String GiftIcon;

    public String getGiftIcon() {
        return GiftIcon;
    }

    public void setGiftIcon(String value) {
        this.GiftIcon = value;
    }

    private String Details;

    public String getDetails() {
        return Details;
    }

    public void setDetails(String value) {
        this.Details = value;
    }

    /**
     * 总数
     */
    private int TotalCount;

    /**
     * TotalCount and HandOut are separate ints, and nothing here ties one to the other.
     */
    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int value) {
        this.TotalCount = value;
    }

    /**
     * 已领数量
     */
    private int HandOut;

    public int getHandOut() {
        return HandOut;
    }

    public void setHandOut(int value) {
        this.HandOut = value;
    }

    /**
     * There are three date pairs: StartDate/EndDate, ValidStartDate/ValidEndDate and
     * AmoyStartDate/AmoyEndDate. Each is a string, with no ordering check between start and end.
     */
    private String StartDate;

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String value) {
        this.StartDate = value;
    }

    private String EndDate;

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String value) {
        this.EndDate = value;
    }

    /**
     * 礼包说明
     */
    private String Instructions;

    public String getInstructions() {
        return Instructions;
    }

    public void setInstructions(String value) {
        this.Instructions = value;
    }

    /**
     * 领取提示
     */
    private String Remind;

    /**
     * Remind and Instructions are separate text fields, returned exactly as set.
     */
    public String getRemind() {
        return Remind;
    }

    public void setRemind(String value) {
        this.Remind = value;
    }

    private String ValidStartDate;

    public String getValidStartDate() {
        return ValidStartDate;
    }

    public void setValidStartDate(String value) {
        this.ValidStartDate = value;
    }

    private String ValidEndDate;

    public String getValidEndDate() {
        return ValidEndDate;
    }

    public void setValidEndDate(String value) {
        this.ValidEndDate = value;
    }

    private String AmoyStartDate;

    public String getAmoyStartDate() {
        return AmoyStartDate;
    }

    public void setAmoyStartDate(String value) {
        this.AmoyStartDate = value;
    }

    private String AmoyEndDate;

    public String getAmoyEndDate() {
        return AmoyEndDate;
    }

    public void setAmoyEndDate(String value) {
        this.AmoyEndDate = value;
    }

    /**
     * A stored string, not computed from the counts; with TotalCount 100 and HandOut 30 it still
     * holds only what was set, not 70.
     */
    private String RemainPercentage;
    public String getRemainPercentage() {
        return RemainPercentage;
    }

    public void setRemainPercentage(String value) {
        this.RemainPercentage = value;
    }
}
