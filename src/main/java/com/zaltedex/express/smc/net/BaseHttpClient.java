package com.zaltedex.express.smc.net;

import java.io.IOException;
import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * @category HTTP请求基类：https 走 TlsSocketFactory（系统信任库并校验域名），
 * 响应由子类的 ResponseHandler 解析
 */
public abstract class BaseHttpClient {

	private HttpClient httpClient;

	protected BaseHttpClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", new TlsSocketFactory(trustStore), 443));
			HttpParams params = new BasicHttpParams();
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public abstract ResponseHandler getResponseHandler();

	/**
	 * @category 执行请求，返回 getResponseHandler() 解析的结果
	 */
	public Object execute(HttpUriRequest request) throws IOException {
		return httpClient.execute(request, getResponseHandler());
	}
}
