/* Stand-in for AppLovin MAX (ad service, not served here): the mediation service that every MAX
 * ad object asks for an ad. It answers on the main Looper. Without a network connection the load
 * fails with NO_NETWORK before any waterfall runs, so the error carries none, as the real
 * service's does; otherwise the request is filled with a local house ad (see MaxAd). */
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;

import java.util.concurrent.atomic.AtomicLong;

final class AdServer {
    static final String TAG = "AppLovinSdk";
    private static final AtomicLong creatives = new AtomicLong(0);

    interface Result {
        void loaded(MaxAd ad);

        void failed(MaxError error);
    }

    static void load(final Context context, final MaxAdFormat format, final String adUnitId, final String placement, final Result result) {
        final long start = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                long latencyMillis = SystemClock.elapsedRealtime() - start;
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    Log.d(TAG, "load " + format + " " + adUnitId + " failed: no network connection");
                    result.failed(new MaxError(MaxErrorCode.NO_NETWORK, "No network connection", null));
                    return;
                }
                MaxAd ad = new MaxAd(format, adUnitId, placement, "creative_" + creatives.incrementAndGet(), latencyMillis);
                Log.d(TAG, "loaded " + ad);
                result.loaded(ad);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
