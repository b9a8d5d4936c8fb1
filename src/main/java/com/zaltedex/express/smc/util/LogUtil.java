/*
 * Passes each message to Log.d at debug level under the caller's tag.
 */
package com.zaltedex.express.smc.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
