/*
 * Static helpers for tolerant integer parsing, emptiness and null checks, null-aware string
 * comparison and bounded random numbers; stringEquals and isNotEmpty build on isNull and isEmpty.
 */
package com.renrelix.android.fw2.utils;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * Any exception from Integer.valueOf yields defaultValue, as for null, "x" or the out-of-range
     * "99999999999".
     */
    public static int parseIntOr(String string, int defaultValue) {
        try {
            return Integer.valueOf(string);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 判断对象是否为空 支持类型: String, Date, Long, Integer, Collection, Map, JSONObject
     */
    public static boolean isEmpty(Object object) {
        // Starting at true makes null count as empty, since the null branch leaves the value
        // unchanged.
        boolean result = true;

        if (object == null) {
            // DO NOTHING
        } else if (object instanceof String) {
            result = ((String) object).equals("");
        } else if (object instanceof Date) {
            // A Date at the epoch (time 0), Long.MIN_VALUE and Integer.MIN_VALUE count as empty,
            // while 0 and " " do not.
            result = ((Date) object).getTime() == 0;
        } else if (object instanceof Long) {
            result = (Long) object == Long.MIN_VALUE;
        } else if (object instanceof Integer) {
            result = (Integer) object == Integer.MIN_VALUE;
        } else if (object instanceof Collection<?>) {
            result = ((Collection<?>) object).size() == 0;
        } else if (object instanceof Map) {
            result = ((Map<?, ?>) object).size() == 0;
        } else if (object instanceof JSONObject) {
            result = !((JSONObject) object).keys().hasNext();
        } else {
            // 其他类型: 按 toString() 判断
            result = object.toString().equals("");
        }
        return result;
    }

    /**
     * 判断对象是否不为空 支持类型: String, Date, Long, Integer, Collection, Map, JSONObject
     */
    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }

    /**
     * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
     */
    public static int round(float value) {
        return Math.round(value);
    }

    /**
     * 标准equals方法, 接受trim功能(是否去空格)
     */
    public static boolean stringEquals(String string1, String string2, boolean trim) {
        return stringEquals(string1, string2, trim, false);
    }

    /**
     * 标准equals方法, 接受trim功能(是否去空格)以及大小写敏感功能(是否区分大小写)
     */
    public static boolean stringEquals(String string1, String string2, boolean trim, boolean caseInsensitive) {
        // Two nulls are equal and one null never equals a string; only after these checks are trim
        // and lower-casing applied, so " Ab" equals "ab " when both flags are set.
        if (isNull(string1) && isNull(string2)) {
            return true;
        } else if (isNull(string1) && isNotNull(string2)) {
            return false;
        } else if (isNull(string2) && isNotNull(string1)) {
            return false;
        } else if (trim) {
            return caseInsensitive ? string1.trim().toLowerCase().equals(string2.trim().toLowerCase())
                    : string1.trim().equals(string2.trim());
        } else {
            return caseInsensitive ? string1.toLowerCase().equals(string2.toLowerCase()) : string1.equals(string2);
        }
    }

    /**
     * 取得随机数 0 ……bound-1 , 最大: bound-1
     */
    public static int randomInt(int bound) {
        // A non-positive bound returns 0 instead of letting Random.nextInt throw, and each call
        // makes a new Random.
        if (bound <= 0) {
            return 0;
        }
        return new Random().nextInt(bound);
    }

}
