/*
 * Describes an available update: a long version number, an int force flag, a title, content text
 * and a package URL.
 */
package com.evrelio.android.app.entity;

/**
 * 版本更新
 *
 */
public class UpdateEntity {
	/**
     * App版本
     */
    private long AppVer;
    /**
     * 是否强制更新
     */
    private int Forceupdate;
	/**
	 * 更新标题
	 */
	private String Title;
	/**
	 * 更新内容
	 */
	private String Content;
	/**
	 * 更新包链接地址
	 */
	private String Url;

	/**
	 * A long version lets callers compare versions numerically, for example 102 greater than 101,
	 * without parsing.
	 */
	public long getAppVer() {
		return AppVer;
	}
	public void setAppVer(long appVer) {
		AppVer = appVer;
	}
	/**
	 * An int flag that reads 0 until set; this class attaches no meaning to any value.
	 */
	public int getForceupdate() {
		return Forceupdate;
	}
	public void setForceupdate(int forceupdate) {
		Forceupdate = forceupdate;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}

	
}
