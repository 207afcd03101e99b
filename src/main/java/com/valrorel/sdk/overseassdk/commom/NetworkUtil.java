package com.valrorel.sdk.overseassdk.commom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network's type for device info ("wifi", "mobile" or "other"), "none" when not
 * connected and "unknown" when it cannot be read.
 */
public class NetworkUtil {

    public static String getNetworkType(Context context) {
        try {
            // Without the network state permission this throws SecurityException, which the catch
            // reports as "unknown".
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    // Ethernet, VPN, Bluetooth and any other transport all report "other".
                    return "other";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "unknown";
    }
}
