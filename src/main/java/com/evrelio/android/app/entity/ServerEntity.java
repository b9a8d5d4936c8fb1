/*
 * Describes one game server opening: game ID, name and icon, a discount, a Mono text field, the
 * server name, an int opening type and the opening date as text. The accessors read and write
 * fields with no parsing or checks.
 */
package com.evrelio.android.app.entity;

/**
 * 游戏开服信息
 *
 */
public class ServerEntity {

	/**
	 * 游戏ID
	 */
	private int GameID;
	/**
	 * 名称
	 */
	private String GameName;
	/**
	 * 图标
	 */
	private String GameIcon;
	/**
	 * 折扣
	 */
	private String Discount;
	private String Mono;
	/**
	 * 服务器名称
	 */
	private String ServerName;

	/**
	 * 服务器类型
	 */
	private int OpeningType;
	/**
	 * 开服时间
	 */
	private String OpeningDate;

	public int getGameID() {
		return GameID;
	}
	public void setGameID(int gameID) {
		GameID = gameID;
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
	/**
	 * The discount is a String, so any numeric use needs parsing outside this class.
	 */
	public String getDiscount() {
		return Discount;
	}
	public void setDiscount(String discount) {
		Discount = discount;
	}
	public String getMono() {
		return Mono;
	}
	public void setMono(String mono) {
		Mono = mono;
	}
	public String getServerName() {
		return ServerName;
	}
	public void setServerName(String serverName) {
		ServerName = serverName;
	}
	/**
	 * Reads 0 until set; the class defines no allowed values for the type.
	 */
	public int getOpeningType() {
		return OpeningType;
	}
	public void setOpeningType(int openingType) {
		OpeningType = openingType;
	}
	/**
	 * The date is kept as text, so sorting by it compares strings unless the caller parses it
	 * first.
	 */
	public String getOpeningDate() {
		return OpeningDate;
	}
	public void setOpeningDate(String openingDate) {
		OpeningDate = openingDate;
	}
	
	

}
