/*
 * Holds search results: a game list and a list of SearchCatesetEntity groups, both stored and
 * returned by reference.
 */
package com.evrelio.android.app.entity;

import java.util.List;

public class SearchResultEntity {
    /**
     * 经典游戏列表
     */
    private List<GameEntity> GameList;

    /**
     * Reads the CategorySetList field declared below the accessors, which Java allows. It is null
     * until setCategorySetList runs.
     */
    public List<SearchCatesetEntity> getCategorySetList() {
        return CategorySetList;
    }

    public void setCategorySetList(List<SearchCatesetEntity> categorySetList) {
        CategorySetList = categorySetList;
    }

    public List<GameEntity> getGameList() {
        return GameList;
    }

    public void setGameList(List<GameEntity> gameList) {
        GameList = gameList;
    }

    /**
     * 标签显示结果
     */
    private List<SearchCatesetEntity> CategorySetList;

}
