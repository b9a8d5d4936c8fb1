/*
 * Holds one request's parameters and turns them into a framework request builder. Subclasses fill
 * mParamsMap in their constructors and supply the URL. They may also override getRequestGact,
 * whose value is passed to the builder's setMethod. getRequestBuilder builds the builder on first
 * use and caches it. The body comes from getParamsMapString, which adds VerNo, signs the sorted
 * map and serializes it.
 */
package com.evrelio.android.app.data;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.helper.ParamsHelper;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 基类参数集合管理器
 */
public abstract class BaseApi {

    public static final String API_VER_NO = "1";

    private com.renrelix.android.fw2.request.Request.Builder mBuilder = null;

    /**
     * Keys sort case-insensitively, so the signature and the body see one fixed order whatever the
     * insertion order. Keys that differ only in case collide: putting "pageindex" after
     * "PageIndex" keeps one entry.
     */
    public Map<String, String> mParamsMap = new TreeMap<>(new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {

            return lhs.toLowerCase().compareTo(rhs.toLowerCase());
        }
    });

    public HashMap<String, File> filesMap = new HashMap<>();

    /**
     * The body is read from mParamsMap at this moment, so parameters added after the first
     * getRequestBuilder call are missing unless the body is set again.
     */
    protected com.renrelix.android.fw2.request.Request.Builder getBaseRequestBuilder() {
        com.renrelix.android.fw2.request.Request.Builder builder = new com.renrelix.android.fw2.request.Request.Builder();
        builder.setUrl(getRequestUrl());
        builder.setFiles(filesMap);
        builder.setBody(getParamsMapString());
        builder.setMethod(getRequestGact());
        builder.setCache(true, "p");
        HashMap<String, String> params = new HashMap<>();
        params.put("DeviceInfo", ParamsHelper.getHttpHeader());
        params.put("Connection","Close");
        builder.setHeaders(params);
        // Timeout is 300000 ms, i.e. 300 seconds.
        builder.setTimeoutMs(300000);

        return builder;
    }

    public abstract String getRequestUrl();

    protected Map<String, String> getRequestUrlParams(com.renrelix.android.fw2.request.Request.Builder builder) {

        return null;
    }

    public int getRequestMethod() {

        return com.android.volley.Request.Method.POST;
    }

    public int getRequestGact() {

        return 0;
    }

    public Map<String, String> getRequestParams() {

        return null;
    }

    public Map<String, File> getFilesMap() {
        return null;
    }

    /**
     * Creates the builder on the first call and returns the same instance afterwards.
     */
    public com.renrelix.android.fw2.request.Request.Builder getRequestBuilder() {
        if (CommonUtils.isNull(mBuilder))
            mBuilder = getBaseRequestBuilder();

        return mBuilder;
    }

    /**
     * Returns null when no parameter was added. Otherwise it writes VerNo into the map itself, so
     * each call changes mParamsMap. It then signs the map including VerNo and builds the body from
     * the map and the signature.
     */
    public String getParamsMapString() {
        String body;

        if (mParamsMap.isEmpty()) {
            body = null;
        } else {
            mParamsMap.put("VerNo", API_VER_NO);
            String signature = ParamsHelper.getSignatureMD5(mParamsMap);
            body = ParamsHelper.getRequestParams(mParamsMap, signature);
        }

        return body;
    }

    public String getUserAgent() {

        return "";
    }
}
