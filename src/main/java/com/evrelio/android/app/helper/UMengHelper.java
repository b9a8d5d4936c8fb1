/*
 * Thin static wrapper over the UMeng analytics agent for custom events and fragment page tracking.
 */
package com.evrelio.android.app.helper;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.evrelio.android.app.EvrelioApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计封装：自定义事件（三个参数都是字符串资源 id：事件 id、事件名、事件参数）和 Fragment 页面统计。
 */
public class UMengHelper {

    private UMengHelper() {
    }

    /**
     * 发送自定义事件：事件 id 为 typeResId 的文字，属性为 { nameResId 的文字 : paramResId 的文字 }。
     */
    public static void umengEvent(int typeResId, int nameResId, int paramResId) {
        // Resolves all three strings through the application context, so callers need no Activity,
        // and each event carries exactly one attribute.
        Context appContext = EvrelioApplication.getInstance();
        Map<String, String> attributes = new HashMap<>();
        attributes.put(appContext.getString(nameResId), appContext.getString(paramResId));
        MobclickAgent.onEvent(appContext, appContext.getString(typeResId), attributes);
    }

    /**
     * 页面开始（Fragment onResume），页面名为 Fragment 的类名
     */
    public static void startFragmentAnalyze(Fragment fragment) {
        // The page name is the class's simple name, so start and end pair up by class; for
        // example, both use BindMobileFragment.
        MobclickAgent.onPageStart(fragment.getClass().getSimpleName());
    }

    /**
     * 页面结束（Fragment onPause）
     */
    public static void stopFragmentAnalyze(Fragment fragment) {
        MobclickAgent.onPageEnd(fragment.getClass().getSimpleName());
    }
}
