/*
 * Holds one transaction record with trade number, title, amount, status and time, all Strings,
 * behind plain accessors.
 */
package com.evrelio.android.app.entity;

/**
 * 支付信息
 *
 */
public class PayEntity {
	/**
	 * Uses TradeNo where OrderEntity uses OrderNo, and it has no per-method pay list.
	 */
	private String TradeNo ;
	private String Title ;
	/**
	 * The amount is text; nothing here parses or validates it.
	 */
	private String TransAmount ;
	private String TransStatus ;
	private String TransTime ;
	
	
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getTradeNo() {
		return TradeNo;
	}
	public void setTradeNo(String tradeNo) {
		TradeNo = tradeNo;
	}
	public String getTransAmount() {
		return TransAmount;
	}
	public void setTransAmount(String transAmount) {
		TransAmount = transAmount;
	}
	public String getTransStatus() {
		return TransStatus;
	}
	public void setTransStatus(String transStatus) {
		TransStatus = transStatus;
	}
	public String getTransTime() {
		return TransTime;
	}
	public void setTransTime(String transTime) {
		TransTime = transTime;
	}
	
	

}
