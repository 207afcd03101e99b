/* Stand-in for AppLovin's internal ad stats service (ad service, not served here), with what
 * com/applovin/impl/sdk/d/d.java uses: a builder per ad that stages stat values and
 * posts them together, here to the log. */
package com.applovin.impl.sdk.d;

import android.util.Log;

import com.applovin.impl.sdk.AppLovinAdBase;

import java.util.LinkedHashMap;

public class c {

    public a a(AppLovinAdBase ad) {
        return new a(ad);
    }

    public static class a {
        private final AppLovinAdBase ad;
        private final LinkedHashMap<b, Long> values = new LinkedHashMap<>();

        a(AppLovinAdBase ad) {
            this.ad = ad;
        }

        public a a(b key, long value) {
            values.put(key, value);
            return this;
        }

        /** Stages a stat that only says that something happened. */
        public a a(b key) {
            return a(key, 1);
        }

        /** Posts the staged values and clears them. */
        public void a() {
            Log.d("AppLovinSdk", "ad stats " + ad + ": " + values);
            values.clear();
        }
    }
}
