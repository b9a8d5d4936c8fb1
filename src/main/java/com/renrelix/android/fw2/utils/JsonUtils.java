/*
 * Converts objects to and from JSON through one lazily created Gson instance that every call
 * shares.
 */
package com.renrelix.android.fw2.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Json利用 Gson库 工具类
 */
public class JsonUtils {

    private static Gson gson = null;

    private static Gson gsonSecond = null;

    /**
     * 获得Gson对象
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Json转换
     */
    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    /**
     * @param json      json字符串
     * @param type      T.class / new TypeToken< List< T > >(){}.getType()
     */
    public static <T> T fromJson(String json, Type type) {
        // Malformed JSON is printed and turned into null, while other Gson exceptions reach the
        // caller; Gson also returns null for null or empty json.
        T result = null;
        try {
            result = getGson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

}
