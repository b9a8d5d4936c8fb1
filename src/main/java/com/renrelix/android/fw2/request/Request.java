/*
 * Holds the settings of one HTTP request (method, url, body, params, files, headers, caching,
 * timeout) and exposes them through getters. Request.Builder fills it: each setter writes straight
 * into the one Request it owns, and build hands that same object back. Fields are package-private,
 * so classes in this package can also set the ones the Builder has no setter for, such as params,
 * retryCount or userAgent. getBody turns the stored body into text on each call, and getRequestId
 * and getTag swap an unset value for its default.
 */
package com.renrelix.android.fw2.request;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;

import java.io.File;
import java.util.Map;

public class Request {
	int method;
	String url = "";
	/**
	 * Either a String sent as-is or any other object that getBody serializes to JSON; a null body
	 * yields an empty string.
	 */
	Object body;
	Map<String, String> params;
	Map<String, File> files;
	Map<String, String> headers; // 请求头
	int defaultRequestId = -1; //默认请求ID,区分不同的请求
	/**
	 * Starts at -1, the same as defaultRequestId, which getRequestId treats as unset.
	 */
	int requestId = defaultRequestId; //请求ID,区分不同的请求
	String defaultTag = "n84mUckzFCl6ys1A6WJi7Q1pi5iVlgV7"; //默认标签
	/**
	 * getTag compares this against the same literal that defaultTag starts with.
	 */
	String tag = defaultTag; //标签
	boolean shouldCache = false; //是否存储到本地
	String savePath = "";// 文件保存路径
	boolean cacheEnabled = false;// 请求是否启用缓存
	/**
	 * Written by setCache only when caching is switched on, so it stays an empty string unless a
	 * name was given with cacheEnabled true.
	 */
	String cacheName = "";// 缓存在本地的名称，cacheEnabled=true时有效
	String name = ""; //某个请求的名称
	String extra = ""; // 额外字符串参数，用于保存或传递，给业务使用
	int retryCount = 0; // 请求重试次数
	int timeoutMs = 5000; // 请求超时毫秒数，默认5秒
	String rawData = ""; // POST的原始数据
	String charset = ""; //请求的编码格式
	String fileParamName ="p"; //上传文件的参数名
	String userAgent ="User-Agent1"; //用户标示

	/**
	 * 获取请求方法，GET、POST、PUT、HEAD、OPTIONS、TRACE、DELETE、PATCH
	 */
	public int getMethod() {
		return method;
	}

	/**
	 * 获取请求地址，格式为：http://localhost:8080/
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 获取json正文数据
	 */
	public String getBody() {
		String result = "";
		// A String body is used unchanged; any other object is converted with JsonUtils.toJson
		// only if CommonUtils.isNotNull accepts it.
		if (body instanceof String) {
			result = (String) body;
		} else if (CommonUtils.isNotNull(body)) {
			// 普通类型转json
			result = JsonUtils.toJson(body);
		}
		// Maps a null from toJson to an empty string, so callers always receive a non-null value;
		// for example a null body gives an empty string.
		return result == null ? "" : result;
	}

	/**
	 * 获取请求参数
	 */
	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * 获取默认请求id，用于多个请求区分使用
	 */
	public int getDefaultRequestId() {
		return defaultRequestId;
	}

	/**
	 * 获取请求id，用于多个请求区分使用
	 */
	public int getRequestId() {
		// A value of -1 is replaced by defaultRequestId; with both at their defaults of -1, the
		// result stays -1.
		if (requestId == -1) {
			requestId = defaultRequestId;
		}
		return requestId;
	}

	/**
	 * 获取默认的标签，用于多个请求区分使用
	 */
	public String getDefaultTag() {
		return defaultTag;
	}

	/**
	 * 获取标签，用于多个请求区分使用
	 */
	public String getTag() {
		// If the tag still holds the initial literal, it is reset to defaultTag, which yields the
		// same text unless defaultTag was changed elsewhere in the package.
		if ("n84mUckzFCl6ys1A6WJi7Q1pi5iVlgV7".equals(tag)) {
			tag = defaultTag;
		}
		return tag;
	}

	/**
	 * 获取是否将请求结果存储到本地
	 */
	public boolean isShouldCache() {
		return shouldCache;
	}

	/**
	 * 获取请求是否启用缓存，服务器返回的数据存缓存到本地
	 */
	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * 获取文件保存在本地的路径
	 */
	public String getSavePath() {
		return savePath;
	}

	/**
	 * 获取缓存在本地的名称，cacheEnabled==true时有效
	 */
	public String getCacheName() {
		return cacheName;
	}

	/**
	 * 获取文件参数，仅上传文件有用
	 */
	public Map<String, File> getFiles() {
		return files;
	}

	/**
	 * 获取某个请求的名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取http请求头
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * 获取额外字符串参数，用于保存或传递，给业务使用
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * 获取请求重试次数
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * 获取请求超时毫秒数
	 */
	public int getTimeoutMs() {
		return timeoutMs;
	}
	/**
	 * 获取上传文件的参数名
	 */
	public String getFileParamName(){
		return fileParamName;
	}
	
	/**
	 * 获取User-Agent参数名
	 */
	public String getUserAgent(){
		return userAgent;
	}
	/**
	 * @功能:建造者
	 */
	public static class Builder {

		/**
		 * Every setter mutates this one instance, so calls made after build still change the
		 * returned Request.
		 */
		private Request request = new Request();

		public Builder() {
		}

		/**
		 * 设置请求方法，GET,POST,PUT,HEAD,OPTIONS,TRACE,DELETE,PATCH
		 */
		public Builder setMethod(int httpMethod) {
			request.method = httpMethod;
			return this;
		}

		/**
		 * 设置地址，格式为：http://localhost:8080/
		 */
		public Builder setUrl(String url) {
			request.url = url;
			return this;
		}

		/**
		 * 设置请求正文，字符串直接使用，其他对象转为json
		 */
		public Builder setBody(Object body) {
			request.body = body;
			return this;
		}

		/**
		 * 设置是否将服务器返回的json数据缓存到本地
		 * 
		 * @param cacheEnabled
		 *            true缓存，false不缓存
		 * @param cacheName
		 *            缓存在本地的名称
		 */
		public Builder setCache(boolean cacheEnabled, String cacheName) {
			request.cacheEnabled = cacheEnabled;
			// Turning caching off leaves any cacheName set by an earlier call in place.
			if (cacheEnabled) {
				request.cacheName = cacheName;
			}
			return this;
		}

		/**
		 * 设置上传的文件，可传多个文件
		 */
		public Builder setFiles(Map<String, File> files) {
			request.files = files;
			return this;
		}

		/**
		 * 设置请求的头部信息，可选实现，默认无头信息
		 */
		public Builder setHeaders(Map<String, String> headers) {
			request.headers = headers;
			return this;
		}

		/**
		 * 设置超时时间
		 */
		public Builder setTimeoutMs(int timeoutMs) {
			request.timeoutMs = timeoutMs;
			return this;
		}

		/**
		 * 创建请求对象
		 */
		public Request build() {
			// Returns the same instance each time without copying it.
			return request;
		}
	}
}
