/*
 * Holds one recommended game: an int ID, name, icon and description. It implements Serializable,
 * and its fields are all int or String.
 */
package com.evrelio.android.app.entity;

import java.io.Serializable;

public class RecommendsListEntity implements Serializable {
    /**
     * 游戏Id
     */
    private int GameID;
    /**
     * 游戏名称
     */
    private String GameName;
    /**
     * 游戏ICON
     */
    private String GameIcon;

    /**
     * 游戏介绍
     */
    private String GameDesc;

    /**
     * The accessors are named GameId while the field is GameID, so JavaBeans tools see a property
     * named gameId, and renaming the field leaves the accessor names as they are.
     */
    public int getGameId() {
        return GameID;
    }

    /**
     * this.GameID is the same field the getter reads; the prefix is optional here because the
     * parameter name differs.
     */
    public void setGameId(int gameId) {
        this.GameID = gameId;
    }

    public String getGameName() {
        return GameName;
    }

    public void setGameName(String gameName) {
        GameName = gameName;
    }

    public String getGameIcon() {
        return GameIcon;
    }

    public void setGameIcon(String gameIcon) {
        GameIcon = gameIcon;
    }

    public String getGameDesc() {
        return GameDesc;
    }

    public void setGameDesc(String gameDesc) {
        GameDesc = gameDesc;
    }
}
