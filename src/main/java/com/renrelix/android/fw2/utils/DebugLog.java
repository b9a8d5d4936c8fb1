/*
 * Logs a message tagged with the caller's file, method and line, but isDebug returns false, so log
 * writes nothing.
 */
package com.renrelix.android.fw2.utils;

import android.util.Log;

/**
 * 日志辅助类
 */
public class DebugLog {
    static String callerFile;
    static int callerLine;
    static String callerMethod;

    public static boolean isDebug() {
        return false;
    }

    private static String buildMessage(String msg) {
        return new StringBuffer("[").append(callerMethod).append(":").append(callerLine).append("]").append(msg).toString();
    }

    private static void recordCaller(StackTraceElement[] stackTrace) {
        // Index 0 is log itself, where the Throwable is created, and index 1 is the method that
        // called log.
        callerFile = stackTrace[1].getFileName();
        callerMethod = stackTrace[1].getMethodName();
        callerLine = stackTrace[1].getLineNumber();
    }

    public static void log(String message) {
        if (isDebug()) {
            recordCaller(new Throwable().getStackTrace());
            Log.e(callerFile, buildMessage(message));
        }
    }
}
