/*
 * Holds one message entry: a long ID, title, subtitle, creation date as text and a target URL.
 * Each accessor reads or writes a single field with no parsing or checks.
 */
package com.evrelio.android.app.entity;

/**
 * 消息列表
 *
 */
public class MessageEntity {
	/**
	 * 消息ID
	 */
	private long MessageID;
	/**
	 * 消息标题
	 */
	private String MessageTitle;
	/**
	 * 子标题
	 */
	private String SubTitle;
	/**
	 * 创建时间
	 */
	private String CreateDate;
	/**
	 * 点击链接
	 */
	private String TargetUrl;

	/**
	 * Returns 0 until setMessageID is called.
	 */
	public long getMessageID() {
		return MessageID;
	}
	public void setMessageID(long messageID) {
		MessageID = messageID;
	}
	public String getMessageTitle() {
		return MessageTitle;
	}
	public void setMessageTitle(String messageTitle) {
		MessageTitle = messageTitle;
	}
	public String getSubTitle() {
		return SubTitle;
	}
	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}
	/**
	 * The date stays a String; any formatting or parsing into a date type happens outside this
	 * class.
	 */
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getTargetUrl() {
		return TargetUrl;
	}
	public void setTargetUrl(String targetUrl) {
		TargetUrl = targetUrl;
	}
}
