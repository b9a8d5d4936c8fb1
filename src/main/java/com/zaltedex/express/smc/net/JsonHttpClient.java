/*
 * Provides one shared HTTP client whose response handler turns each response body into a
 * JSONObject. The instance is created when the class loads, and its constructor installs the
 * handler that getResponseHandler returns.
 */
package com.zaltedex.express.smc.net;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.zaltedex.express.smc.util.LogUtil;

/**
 * @category HTTP请求
 * 
 * 
 */
public class JsonHttpClient extends BaseHttpClient {

	/**
	 * Built eagerly, so every getInstance call returns the same client and handler.
	 */
	private static JsonHttpClient instance = new JsonHttpClient();

	private ResponseHandler<JSONObject> responseHandler;

	private JsonHttpClient() {
		responseHandler = new JsonResponseHandler();
	}

	public static JsonHttpClient getInstance() {
		return instance;
	}

	@Override
	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}

	private class JsonResponseHandler implements ResponseHandler<JSONObject> {

		public JSONObject handleResponse(HttpResponse response) throws IOException {
			return parseJson(response);
		}

		/**
		 * @category 解析返回信息的JSON
		 */
		public JSONObject parseJson(HttpResponse response) throws IOException {
			JSONObject jsonObj = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The bytes are decoded with the platform default charset, and the whole body is
				// logged before parsing.
				String result = new String(EntityUtils.toByteArray(entity));
				LogUtil.log("JsonHttpClient", "response message: " + result);
				try {
					jsonObj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Null means either no entity or a body that is not a JSON object, so callers get null
			// rather than an exception in both cases.
			return jsonObj;
		}
	}

}
