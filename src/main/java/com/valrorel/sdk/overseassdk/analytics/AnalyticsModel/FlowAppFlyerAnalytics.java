/*
 * Wraps the AppsFlyer SDK in one shared instance that listens for install attribution, logs login,
 * registration, ad, first-open and custom events, and links invite installs to the user on the
 * backend. initSdk must run before startSdk. Its conversion listener keeps media source, campaign
 * and ad id in fields, and it persists them through SpUtil only when the source is "invite" or
 * "share". bindInvite later reads the persisted flag, waits on the main looper until an API region
 * is known, then calls requestBindUser, whose success clears the stored flag, campaign and ad id.
 * Each event method builds a value map, hands it to AppsFlyerLib.logEvent and only logs the
 * outcome.
 */
package com.valrorel.sdk.overseassdk.analytics.AnalyticsModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.ad.model.AppLovinModel;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.entity.FLowAdAnalyticsEntity;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 描述：Appflyer归因
 */

public class FlowAppFlyerAnalytics {

    private static final String LOG_TAG = "[FlowAppFlyerAnalytics]";

    /**
     * Eagerly created single instance; every caller shares its fields, so data set by the
     * conversion listener is visible through the getters.
     */
    private static FlowAppFlyerAnalytics instance = new FlowAppFlyerAnalytics();

    private String devKey;

    /**
     * Set by the conversion listener for invite or share installs, and replaced by the persisted
     * flag each time bindInvite runs.
     */
    private boolean conversionFetched = false;

    /**
     * Empty until a conversion with media_source arrives; mediaSource changes for any source, but
     * campaign and af_ad_id only for invite or share installs.
     */
    private String mediaSource = "", campaign = "", af_ad_id = "";

    public boolean isGetConversion(){
        return conversionFetched;
    }

    public String getCampaign(){
        return campaign;
    }

    public String getMediaSource(){
        return mediaSource;
    }

    public String getAfAdId(){
        return af_ad_id;
    }

    public static FlowAppFlyerAnalytics getInstance() {
        return instance;
    }

    /**
     * 初始化AppFlyer
     */

