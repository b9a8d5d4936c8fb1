/*
 * Forwards each broadcast it receives, without reading the intent, to the NetworkMonitor
 * singleton's notifyListeners.
 */
package com.evrelio.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrelio.android.app.util.NetworkMonitor;

/**
 * 网络状态监听
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor.getInstance(context).notifyListeners();
    }
}
