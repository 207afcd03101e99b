/* Stand-in for AppLovin MAX (ad service, not served here): what the rewarded and interstitial ads
 * share. A load asks AdServer; a loaded ad is ready until it is shown once or, as a real ad does,
 * expires (here 4 hours after its load). Showing it runs, in order on the main Looper:
 * onAdDisplayed, the revenue callback, the rewarded ad's reward, then onAdHidden as the user
 * closes it. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private static final long EXPIRY_MILLIS = 4 * 60 * 60 * 1000L;
    final String adUnitId;
    final MaxAdFormat format;
    Activity activity;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private long loadedAt;

    FullscreenAd(String adUnitId, MaxAdFormat format, Activity activity) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.activity = activity;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        AdServer.load(activity, format, adUnitId, null, new AdServer.Result() {
            @Override
            public void loaded(MaxAd ad) {
                loadedAd = ad;
                loadedAt = SystemClock.elapsedRealtime();
                listener.onAdLoaded(ad);
            }

            @Override
            public void failed(MaxError error) {
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null && SystemClock.elapsedRealtime() - loadedAt < EXPIRY_MILLIS;
    }

    public void showAd(String placement, String customData) {
        if (!isReady()) {
            Log.w(AdServer.TAG, "showAd " + format + " " + adUnitId + ": no ad is ready");
            return;
        }
        final MaxAd ad = new MaxAd(format, adUnitId, placement, loadedAd.getCreativeId(), loadedAd.getWaterfall().getLatencyMillis());
        // A shown ad is used up: the next show needs a new load.
        loadedAd = null;
        Log.d(AdServer.TAG, "show " + ad + " customData=" + customData);
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(ad);
            }
        });
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }
        });
        watched(ad);
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                Log.d(AdServer.TAG, "hidden " + ad);
                listener.onAdHidden(ad);
            }
        });
    }

    /** Runs what follows a full view of the ad, before it is hidden. */
    void watched(MaxAd ad) {
    }
}
