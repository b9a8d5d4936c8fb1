/*
 * Describes one game server opening with a name, an int type, a date string and an int state. It
 * is Serializable so it can be carried inside GameDetailEntity's open-server list.
 */
package com.evrelio.android.app.entity;

import java.io.Serializable;

public class GameServerEntity implements Serializable {

    /**
     * 服务器名称
     */
    private String ServerName;
    public String getServerName() {
        return ServerName;
    }

    public void setServerName(String value) {
        this.ServerName = value;
    }

    /**
     * 开服分类
     */
    private int OpeningType;
    public int getOpeningType() {
        return OpeningType;
    }

    public void setOpeningType(int value) {
        this.OpeningType = value;
    }

    /**
     * 开启时间
     */
    private String OpeningDate;
    /**
     * The date is kept as text and is not parsed or validated here.
     */
    public String getOpeningDate() {
        return OpeningDate;
    }

    public void setOpeningDate(String value) {
        this.OpeningDate = value;
    }

    /**
     * 开服状态
     */
    private int OpeningState;
    public int getOpeningState() {
        return OpeningState;
    }

    public void setOpeningState(int value) {
        this.OpeningState = value;
    }
}
