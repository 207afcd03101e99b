/* Stand-in for AppLovin's internal SDK core (ad service, not served here), with what the file
 * com/applovin/impl/sdk/d/d.java uses: its latency tracker, its event service, its start
 * time, its context and the activity it shows over. */
package com.applovin.impl.sdk;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.sdk.d.c;
import com.applovin.impl.sdk.d.g;

public class m {
    private final Context context;
    private final long startMillis = System.currentTimeMillis();
    private final g latencies = new g();
    private final c events = new c();
    private final a activities;

    public m(Context context) {
        this.context = context;
        this.activities = new a(context instanceof Activity ? (Activity) context : null);
    }

    public g S() {
        return latencies;
    }

    public c aa() {
        return events;
    }

    /** When this SDK started, in milliseconds since the epoch. */
    public long N() {
        return startMillis;
    }

    public Context K() {
        return context;
    }

    public a ad() {
        return activities;
    }

    /** Knows the activity the SDK shows over. */
    public static class a {
        private final Activity activity;

        a(Activity activity) {
            this.activity = activity;
        }

        public Activity a() {
            return activity;
        }
    }
}
