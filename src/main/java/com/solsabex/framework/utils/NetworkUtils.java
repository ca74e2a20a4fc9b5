/*
 * Reads the active network from ConnectivityManager. Both checks return false when there is no
 * such service, no active network, or the network is not connected. isWifi also requires the
 * network type to be TYPE_WIFI.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：是否联网、是否 wifi。
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is handled the same way as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
