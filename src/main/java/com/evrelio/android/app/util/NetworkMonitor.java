/*
 * Process-wide singleton that answers connectivity queries and pushes the current state to the
 * listeners in its list. It keeps the application context, so the static instance does not hold on
 * to an Activity.
 */
package com.evrelio.android.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrelix.android.fw2.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态监测（单例），ConnectivityReceiver 收到网络变化时通知监听者
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onNetworkChanged(boolean connected);
    }

    private static NetworkMonitor instance;

    private final Context context;
    private final List<NetworkListener> listeners = new ArrayList<>();

    private NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        // Only the first call's context is used, and later arguments are ignored.
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    /**
     * 当前是否连着WIFI
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as not connected to Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前网络是否可用
     */
    public boolean checkNetwork() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * 把当前网络状态通知给所有监听者
     */
    public void notifyListeners() {
        // The state is read once so every listener gets the same value, and the loop walks a copy
        // so the list may change during callbacks.
        boolean connected = checkNetwork();
        for (NetworkListener listener : new ArrayList<>(listeners)) {
            listener.onNetworkChanged(connected);
        }
    }
}
