/* Stand-in for Xiaomi's GetApps install-referrer library (not served here): the listener
 * interface the served AppsFlyer SDK implements. Android links it only when used, the JVM when
 * AppsFlyer's init is verified, so without it AppsFlyer's init fails here. */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
