/*
 * Holds six badge counters as long values. Each reads 0 until set, and the setters store any
 * value, negatives included, without checks.
 */
package com.evrelio.android.app.entity;

/**
 * 菜单角标
 *
 */
public class MenuHotEntity {
	/**
	 * 消息
	 */
	private long Message;
	/**
	 * 签到
	 */
	private long Rect;
	/**
	 * 礼包
	 */
	private long Pack;
	/**
	 * 攻略
	 */
	private long Article;
	/**
	 * 活动
	 */
	private long Activity;
	/**
	 * 客服
	 */
	private long Service;
	
	/**
	 * Long counters allow values beyond int range; nothing here caps, resets or sums them.
	 */
	public long getMessage() {
		return Message;
	}
	public void setMessage(long message) {
		Message = message;
	}
	public long getRect() {
		return Rect;
	}
	public void setRect(long rect) {
		Rect = rect;
	}
	public long getPack() {
		return Pack;
	}
	public void setPack(long pack) {
		Pack = pack;
	}
	public long getArticle() {
		return Article;
	}
	public void setArticle(long article) {
		Article = article;
	}
	public long getActivity() {
		return Activity;
	}
	public void setActivity(long activity) {
		Activity = activity;
	}
	public long getService() {
		return Service;
	}
	public void setService(long service) {
		Service = service;
	}
	
	
}
