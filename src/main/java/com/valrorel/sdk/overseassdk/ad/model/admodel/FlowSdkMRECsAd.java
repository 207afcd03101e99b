/*
 * Manages AppLovin MAX MREC banner views keyed by ad unit id: it preloads them, shows them on the
 * activity window's root view, closes them and destroys them along with their activity. All state
 * lives in one static map with at most one entry per unit id, and each entry holds its load state,
 * view, loaded ad, caller callback and placement name. showMRECsAd attaches an already loaded view
 * at once, flags a loading one so onAdLoaded attaches it later, or reports the entry's state to
 * the caller. Load or display failures remove the entry, so the next call for that unit starts a
 * fresh load. Analytics events for request, fill, view, click, error and revenue all carry the
 * entry's id.
 */
package com.valrorel.sdk.overseassdk.ad.model.admodel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.ad.model.AppLovinModel;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SDKParams;
import com.valrorel.sdk.overseassdk.entity.FlowApplovinMRECsEntity;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A singleton created eagerly, but every method works on the static map, so all callers share the
 * same entries whichever reference they hold.
 */
public class FlowSdkMRECsAd {

    private static final String logTag = "[FlowSdkMRECsAd]";

    private static FlowSdkMRECsAd instance = new FlowSdkMRECsAd();

    /**
     * Keyed by ad unit id, because doLoadMRECsAd passes the unit id as the key. Entries leave the
     * map on close, on a load or display failure, or when their activity's views are destroyed.
     */
    private static HashMap<String, FlowApplovinMRECsEntity> entities = new HashMap<String, FlowApplovinMRECsEntity>();

    public static FlowSdkMRECsAd getInstance() {
        return instance;
    }

    /**
     * Builds the entry id from the app start time and an atomic counter, so a start time of 1000
     * and a counter of 7 give "1000_7". The same id goes into the custom data set on the view and
     * into every analytics event for this load.
     */
    private FlowApplovinMRECsEntity createFlowApplovinMRECsEntity(String adUnitId, String key) {
        FlowApplovinMRECsEntity entity = new FlowApplovinMRECsEntity();
        entity.setId(FlowOverseasApplication.getStartTime() + "_" + AppLovinModel.getAdAtomicId());
        entity.setUnitId(adUnitId);
        // Every new entry starts LOADING, which showMRECsAd treats as "load still running".
        entity.setState(AppLovinModel.LoadState.LOADING);
        entity.setCustomData(MyCommon.getMaxCustomData(entity.getId()));
        // put replaces any entry already stored under the key, so both public entry points check
        // containsKey before they load.
        entities.put(key, entity);
        return entity;
    }

    /**
     * Loads without showing the view. While an entry for the unit exists, a second call does
     * nothing. left and top are not used here and the margins start at zero, so the position comes
     * from showMRECsAd, which applies its layout once the view has loaded.
     */
    public void preLoadMRECsAd(Activity activity,String pname, String adUnitId, int width, int height, int left, int top) {

        if (entities.containsKey(adUnitId)) {
            LogUtil.d(logTag + "已经加载过 无须重复加载");
            return;
        }
       doLoadMRECsAd(activity, pname, adUnitId, width, height, 0, 0);
    }

