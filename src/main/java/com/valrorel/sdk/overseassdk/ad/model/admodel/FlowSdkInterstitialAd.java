/*
 * Loads, caches and shows AppLovin MAX interstitial ads, one cached entity per ad unit id, and
 * reports each stage to analytics and the outcome to a FlowSdkCallback. Both preloadInterstitialAd
 * and showInterstitialAd start loads through doLoadInterstitialAd. That method registers an entity
 * in the shared static entityMap via createAdEntity, attaches revenue and ad listeners, and calls
 * loadAd. The listeners move the entity to LOADED or FAILED and show it if a show request is
 * pending. They drop it from the map once it is hidden or fails, so the next call for that id
 * loads afresh. showInterstitialAd uses the cached entity's state to show now, wait for the load,
 * or report straight back.
 */
package com.valrorel.sdk.overseassdk.ad.model.admodel;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bn.bnnative.BnFmdsz;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.ad.model.AppLovinModel;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SDKParams;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.entity.FlowApplovinInterstitialAdEntity;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class FlowSdkInterstitialAd {
    private static final String logTag = "[FlowSdkInterstitialAd]";

    /**
     * Callers reach the class through getInstance. The cache lives in a static field, so every
     * caller shares the same entries.
     */
    private static FlowSdkInterstitialAd instance = new FlowSdkInterstitialAd();
    /**
     * Keyed by the ad unit id, which createAdEntity also stores as the entity's uniId; the
     * listeners remove their own entry by getUniId. An entry exists from the start of a load until
     * the ad is hidden or fails.
     */
    private static HashMap<String, FlowApplovinInterstitialAdEntity> entityMap = new HashMap<String, FlowApplovinInterstitialAdEntity>();

    public static FlowSdkInterstitialAd getInstance() {
        return instance;
    }

    /**
     * Any existing entry for the id blocks a new load, whatever its state, so repeated preloads
     * never start parallel loads. A preloaded entity has no show flag set, so onAdLoaded only
     * marks it LOADED and it waits in the map for showInterstitialAd.
     */
    public void preloadInterstitialAd(final Activity activity, final String pname, final String adId) {

        if (entityMap.containsKey(adId)) {
            LogUtil.d(logTag+"已经加载过该广告 广告id:" + adId + ", 无需再次加载");
            return;
        }

        this.doLoadInterstitialAd(activity, pname, adId);
    }

    public void showInterstitialAd(final Activity activity, final String pname, final String adId, final HashMap<String, Object> extendMap, final FlowSdkCallback flowSdkCallback) {
        // The "ext" value from extendMap is kept as a string and echoed back as "ext" in the
        // callback JSON. A null map or a missing key leaves it empty, and any error while reading
        // it is swallowed.
        String extendString = "";
        try {
            if (extendMap != null) {
                Object object = extendMap.get("ext");
                if (object != null){
                    extendString = object.toString();
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        if (entityMap.containsKey(adId)) {
            FlowApplovinInterstitialAdEntity entity = entityMap.get(adId);

            if (entity != null) {
                // These overwrite the callback, ext and pname from any earlier call, so the
                // listeners report to the latest caller. The pname is also the placement passed to
                // showAd.
                entity.setCallback(flowSdkCallback);
                entity.setExt(extendString);
                entity.setPname(pname);
                // LOADED is set only in onAdLoaded. The ad is shown right away, but only if the
                // SDK still reports it ready. If it is not, e.g. expired, the entry is dropped and
                // the show loads a new ad as if none were cached.
                if (entity.getState() == AppLovinModel.LoadState.LOADED) {//则直接展示
                    MaxInterstitialAd maxInterstitialAd = entity.getMaxInterstitialAd();
                    if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                        // The customData built in createAdEntity goes with the show, and the same
                        // value is later passed to revenueEvent.
                        maxInterstitialAd.showAd(pname, entity.getCustomData());
                    } else {
                        entityMap.remove(adId);
                        showInterstitialAd(activity, pname, adId, extendMap, flowSdkCallback);
                    }
                } else if (entity.getState() == AppLovinModel.LoadState.LOADING) {//则等待展示
                    // The show flag makes onAdLoaded show the ad as soon as the load completes. No
                    // callback is sent here; the result arrives later through the listener.
                    entity.setShow(true);
                    return;
                } else {
                    // Any other state is reported with code 0, with "ret" holding the state value
                    // and "msg" the message stored by the failure listeners.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret", entity.getState());
                        jsonObject.put("msg", entity.getMsg());
                        entity.getCallback().onFinished(0, jsonObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // On a cache miss, the load starts and the entity is returned while still LOADING.
            // Setting the show flag and the callback afterwards is in time only because the
            // listener runs later. The callback does not fire from inside loadAd.
            FlowApplovinInterstitialAdEntity entity = doLoadInterstitialAd(activity, pname, adId);
            entity.setShow(true);
            entity.setCallback(flowSdkCallback);
            entity.setPname(pname);
            entity.setExt(extendString);
        }
    }


    /**
     * The entity is created and put in the map before loading, so a show arriving mid-load finds
     * it LOADING. It is returned so callers can attach show-related fields.
     */
    private FlowApplovinInterstitialAdEntity doLoadInterstitialAd(final Activity activity, final String pname, final String adId) {
        FlowApplovinInterstitialAdEntity entity = createAdEntity(adId);


        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adId, activity);
        // The "request" event is sent before loadAd. Its stage name is the only thing that
        // distinguishes it from the later events that share this call.
        AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUniId(), "request",
                "", "", entity.getPname(), SDKParams.AdType.FULL_AD, "", "", "", "", "");
        // Revenue is logged and forwarded with the entity's customData, id and uniId. formatName
        // stays empty when the SDK gives no format.
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                LogUtil.d(logTag+"onAdRevenuePaid Format:" + ad.getFormat());
                LogUtil.d(logTag+"onAdRevenuePaid Revenue:" + ad.getRevenue());
                LogUtil.d(logTag+"onAdRevenuePaid NetworkName:" + ad.getNetworkName());
                LogUtil.d(logTag+"onAdRevenuePaid NetworkPlacement:" + ad.getNetworkPlacement());
                LogUtil.d(logTag+"onAdRevenuePaid RevenuePrecision:" + ad.getRevenuePrecision());
                final MaxAdFormat format = ad.getFormat();
                String formatName = "";
                if (format != null) {
                    formatName = format.getDisplayName();
                }

                AnalyticsUtils.getInstance().revenueEvent(entity.getCustomData(), SDKParams.AdType.FULL_AD,
                        entity.getPname(),
                        ad.getNetworkName(), ad.getNetworkPlacement(), ad.getRevenue(),
                        entity.getUniId(),entity.getId(), formatName, ad.getRevenuePrecision());
            }
        });

        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.d(logTag+"doLoadInterstitialAd onAdLoaded adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());

                final MaxAdFormat format = ad.getFormat();
                String formatName = "";
                if (format != null) {
                    formatName = format.getDisplayName();
                }

                AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUniId(), "stuff",
                        "", "", entity.getPname(), SDKParams.AdType.FULL_AD, ad.getNetworkName(), ad.getNetworkPlacement(), ad.getRevenue() + "", "", formatName);

                // The ad object and LOADED are set together, so the LOADED branch of
                // showInterstitialAd always has an object to test with isReady.
                entity.setMaxInterstitialAd(interstitialAd);
                entity.setState(AppLovinModel.LoadState.LOADED);

                MaxInterstitialAd maxInterstitialAd = entity.getMaxInterstitialAd();

                // The ad is shown automatically only when a show was requested and the SDK reports
                // it ready. Otherwise it stays cached as LOADED for a later show.
                if (entity.isShow() && maxInterstitialAd.isReady()) {
                    entity.getMaxInterstitialAd().showAd(entity.getPname(), entity.getCustomData());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // The loading dialog is closed once the ad is actually on screen.
                MyCommon.closeLoadingDialog();

                LogUtil.d(logTag+"doLoadInterstitialAd onAdDisplayed adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                final MaxAdFormat format = ad.getFormat();
                String formatName = "";
                if (format != null) {
                    formatName = format.getDisplayName();
                }

                AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUniId(), "view",
                        "", "", entity.getPname(), SDKParams.AdType.FULL_AD, ad.getNetworkName(), ad.getNetworkPlacement(), ad.getRevenue() + "", "", formatName);

                // This start time is subtracted from the end time in onAdHidden to give the
                // duration in the "play" event.
                entity.setStartTime(TimeUtil.unixTime());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtil.d(logTag+"doLoadInterstitialAd onAdHidden adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                try {
                    BnFmdsz bnFmdsz = new BnFmdsz();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", 1);
                    jsonObject.put("msg", "");
                    jsonObject.put("adtype", SDKParams.AdType.FULL_AD);
                    jsonObject.put("ext", entity.getExt());
                    // "rst2" carries the result of BnFmdsz.textEncode applied to "3&" plus the ext
                    // string and the current time in milliseconds as text.
                    jsonObject.put("rst2", bnFmdsz.textEncode(activity, "3&"
                            + entity.getExt(), System.currentTimeMillis() + ""));

                    FlowSdkCallback flowSdkCallback = entity.getCallback();
                    // The entry is removed before the callback runs. A show requested from inside
                    // the callback therefore misses the cache and starts a fresh load instead of
                    // finding this already-shown ad.
                    entityMap.remove(entity.getUniId());
                    if (flowSdkCallback != null){
                        flowSdkCallback.onFinished(1, jsonObject);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                String formatName = "";
                final MaxAdFormat format = ad.getFormat();
                if (format != null) {
                    formatName = format.getDisplayName();
                }

                try {
                    entity.setEntTime(TimeUtil.unixTime());
                    // The duration is end time minus start time. For example, a start of 100 and
                    // an end of 130 report "30".
                    AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUniId(), "play",
                            "", "", entity.getPname(), SDKParams.AdType.FULL_AD, ad.getNetworkName(), ad.getNetworkPlacement(), ad.getRevenue() + "", (entity.getEntTime() - entity.getStartTime()) + "", formatName);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtil.d(logTag+"doLoadInterstitialAd onAdClicked adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                final MaxAdFormat format = ad.getFormat();
                String formatName = "";
                if (format != null) {
                    formatName = format.getDisplayName();
                }

                AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUniId(), "click",
                        "", "", entity.getPname(), SDKParams.AdType.FULL_AD, ad.getNetworkName(), ad.getNetworkPlacement(), ad.getRevenue() + "", "", formatName);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtil.d(logTag+"doLoadInterstitialAd onAdLoadFailed adUnitId:" + adUnitId + ", error:" + error.toString() + ",Waterfall" + error.getWaterfall());
                // A load failure is reported as an "err" event with stage "stuff", while a display
                // failure uses "view".
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUniId(), "err",
                        "stuff", error.getMessage(), entity.getPname(), SDKParams.AdType.FULL_AD, "", "", "", "", "");
                int errorCode = error.getCode();
                String msg = getString(errorCode);

                // FAILED marks the failure. The message comes from getString, and the entry is
                // then removed, so the failed entity is not kept.
                entity.setState(AppLovinModel.LoadState.FAILED);
                entity.setMsg(msg);

                // The caller hears about a load failure only if a show was pending. A failed
                // preload is just dropped from the map, and the next show loads again.
                if (entity.isShow()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret", 0);
                        jsonObject.put("msg", msg);
                        jsonObject.put("adtype", SDKParams.AdType.FULL_AD);
                        jsonObject.put("ext", entity.getExt());
                        FlowSdkCallback flowSdkCallback = entity.getCallback();
                        if (flowSdkCallback != null) {
                            flowSdkCallback.onFinished(0, jsonObject);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                entityMap.remove(entity.getUniId());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                LogUtil.d(logTag+"doLoadInterstitialAd onAdDisplayFailed adUnitId:" + ad + ", error:" + error.toString());
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUniId(), "err",
                        "view", error.getMessage(), entity.getPname(), SDKParams.AdType.FULL_AD, ad.getNetworkName(), ad.getNetworkPlacement(), ad.getRevenue() + "", "", "");
                // A display failure reports the SDK's own error message, not the localized text
                // from getString, and always calls back with code 0.
                entity.setState(AppLovinModel.LoadState.FAILED);
                entity.setMsg(error.getMessage());
                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", 0);
                    jsonObject.put("msg", entity.getMsg());
                    jsonObject.put("adtype", SDKParams.AdType.FULL_AD);
                    jsonObject.put("ext", entity.getExt());
                    FlowSdkCallback flowSdkCallback = entity.getCallback();
                    if (flowSdkCallback != null) {
                        flowSdkCallback.onFinished(0, jsonObject);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                entityMap.remove(entity.getUniId());
            }
        });
        // loadAd is called only after both listeners are attached, so no load outcome is delivered
        // before they exist.
        interstitialAd.loadAd();

        return entity;
    }

    //创建新的广告实体
    private FlowApplovinInterstitialAdEntity createAdEntity(final String appLovinAdId) {
        FlowApplovinInterstitialAdEntity entity = new FlowApplovinInterstitialAdEntity();
        // The id joins the application start time and an atomic counter with "_". For example, a
        // start time of 5000 and counter value 3 give "5000_3". This id keys the analytics events
        // and the customData.
        entity.setId( FlowOverseasApplication.getStartTime()+"_"+ AppLovinModel.getAdAtomicId());
        entity.setUniId(appLovinAdId);
        // Every entity starts LOADING, the pending state that showInterstitialAd treats as
        // "wait for the load".
        entity.setState(AppLovinModel.LoadState.LOADING);
        entity.setCustomData(MyCommon.getMaxCustomData(entity.getId()));
        // put replaces any existing entry for this ad unit id with the new LOADING entity.
        entityMap.put(appLovinAdId, entity);
        return entity;
    }

    /**
     * Maps a MaxErrorCode to a localized text from UIManager and logs the case. NETWORK_TIMEOUT
     * and NO_NETWORK share msg4, and NO_FILL gives msg2. NETWORK_ERROR gives msg1, while
     * AD_LOAD_FAILED, UNSPECIFIED and any other code fall to msg3.
     */
    private String getString(int errorCode) {
        String tips = "";
        switch (errorCode) {
            case MaxErrorCode.NETWORK_TIMEOUT:
                LogUtil.d(logTag + " NETWORK_TIMEOUT 广告加载超时,请尝试切换网络再重试");
                tips = UIManager.getText("flow_os_load_ad_fail_msg4");
                break;
            case MaxErrorCode.NO_FILL:
                LogUtil.d(logTag + "NO_FILL 没有合适的广告,请不要频繁播放广告并稍后再重试");
                tips = UIManager.getText("flow_os_load_ad_fail_msg2");
                break;
            case MaxErrorCode.NO_NETWORK:
                LogUtil.d(logTag + "NO_NETWORK 广告加载失败,请检查手机联网状态,联网后再重试");
                tips = UIManager.getText("flow_os_load_ad_fail_msg4");
                break;
            case MaxErrorCode.AD_LOAD_FAILED:
                LogUtil.d(logTag + "AD_LOAD_FAILED 广告加载失败,请稍后重试");
                tips = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            case MaxErrorCode.NETWORK_ERROR:
                LogUtil.d(logTag + "NETWORK_ERROR 广告加载失败,请尝试切换网络再重试");
                tips = UIManager.getText("flow_os_load_ad_fail_msg1");
                break;
            case MaxErrorCode.UNSPECIFIED:
                LogUtil.d(logTag + " UNSPECIFIED 广告加载失败,请稍后重试");
                tips = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            default:
                LogUtil.d(logTag + "default 广告加载失败,请稍后重试");
                tips = UIManager.getText("flow_os_load_ad_fail_msg3");
        }
        return tips;
    }

}
