/* Stand-in for AppLovin's internal media utilities (ad service, not served here), with what
 * com/applovin/impl/sdk/d/d.java uses. */
package com.applovin.impl.sdk.utils;

import android.content.Context;
import android.os.Build;

public class h {

    /** Whether the device plays HLS streams: Android's media player does from API 11 on. */
    public static boolean a(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
