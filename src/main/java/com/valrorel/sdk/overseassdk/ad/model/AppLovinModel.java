/*
 * Initializes the AppLovin SDK with MAX mediation and forwards preload, show and close calls to
 * the interstitial, reward, banner and MREC singletons. It also records the country code and an
 * init flag. Every call into the SDK and each hand-off prints any Throwable and returns normally.
 * Code that needs a ready SDK, such as setAppLovinUserId and banner display, checks isInit and
 * re-posts itself every 3 seconds until the init callback sets the flag. initSdk must run first,
 * because it stores the activity the later SDK calls use.
 */
package com.valrorel.sdk.overseassdk.ad.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.valrorel.sdk.overseassdk.ad.model.admodel.FlowSdkBannerAd;
import com.valrorel.sdk.overseassdk.ad.model.admodel.FlowSdkInterstitialAd;
import com.valrorel.sdk.overseassdk.ad.model.admodel.FlowSdkMRECsAd;
import com.valrorel.sdk.overseassdk.ad.model.admodel.FlowSdkRewardAd;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.ui.fragment.StartProtocolFragment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class AppLovinModel {
    /**
     * Eager singleton. initSdk stores its state on this one object, so later calls must go through
     * getInstance to see it.
     */
    private static AppLovinModel instance = new AppLovinModel();
    private static final String LOG_TAG = "[AppLovinModel]";
    /**
     * Process-wide counter behind getAdAtomicId. It starts at 0, so the first id handed out is 1,
     * then 2, and so on; banner entity ids end with this number.
     */
    private static AtomicLong adIdCounter = new AtomicLong(0);
    /*国家代码*/
    public static String countryCode = "";

    /**
     * Integer codes kept in a banner entity's state: LOADING (0) when its request starts, LOADED
     * (1) in onAdLoaded, FAILED (2) on a load or display failure.
     */
    public static class LoadState {
        public static int LOADING = 0;
        public static int LOADED = 1;
        public static int FAILED = 2;
    }


    /**
     * Activity passed to initSdk. setAppLovinUserId reaches the SDK through it, so it is null
     * until initSdk has run.
     */
    private Activity activity = null;
    /**
     * Set to true only inside the SDK's init callback. Until then, user-id setting and banner
     * display keep re-posting themselves.
     */
    private boolean initialized = false;

    public static AppLovinModel getInstance() {
        return instance;
    }

    /**
     * 获取id
     */
    public static AtomicLong getAdAtomicId() {
        // A snapshot of the bumped value, so two threads never read the same id.
        return new AtomicLong(adIdCounter.incrementAndGet());
    }

    /**
     * 是否初始化
     */
    public boolean isInit() {
        return initialized;
    }

    /**
     * Sets MAX as the mediation provider before initializeSdk starts. When init completes, it
     * records the country code and the flag and reports code 1 with {"ret":1}. If setup throws,
     * the error is printed and the callback is never called.
     */
    public void initSdk(final Activity activity, final FlowSdkCallback callback) {
        try {
            LogUtil.d(LOG_TAG + " initSdk start");
            this.activity = activity;
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // Consent is what the user gave in the SDK's privacy dialog at init; a user who
                    // was never shown it, or did not accept it, has given none.
                    AppLovinPrivacySettings.setHasUserConsent(SpUtil.getInstance().getBoolean(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW), activity);
                    LogUtil.d(LOG_TAG + "AppLovinSdkConfiguration init:" + configuration.getCountryCode());
                    // Stays an empty string until init completes.
                    countryCode = configuration.getCountryCode();
                    initialized = true;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret", 1);
                        // A throw from the caller's callback is caught here, so the flag set above
                        // stays true.
                        callback.onFinished(1, jsonObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setAppLovinUserId() {
        try {
            // Until init completes, this method reschedules itself on the main looper every 3
            // seconds, with no limit on attempts.
            if (!initialized) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        setAppLovinUserId();
                    }
                }, 3000);
                return;
            }
            // The id is the value stored under key "login_uid" in the "login_uid" store. It is
            // read through the activity saved by initSdk.
            AppLovinSdk.getInstance(activity).setUserIdentifier(SpUtil.getInstance().getSpData(activity, "login_uid", "login_uid"));
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG + "setAppLovinUserId err", e);

        }

    }

    /**
     * This method and the wrappers after it only hand off to a per-format singleton. A Throwable
     * raised there is printed and not passed on, so the caller sees no error.
     */
    public void preLoadFullAd(Activity activity, String unionIds, String pname) {
        try {
            FlowSdkInterstitialAd.getInstance().preloadInterstitialAd(activity, unionIds, pname);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showFullAd(Activity activity, String unionIds, String pname, HashMap<String, Object> extra, FlowSdkCallback callback) {
        try {
            FlowSdkInterstitialAd.getInstance().showInterstitialAd(activity, unionIds, pname, extra, callback);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void preLoadRewardAd(Activity activity, String unionIds, String pname) {
        try {
            FlowSdkRewardAd.getInstance().preloadRewardAd(activity, unionIds, pname);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showReward(Activity activity, String unionIds, String pname, HashMap<String, Object> extra, FlowSdkCallback callback) {
        try {
            FlowSdkRewardAd.getInstance().showReadAd(activity, unionIds, pname, extra, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void pageBannerShow(Activity activity, List<HashMap<String, Object>> params) {
        try {
            FlowSdkBannerAd.getInstance().pageBannerAdShow(activity, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void preloadMRECsAd(Activity activity, String unionId, String pname, int x, int y, int width, int height) {
        try {
            FlowSdkMRECsAd.getInstance().preLoadMRECsAd(activity, unionId, pname, x, y, width, height);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showMRECsAd(Activity activity, String unionId, String pname, int x, int y, int width, int height, FlowSdkCallback callback) {
        try {
            FlowSdkMRECsAd.getInstance().showMRECsAd(activity, unionId, pname, x, y, width, height, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void closeMRECsAd(Activity activity, String unionId, String pname) {
        try {
            FlowSdkMRECsAd.getInstance().closeMRECsAd(activity, unionId, pname);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Takes an ad view out of its layout and destroys it. */
    public static void destroyAdView(MaxAdView adView) {
        // A view never attached to a layout is only destroyed. The cast expects its parent to be a
        // ViewGroup.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.destroy();
    }

    /**
     * Frees only banner and MREC views. Interstitial and reward objects are not touched here.
     */
    public void onDestroy(Activity activity) {
        try {
            FlowSdkBannerAd.getInstance().destroyBannerAds(activity);
            FlowSdkMRECsAd.getInstance().destroyMRECsAds(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
