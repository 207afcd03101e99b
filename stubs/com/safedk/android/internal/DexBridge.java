/* Stand-in for SafeDK's runtime hook (build-time instrumentation, not served here): there is no
 * SafeDK runtime to start, so the hook before Application.onCreate only logs. */
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {

    public static void appClassOnCreateBefore(Application application) {
        Log.d("SafeDK", "appClassOnCreateBefore " + application.getClass().getName());
    }
}