    public void initSdk(Context context){
        try {
            final FlowAppFlyerAnalytics analytics = this;
            // The dev key is a string resource whose id is looked up by name through UIManager; if
            // the lookup or init throws, the outer catch prints it and the listener is never
            // registered.
            devKey = context.getString(UIManager.getString(context,"flow_app_flyer_dev_key"));
            AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> map) {
                    LogUtil.d(LOG_TAG + "AppsFlyerConversionListener onConversionDataSuccess map:" + map.toString());
                    try {
                        // Only a media_source of exactly "invite" or "share" is persisted; for
                        // example "ads" updates mediaSource in memory but stores no flag, so
                        // bindInvite later does nothing.
                        if (map.containsKey("media_source")){
                            analytics.mediaSource = map.get(
                                    "media_source").toString();
                            if (analytics.mediaSource.equals("invite") ||
                                    analytics.mediaSource.equals("share")){
                                // The field is set before saving, so the getter reports true even
                                // if a later save throws; the stored flag is what bindInvite
                                // reads, also in a later process.
                                conversionFetched = true;
                                //保存conversion获取标识
                                SpUtil.getInstance().saveSp(context,
                                        "mediaSource", "mediaSource", analytics.mediaSource);
                                SpUtil.getInstance().saveSp(context,
                                        "isGetConversion", "isGetConversion", true);

                                //获取campaign
                                if (map.containsKey("campaign")){
                                    // The campaign arrives URL-encoded, so "spring%20sale" is
                                    // stored as "spring sale"; the decode call without a charset
                                    // uses the platform default encoding.
                                    analytics.campaign = URLDecoder.decode(map.get(
                                            "campaign").toString());
                                    SpUtil.getInstance().saveSp(context, "campaign",
                                            "campaign", analytics.campaign);
                                }

                                //获取af_ad_id
                                if (map.containsKey("af_ad_id")){
                                    analytics.af_ad_id = map.get("af_ad_id").toString();
                                    SpUtil.getInstance().saveSp(context, "af_ad_id",
                                            "af_ad_id", analytics.af_ad_id);
                                }

                            }
                        }
                    } catch (Throwable e) {
                        // Keeps a bad entry, such as a null value whose toString throws, from
                        // propagating into the SDK callback; values saved before the failure stay
                        // saved.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConversionDataFail(String msg) {
                    LogUtil.d(LOG_TAG +
                            "AppsFlyerConversionListener onConversionDataFail msg:" + msg);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    LogUtil.d(LOG_TAG +
                            "AppsFlyerConversionListener onAppOpenAttribution map:" + map.toString());
                }

                @Override
                public void onAttributionFailure(String msg) {
                    LogUtil.d(LOG_TAG +
                            "AppsFlyerConversionListener onAttributionFailure msg:" + msg);
                }
            }, context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the flag from storage rather than the field, so it works after a restart; when the
     * flag is false nothing is sent.
     */
    public void bindInvite(){
        conversionFetched = SpUtil.getInstance().getBoolean(
                FlowOverseasApplication.getApp(),"isGetConversion", "isGetConversion");
        LogUtil.d(LOG_TAG + "bindInvite isGetConversion:" + conversionFetched);
        if (conversionFetched){
            // With no API region yet, the bind is deferred and retried every 3000 ms on the main
            // looper until a region exists; each retry rereads the stored flag first.
            if (TextUtils.isEmpty(IntenetUtil.getApiRegion())){
                final Handler handler = new Handler(Looper.getMainLooper());
                final FlowAppFlyerAnalytics analytics = this;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        analytics.bindInvite();
                    }
                }, 3000L);
                return;
            }
            LogUtil.d(LOG_TAG + "bindInvite start");
            requestBindUser();
        }
    }

    /**
     * Sends bind type "2"; on success the stored flag, campaign and ad id are cleared so the next
     * bindInvite exits early, while a failure clears nothing and the next bindInvite call tries
     * again.
     */
    private void requestBindUser(){
        SdkApi.getInstance().bindUser(
                "2", new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int requestCode, Call call, Response response, Object result) {
                        LogUtil.d(LOG_TAG + "bindUser type2 Success");
                        SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(),
                                "isGetConversion", "isGetConversion", false);
                        SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(),
                                "campaign", "campaign", "");
                        SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(),
                                "af_ad_id", "af_ad_id", "");
                    }

                    @Override
                    public void onFailure(int requestCode, Call call, String errMsg) {
                        LogUtil.e(LOG_TAG + "bindUser type2 fail", new Throwable(errMsg));
                    }
                });
    }

    /**
     * 启动AppFlyer
     */

    public void startSdk(Context context){
        try {
            // Must follow initSdk so the dev key and conversion listener are already registered;
            // debug logging is switched off after start.
            AppsFlyerLib.getInstance().start(context);
            AppsFlyerLib.getInstance().setDebugLog(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录接口
     * af_login
     */

    public void loginEvent(String loginType,String customerId){
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_param_1", loginType);
        eventValues.put("af_customer_user_id", customerId);
        // The request listener only logs; a failed send is not retried here.
        AppsFlyerLib.getInstance().logEvent(FlowOverseasApplication.getApp(),
                "af_login",eventValues, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d(LOG_TAG + "loginEvent onSuccess ");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.d(LOG_TAG + "loginEvent onError code:" + code + ", msg:" + msg);
                    }
                });
    }

    /**
     * 注册接口
     * af_complete_registration
     */

    public void registerEvent(String type,String customerId){
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_registration_method", type);
        eventValues.put("af_customer_user_id", customerId);
        AppsFlyerLib.getInstance().logEvent(FlowOverseasApplication.getApp(),
                "af_complete_registration",eventValues, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d(LOG_TAG + "registerEvent onSuccess");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.d(LOG_TAG
                                + "registerEvent onError code:" + code + ", msg:" + msg);
                    }
                });
    }

    /**
     * 广告点击事件
     */

    public void adClick(final FLowAdAnalyticsEntity entity, String adType,
                        final String adUnitId){
        try {
            Map<String, Object> eventValues = new HashMap<String, Object>();

            // Numeric adType codes map to ad revenue types: 4 banner, 3 interstitial, 6
            // rewarded_video, 5 native. Any other code sends the event without af_adrev_ad_type,
            // and a null adType throws so the catch drops the whole event.
            if (adType.equals("4")){
                eventValues.put("af_adrev_ad_type", "banner");
            }
            else if (adType.equals("3")){
                eventValues.put("af_adrev_ad_type", "interstitial");
            }
            else if (adType.equals("6")){
                eventValues.put("af_adrev_ad_type", "rewarded_video");
            }else if (adType.equals("5")){
                eventValues.put("af_adrev_ad_type", "native");
            }

            eventValues.put("af_currency", "USD");

            AppsFlyerLib.getInstance().logEvent(FlowOverseasApplication.getApp(),
                    "af_ad_click",eventValues, new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            LogUtil.d(LOG_TAG + "adClick onSuccess adType:" + adType +
                                    ", adUnitId:" + adUnitId);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUtil.d(LOG_TAG + "adClick onError code:" + code + ", msg:" + msg);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告展示事件
     */

    public void adView(final FLowAdAnalyticsEntity entity, String adType,
                       final String adUnitId,double revenue){
        try {
            Map<String, Object> eventValues = new HashMap<String, Object>();

            if (adType.equals("4")){
                eventValues.put("af_adrev_ad_type", "banner");
            }
            else if (adType.equals("3")){
                eventValues.put("af_adrev_ad_type", "interstitial");
            }
            else if (adType.equals("6")){
                eventValues.put("af_adrev_ad_type", "rewarded_video");
            }else if (adType.equals("5")){
                eventValues.put("af_adrev_ad_type", "native");
            }

            eventValues.put("af_currency", "USD");
            // revenue is passed through unchanged and labelled USD, e.g. 0.0025 for one
            // impression; the country is whatever AppLovinModel.countryCode holds at call time.
            eventValues.put("af_revenue", revenue);
            eventValues.put("af_country", AppLovinModel.countryCode);
            eventValues.put("ad_unit", adUnitId);
            // placement comes from the entity's map under "pname"; a null entity or map is caught
            // here alone, so the view event is still sent without placement.
            try {
                eventValues.put("placement", entity.getMap().get("pname"));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            AppsFlyerLib.getInstance().logEvent(FlowOverseasApplication.getApp(),
                    "af_ad_view",eventValues, new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            LogUtil.d(LOG_TAG + "adView onSuccess adType:" + adType +
                                    ", adUnitId:" + adUnitId);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUtil.d(LOG_TAG + "adView onError code:" + code + ", msg:" + msg);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次启动app事件
     */

    public void startEvent(String f){
        Map<String, Object> eventValues = new HashMap<String, Object>();
        // appId only appears in the success log; the event itself carries just f, under the
        // first_open name held by Event.
        String appId = MyCommon.getAppID(FlowOverseasApplication.getApp());
        eventValues.put("f", f);
        AppsFlyerLib.getInstance().logEvent(FlowOverseasApplication.getApp(),
                Event.firstOpenEvent,eventValues, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d(LOG_TAG + "startEvent onSuccess app_id:"+ appId + ", f:" + f);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.d(LOG_TAG + "adView onError code:" + code + ", msg:" + msg);
                    }
                });
    }

    /**
     * 自定义事件
     */

    public void customerEvent(final String eventName,String paramsJson){
        try {
            Map<String, Object> eventValues = new HashMap<String, Object>();
            // Each top-level JSON value is stored as its string form, so {"level":3,"vip":true}
            // becomes level "3" and vip "true". Invalid JSON throws and the event is not sent,
            // while null or empty paramsJson sends it with no values.
            if (!TextUtils.isEmpty(paramsJson)){
                JSONObject jsonObject = new JSONObject(paramsJson);
                Iterator<String> its = jsonObject.keys();
                while (its.hasNext()){ //判断key值是否还有下一个
                    String key = its.next();
                    eventValues.put(key, jsonObject.opt(key).toString());
                }
            }
            AppsFlyerLib.getInstance().logEvent(FlowOverseasApplication.getApp(),
                    eventName,eventValues, new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            LogUtil.d(LOG_TAG
                                    + "customerEvent onSuccess eventName" + eventName);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUtil.d(LOG_TAG + "customerEvent onError code:" + code + ",msg:" + msg);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static class Event{
        private static String firstOpenEvent = "first_open";
    }

    /**
     * Returns the AppsFlyer device id, or "" if the SDK call throws; the result is logged either
     * way.
     */
    public String getUid(){
        String id = "";
        try {
            id = AppsFlyerLib.getInstance().getAppsFlyerUID(FlowOverseasApplication.getApp());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        LogUtil.d(LOG_TAG + "getUid:" + id);
        return id;
    }

}
