/*
 * Holds one notice entry: a type name, title and URL, all Strings. It implements Serializable, and
 * since its fields are Strings, an instance can be serialized whole. The accessors store and
 * return values without checks.
 */
package com.evrelio.android.app.entity;

import java.io.Serializable;

/**
 * 公告列表
 *
 */
public class NoticeListEntity implements Serializable  {
	private String NoticeTypeName;
	private String NoticeTitle;
	private String NoticeUrl;
	
	public String getNoticeTypeName() {
		return NoticeTypeName;
	}
	public void setNoticeTypeName(String noticeTypeName) {
		NoticeTypeName = noticeTypeName;
	}
	public String getNoticeTitle() {
		return NoticeTitle;
	}
	public void setNoticeTitle(String noticeTitle) {
		NoticeTitle = noticeTitle;
	}
	public String getNoticeUrl() {
		return NoticeUrl;
	}
	public void setNoticeUrl(String noticeUrl) {
		NoticeUrl = noticeUrl;
	}
	
	
}
