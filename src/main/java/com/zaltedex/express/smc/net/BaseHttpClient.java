/*
 * Declares only the response handler each subclass supplies for parsing HTTP responses.
 */
package com.zaltedex.express.smc.net;

import org.apache.http.client.ResponseHandler;

/**
 * @category HTTP请求基类：响应由子类的 ResponseHandler 解析
 */
public abstract class BaseHttpClient {

	public abstract ResponseHandler getResponseHandler();
}
