package com.alvevel.ekey.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvevel.ekey.view.BaseActivity;

/**
 * Tells BaseActivity.netEvent the network state on each connectivity change: -1 without a
 * network, otherwise the ConnectivityManager type of the active network.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && BaseActivity.netEvent != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            BaseActivity.netEvent.onNetChange(info != null && info.isConnected() ? info.getType() : -1);
        }
    }

    public interface NetChangeListener {
        void onNetChange(int netMobile);
    }
}
