/*
 * Holds the result of claiming a gift: the gift's ID as an int and the code received.
 */
package com.evrelio.android.app.entity;

/**
 * 领取礼包返回
 *
 */
public class ReceiveGiftEntity {
	/**
	 * 礼包ID
	 */
	private int GiftID ;
	
	/**
	 * 礼包CODE
	 */
	private String GiftCode;
	
	/**
	 * Reads 0 until set. GiftEntity keeps its ID as a String, so comparing the two needs a
	 * conversion.
	 */
	public int getGiftID() {
		return GiftID;
	}
	public void setGiftID(int giftID) {
		GiftID = giftID;
	}
	public String getGiftCode() {
		return GiftCode;
	}
	public void setGiftCode(String giftCode) {
		GiftCode = giftCode;
	}
	
	

}