    public void showMRECsAd(Activity activity,  String pname,  String adUnitId, int width,
                            int height, int left, int top, FlowSdkCallback callback) {
        // An existing entry comes from a preload or an earlier show. Its callback and placement
        // name are replaced with this call's values before its state is checked.
        if (entities.containsKey(adUnitId)) {
            FlowApplovinMRECsEntity entity = entities.get(adUnitId);
            entity.setCallback(callback);
            entity.setPname(pname);
            // The entry's view is only set in onAdLoaded; while the entry is LOADING it keeps
            // the layout its load was given.
            MaxAdView adView = entity.getAdView();
            if (adView != null) {
                adView.setPlacement(pname);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.setMargins(left, top, 0, 0);
                adView.setLayoutParams(layoutParams);
            }
            // LOADED means onAdLoaded has run, so the stored view can be attached now.
            if (entity.getState() == AppLovinModel.LoadState.LOADED) {
                showMRECsAdView(activity, entity);
            } else if (entity.getState() == AppLovinModel.LoadState.LOADING) {
                // Only raises the flag. When onAdLoaded runs it sees the flag and shows the view,
                // and it reports to the callback that was stored just above.
                entity.setShowed(true);
            } else {
                // For any state other than LOADED or LOADING, the caller gets code 0 and a JSON
                // object whose "ret" is the state itself and whose "msg" is the stored message.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", entity.getState());
                    jsonObject.put("msg", entity.getMsg());
                    entity.getCallback().onFinished(0, jsonObject);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        } else {
         // With no entry, a load starts with this call's layout. The callback, name and shown flag
         // are set on the returned entry, and the listeners read them from the entry when they
         // fire.
         FlowApplovinMRECsEntity entity = doLoadMRECsAd(activity, pname, adUnitId, width, height, left, top);
            entity.setCallback(callback);
            entity.setPname(pname);
            entity.setShowed(true);
        }
    }
    /**
     * Stops refresh, takes the view off the window root and forgets the entry. An entry whose load
     * has not completed has no view yet, so it stays in the map and its load goes on.
     */
    public void closeMRECsAd(Activity activity,  String pname,  String key){
        LogUtil.d(logTag + "准备关闭信息流 key:" + key);
        if (entities.containsKey(key)) {
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            FlowApplovinMRECsEntity entity = entities.get(key);
            LogUtil.d(logTag + "存在该信息流 key:" + key);
            if (entity != null) {
                MaxAdView adView = entity.getAdView();
                if (adView != null) {
                    adView.stopAutoRefresh();
                    rootView.removeView(adView);
                    entities.remove(key);
                    LogUtil.d(logTag + "删除该信息流完毕 key:" + key);
                }
            }
        }
    }
    /**
     * Creates a LOADING entry, builds the MREC view with the placement and the entry's custom
     * data, sends a "request" event, registers the listeners, applies the layout and starts the
     * load. It returns the entry so callers can fill in the callback and flag.
     */
    private FlowApplovinMRECsEntity doLoadMRECsAd(Activity activity, String pname, final String adUnitId, final int width, final int height, final int left, final int top) {
        FlowApplovinMRECsEntity entity = createFlowApplovinMRECsEntity(adUnitId, adUnitId);
        final MaxAdView adView = new MaxAdView(adUnitId, MaxAdFormat.MREC, activity);
        adView.setPlacement(pname);
        adView.setCustomData(entity.getCustomData());
        AnalyticsUtils.getInstance().uploadEvent(entity.getId(),adUnitId, "request","","", pname, SDKParams.AdType.MRECs_AD,"","","","","");

        // Revenue is reported with the entry's current placement name, which a later showMRECsAd
        // may have changed since the load began.
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                LogUtil.d(logTag + "onAdRevenuePaid Format:" + ad.getFormat());
                LogUtil.d(logTag + "onAdRevenuePaid Revenue:" + ad.getRevenue());
                LogUtil.d(logTag + "onAdRevenuePaid NetworkName:" + ad.getNetworkName());
                LogUtil.d(logTag + "onAdRevenuePaid NetworkPlacement:" + ad.getNetworkPlacement());
                LogUtil.d(logTag + "onAdRevenuePaid RevenuePrecision:" + ad.getRevenuePrecision());
               MaxAdFormat format= ad.getFormat();
               String formatName="";
                if (format!=null){
                    formatName=format.getDisplayName();
                }
                AnalyticsUtils.getInstance().revenueEvent(entity.getCustomData(),SDKParams.AdType.MRECs_AD,entity.getPname(),ad.getNetworkName(),ad.getNetworkPlacement(),ad.getRevenue(),entity.getUnitId(),entity.getId(),formatName,ad.getRevenuePrecision());

            }
        });
        // Every callback below works on the entry created above. The load and display failure
        // handlers remove it from the map, so they rely on it still being stored under its unit
        // id.
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                LogUtil.d(logTag + "doLoadMRECsAd onAdExpanded ad:" + ad.toString());
                LogUtil.d(logTag + "doLoadMRECsAd onAdExpanded adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                LogUtil.d(logTag + "doLoadMRECsAd onAdCollapsed ad:" + ad.toString());
                LogUtil.d(logTag + "doLoadMRECsAd onAdCollapsed adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.d(logTag + "doLoadMRECsAd onAdLoaded ad:" + ad.toString());
                LogUtil.d(logTag + "doLoadMRECsAd onAdLoaded adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                MaxAdFormat format= ad.getFormat();
                String formatName="";
                if (format!=null){
                    formatName=format.getDisplayName();
                }
                // The "stuff" fill event uses the pname captured when the load began, while the
                // click and view events read the entry's current name.
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"stuff","","",pname, SDKParams.AdType.MRECs_AD,ad.getNetworkName(),ad.getNetworkPlacement(),ad.getRevenue()+"","",formatName);

                // Auto refresh is stopped so the view keeps this ad. The view, state and ad are
                // stored before showMRECsAdView runs, since it reads all three from the entry.
                adView.stopAutoRefresh();
                entity.setAdView(adView);
                entity.setState(AppLovinModel.LoadState.LOADED);
                entity.setMaxAd(ad);
                // The flag is true when a show was requested during the load. A plain preload
                // stays off screen until showMRECsAd is called.
                if (entity.isShowed()) {
                    showMRECsAdView(activity, entity);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogUtil.d(logTag + "doLoadMRECsAd onAdDisplayed ad:" + ad.toString());
                LogUtil.d(logTag + "doLoadMRECsAd onAdDisplayed adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtil.d(logTag + "doLoadMRECsAd onAdHidden ad:" + ad.toString());
                LogUtil.d(logTag + "doLoadMRECsAd onAdHidden adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtil.d(logTag + "doLoadMRECsAd onAdHidden ad:" + ad.toString());
                LogUtil.d(logTag + "doLoadMRECsAd onAdClicked adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                MaxAdFormat format= ad.getFormat();
                String formatName="";
                if (format!=null){
                    formatName=format.getDisplayName();
                }
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(),entity.getUnitId(),"click","","",entity.getPname(), SDKParams.AdType.MRECs_AD,ad.getNetworkName(),ad.getNetworkPlacement(),ad.getRevenue()+"","",formatName);

            }


            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                LogUtil.d(logTag + "doLoadMRECsAd onAdLoadFailed adUnitId:" + adUnitId + ",error:" + error.getMessage() + ",Waterfall:" + error.getWaterfall());
                entity.setState(AppLovinModel.LoadState.FAILED);
                entity.setMsg(error.getMessage());
                if (entity.isShowed()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret", 0);
                        jsonObject.put("msg", entity.getMsg());
                        jsonObject.put("adtype", SDKParams.AdType.MRECs_AD);
                        FlowSdkCallback callback = entity.getCallback();
                        if (callback != null){
                            entity.getCallback().onFinished(0, jsonObject);
                        }


                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                try {
                    // Wrapped in try/catch so a failure while building the event cannot stop the
                    // entry from being removed below.
                    AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(),"err","request",error.getMessage()  + ",Waterfall:" + error.getWaterfall(),pname, SDKParams.AdType.MRECs_AD,"","","","","");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Removal uses the unit id, the same key the entry was stored under, so the next
                // preload or show for this unit loads again.
                entities.remove(entity.getUnitId());
                adView.destroy();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, final MaxError error) {
                LogUtil.d(logTag + "doLoadMRECsAd onAdLoadFailed ad:" + ad + ",error:" + error.getMessage() + ",Waterfall:" + error.getWaterfall());
                entity.setState(AppLovinModel.LoadState.FAILED);
                entity.setMsg(error.getMessage());
                AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(),"err","view",error.getMessage()  + ",Waterfall:" + error.getWaterfall(),pname, SDKParams.AdType.MRECs_AD,ad.getNetworkName(),ad.getNetworkPlacement(),ad.getRevenue()+"","","");
                entities.remove(entity.getUnitId());
                // Unlike the load failure handler, this one tears the view down through
                // AppLovinModel.destroyAdView.
                AppLovinModel.destroyAdView(adView);
                try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ret", 0);
                            jsonObject.put("msg", entity.getMsg());
                            jsonObject.put("adtype", SDKParams.AdType.MRECs_AD);
                        FlowSdkCallback callback = entity.getCallback();
                        if (callback != null){
                            entity.getCallback().onFinished(0, jsonObject);
                        }

                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                }
        });

        // FrameLayout parameters set the size, and the top and left margins give the position
        // relative to the window root.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.setMargins(left, top, 0, 0);
        adView.setLayoutParams(layoutParams);

        adView.loadAd();
        return entity;
    }

    /**
     * Reports success to the caller first, then makes the view visible. A view hidden with GONE is
     * made visible again. Otherwise the view is added to the window's root only if it is not
     * already on it, which avoids adding the same view twice.
     */
    private void showMRECsAdView(Activity activity, FlowApplovinMRECsEntity entity) {



        // The view is added to the window's root view rather than the activity's content view, so
        // the margins count from the window's top left corner.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        MaxAdView adView = entity.getAdView();

        MaxAd ad = entity.getMaxAd();

        // The "view" event depends only on a stored ad and is sent before the view is checked for
        // null.
        if (ad!=null) {
            MaxAdFormat format = ad.getFormat();
            String formatName = "";
            if (format != null) {
                formatName = format.getDisplayName();
            }
            AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "view", "","", entity.getPname(), SDKParams.AdType.MRECs_AD, ad.getNetworkName(), ad.getNetworkPlacement(), ad.getRevenue() + "","",formatName);
        }

        if (adView != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Success is ret 1, while every failure path in this class sends ret 0 with a
                // message.
                jsonObject.put("ret", 1);
                jsonObject.put("msg", "success");
                jsonObject.put("adtype", SDKParams.AdType.MRECs_AD);
                FlowSdkCallback callback = entity.getCallback();
                if (callback != null){
                    entity.getCallback().onFinished(1, jsonObject);
                }

                // Refresh is stopped again on each show, so the same ad stays visible.
                adView.stopAutoRefresh();
                // Only a view hidden with GONE is made visible again. A view that is INVISIBLE
                // takes the else branch and keeps its visibility.
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                    adView.stopAutoRefresh();
                } else {
                    // A view still on another layout, such as the one of an activity since
                    // recreated, is moved to this one.
                    if (adView.getParent() != rootView) {
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        rootView.addView(adView);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /** Destroys and forgets the MRECs made on this activity, as it is destroyed. */
    public void destroyMRECsAds(Activity activity) {
        // Removal goes through the iterator, because removing from the map while looping over its
        // values would throw a ConcurrentModificationException.
        Iterator<FlowApplovinMRECsEntity> iterator = entities.values().iterator();
        while (iterator.hasNext()) {
            MaxAdView adView = iterator.next().getAdView();
            // Views are matched to the activity by the context they were built with. Entries with
            // no view yet, such as loads still running, are kept.
            if (adView != null && adView.getContext() == activity) {
                AppLovinModel.destroyAdView(adView);
                iterator.remove();
            }
        }
    }

}
