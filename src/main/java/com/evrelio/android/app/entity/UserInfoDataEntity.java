/*
 * Pairs a user's profile (UserInfoEntity) with the menu badge counters (MenuHotEntity). Both
 * fields are null until their setters run, and the getters return the stored objects themselves.
 */
package com.evrelio.android.app.entity;

/**
 * 用户信息
 *
 */
public class UserInfoDataEntity {
    /**
     * 菜单角标
     */
    private MenuHotEntity MenuHot;
    /**
     * 用户信息
     */
    private UserInfoEntity UserInfo;

    public UserInfoEntity getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfoEntity userInfo) {
        UserInfo = userInfo;
    }

    public MenuHotEntity getMenuHot() {
        return MenuHot;
    }

    public void setMenuHot(MenuHotEntity menuHot) {
        MenuHot = menuHot;
    }
}
