/*
 * Wraps the list of ServerEntity opening records. getServerList returns that list itself, which is
 * null until it is set.
 */
package com.evrelio.android.app.entity;

import java.util.ArrayList;

/**
 * 开服信息时间表
 *
 */
public class OpenserviceEntity {
	private ArrayList<ServerEntity> ServerList;

	public ArrayList<ServerEntity> getServerList() {
		return ServerList;
	}

	public void setServerList(ArrayList<ServerEntity> serverList) {
		ServerList = serverList;
	}
	
	
}
