/*
 * Answers connectivity questions from the active network reported by ConnectivityManager; each
 * check returns false when there is no active network.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available only means the network could be used, which is weaker than connected.
        return info != null && info.isAvailable();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The Wi-Fi and mobile checks both require an established connection, not just
        // availability.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean is4GNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The LTE subtype counts as 4G; any other mobile subtype returns false.
        return isMobileNetwork(context) && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
