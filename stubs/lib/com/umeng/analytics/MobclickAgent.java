// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent), written from its callers
// (activity/SplashActivity, helper/UMengHelper). It sends and stores nothing: every call only writes a debug log line.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "Analytics";

    /**
     * Scenario type given when analytics is set up (SplashActivity passes E_UM_NORMAL).
     */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    private MobclickAgent() {
    }

    /**
     * Sets the scenario type (analytics setup).
     */
    public static void setScenarioType(Context context, EScenarioType type) {
        Log.d(TAG, "setup: " + type);
    }

    /**
     * Turns automatic activity-duration tracking on or off; the app turns it off and reports
     * its fragments as pages itself.
     */
    public static void openActivityDurationTrack(boolean enabled) {
        Log.d(TAG, "activity duration tracking: " + enabled);
    }

    /**
     * Custom event with its attributes.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
