/* Stand-in for AppLovin's internal platform version checks (ad service, not served here), with
 * what com/applovin/impl/sdk/d/d.java uses. */
package com.applovin.impl.sdk.utils;

import android.os.Build;

public class g {

    /** Whether the platform has multi-window mode (API 24 on). */
    public static boolean f() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
