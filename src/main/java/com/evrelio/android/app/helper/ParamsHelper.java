/*
 * Builds the DeviceInfo header and the signed request body. getSignatureMD5 and getRequestParams
 * must receive the same map, since both walk its entries in iteration order and both turn null
 * values into empty text. The signature covers the raw values, while the body carries them
 * URL-encoded.
 */
package com.evrelio.android.app.helper;

import android.os.Build;

import com.evrelio.android.app.AppConfig;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

/**
 * 请求参数签名与请求头。
 * <p>
 * Body wire format: {@code k1=v1&k2=v2&...&Sign=<md5>}, values URL-encoded (UTF-8), keys in the
 * order of the given map (BaseApi sorts them ignoring case). The signature is the lower-case hex MD5
 * of {@code k1=v1&k2=v2&...&Key=<SIGN_KEY>} over the raw values, in the same order.
 */
public class ParamsHelper {

    /** 签名密钥，服务端持有同一个值 */
    public static final String SIGN_KEY = "evrelio-client-9f3a61c2";

    /**
     * DeviceInfo 请求头：渠道、版本、设备信息与登录凭证（JSON）。
     */
    public static String getHttpHeader() {
        // If a put throws, the catch keeps the keys added so far and the partial JSON is still
        // returned. org.json drops a key whose value is null, so a missing auto code or token
        // leaves that key out.
        JSONObject json = new JSONObject();
        try {
            json.put("CHID", AppConfig.getChannelId());
            json.put("SignID", AppConfig.getSignId());
            json.put("PromoteID", AppConfig.getPromoteId());
            json.put("AppVer", AppConfig.getAppVer());
            json.put("AppVerNo", AppConfig.getAppVerNo());
            json.put("OS", "Android");
            json.put("OSVer", String.valueOf(Build.VERSION.RELEASE));
            json.put("Model", String.valueOf(Build.MODEL));
            UserInfoHelper user = UserInfoHelper.getInstance();
            json.put("UserID", String.valueOf(user.getUserId()));
            json.put("AutoCode", user.getAutoCode());
            json.put("UserToken", user.getUserToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 参数签名（MD5）。
     */
    public static String getSignatureMD5(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // For example, {A=1, B=x y} is signed as A=1&B=x y&Key= followed by the key, and an
            // empty map signs only the Key part.
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
        }
        sb.append("Key=").append(SIGN_KEY);
        return md5(sb.toString());
    }

    /**
     * 请求正文：参数与签名。
     */
    public static String getRequestParams(Map<String, String> params, String md5) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // URLEncoder turns spaces into '+', so the same example body becomes
                // A=1&B=x+y&Sign= followed by the hash.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8")).append('&');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append("Sign=").append(md5);
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives a value from 0 to 255, so each byte prints as exactly
                // two lower-case digits, 32 in all for MD5.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
