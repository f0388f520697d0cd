/*
 * Listens for connectivity broadcasts and calls wifiConnected on the application model when the
 * active network is a connected Wi-Fi network.
 */
package com.alsanix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;

/**
 * Tells the model when the device connects to Wi-Fi.
 */
public class MYTWifiConnectedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        MYTApplicationModel model = MYTApplication.getApplicationModel();
        // getActiveNetworkInfo gives null when no network is active, and the model may be null;
        // either case drops the broadcast. Mobile data and a Wi-Fi network that is not yet
        // connected are ignored too.
        if (model != null && networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            model.wifiConnected();
        }
    }
}
