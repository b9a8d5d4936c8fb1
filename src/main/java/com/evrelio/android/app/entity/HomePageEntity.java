/*
 * Bundles an ad list and a game list. The accessors return and store the list references
 * themselves, so edits made through a returned list show in this object.
 */
package com.evrelio.android.app.entity;

import java.util.ArrayList;

/**
 * 首页列表
 *
 */
public class HomePageEntity {
	/**
	 * 广告列表
	 */
	private ArrayList<AdListEntity> AdverList;
	/**
	 * 游戏列表
	 */
	private ArrayList<GameEntity> GameList;
	
	public ArrayList<GameEntity> getGameList() {
		return GameList;
	}
	public void setGameList(ArrayList<GameEntity> gameList) {
		GameList = gameList;
	}
	/**
	 * The accessor pair is named AdList while the field is AdverList, so renaming one does not
	 * rename the other.
	 */
	public ArrayList<AdListEntity> getAdList() {
		return AdverList;
	}
	public void setAdList(ArrayList<AdListEntity> adList) {
		AdverList = adList;
	}

}
