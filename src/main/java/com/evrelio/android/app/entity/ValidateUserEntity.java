/*
 * Holds a single int UserID with plain accessors; it reads 0 until set.
 */
package com.evrelio.android.app.entity;

/**
 * 验证是否存在
 *
 */
public class ValidateUserEntity {
	/**
	 * 是否存在
	 */
	private int UserID;

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}
	
}
