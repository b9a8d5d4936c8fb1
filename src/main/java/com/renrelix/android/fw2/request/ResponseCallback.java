package com.renrelix.android.fw2.request;

import com.android.volley.VolleyError;

/**
 * Both handlers get the requestId so one callback can serve several requests; the boolean
 * result's meaning is set by the caller.
 */
public interface ResponseCallback {
	/**
	 * 请求成功的事件
	 */
	public boolean onResponseSuccess(int requestId, String response, Object... args);

	/**
	 * 请求失败的事件
	 * 
	 * @param requestId
	 *            哪个请求类型
	 * @param message
	 *            错误描述
	 * @param error
	 *            错误信息
	 * @param args
	 *            用于存放一些额外的参数
	 */
	public boolean onResponseError(int requestId, String message, VolleyError error, Object... args);
}
