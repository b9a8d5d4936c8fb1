// Stand-in for the UMeng analytics SDK (MobclickAgent, seen here under its obfuscated name com.e.a.b_2),
// written from its callers (activity/SplashActivity, helper/UMengHelper). It sends and stores nothing:
// every call only writes a debug log line.
package com.e.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b_2 {

    private static final String TAG = "Analytics";

    /**
     * Scenario type given when analytics is set up (SplashActivity passes E_UM_NORMAL).
     */
    public enum a_2 {
        E_UM_NORMAL
    }

    private b_2() {
    }

    /**
     * Sets the scenario type (analytics setup).
     */
    public static void a(Context context, a_2 type) {
        Log.d(TAG, "setup: " + type);
    }

    /**
     * Turns automatic activity-duration tracking on or off; the app turns it off and reports
     * its fragments as pages itself.
     */
    public static void a(boolean enabled) {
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
