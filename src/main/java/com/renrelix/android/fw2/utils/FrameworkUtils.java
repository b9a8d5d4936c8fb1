/*
 * Holds one static flag, which is true until setEnabled changes it.
 */
package com.renrelix.android.fw2.utils;

/**
 * 框架全局开关。SplashActivity 启动时关闭它；现有代码中没有读取它的地方。
 */
public class FrameworkUtils {

    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }
}
