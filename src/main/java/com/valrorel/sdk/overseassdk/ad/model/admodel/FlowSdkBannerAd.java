/*
 * Shows banners over an activity's decor view and keeps them in a static cache keyed by
 * "pname_unionId_index". The cache outlives any one activity. Each call to pageBannerAdShow passes
 * the full set of banners wanted now. A key already cached is made visible and moved onto this
 * layout. A new key gets an entity and a MaxAdView, which load asynchronously and attach
 * themselves in onAdLoaded. Every other cached banner is hidden with its refresh stopped. Listener
 * callbacks send request, stuff, view, click, err and revenue events keyed by the entity id. Calls
 * made before SDK init are retried every 3 seconds, and load failures retry the latest list after
 * 5 seconds.
 */
package com.valrorel.sdk.overseassdk.ad.model.admodel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.valrorel.sdk.overseassdk.entity.FlowApplovinBannerAdEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FlowSdkBannerAd {

    /**
     * Eager singleton, so the cache and the latest list are shared by all callers.
     */
    private static FlowSdkBannerAd instance = new FlowSdkBannerAd();

    private static final String LOG_TAG = "[FlowSdkBannerAd]";

    /**
     * Maps each key to its entity. An entity's adView stays null until its first successful load,
     * which lets later code tell a pending first load from a loaded banner.
     */
    static HashMap<String, FlowApplovinBannerAdEntity> adCache = new HashMap<>();

    /** The list of the latest request, which a retry after a failed load applies again. */
    private List<HashMap<String, Object>> lastList;


    public static FlowSdkBannerAd getInstance() {
        return instance;
    }

    /**
     * Each map in the list needs the keys "uniondId", "width", "height", "pname", "x", "y" and
     * "index", with the numeric values boxed as Integer. A missing key or another number type
     * throws, and the catch at the end then skips the remaining items and the hide pass.
     */
    public void pageBannerAdShow(final Activity activity, final List<HashMap<String, Object>> list) {
        // Stored even when the call is deferred below, so a later load-failure retry uses the
        // newest list rather than this one.
        lastList = list;
        // Before init, the same list is re-posted every 3 seconds with no limit on attempts.
        if (!AppLovinModel.getInstance().isInit()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    pageBannerAdShow(activity, list);
                }
            }, 3000);
            return;
        }
        Set<String> needShowKey = new HashSet<>();
        // x and y become margins from the top-left of this root view, and new banners are added to
        // it as children.
        ViewGroup layout = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        // A null or empty list hides every cached banner and stops its refresh. Views stay
        // attached and cached, so a later call naming their keys can show them again.
        if (list == null || list.isEmpty()) {
            for (String key : adCache.keySet()) {
                FlowApplovinBannerAdEntity entity = adCache.get(key);
                if (entity != null) {
                    entity.setShowed(false);
                    final MaxAdView adView = entity.getAdView();
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                        adView.stopAutoRefresh();
                    }
                }
            }
            return;
        }


        try {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> mapItem = list.get(i);
                final String unionId = mapItem.get("uniondId").toString();
                final int width = (int) mapItem.get("width");
                final int height = (int) mapItem.get("height");
                final String pname = mapItem.get("pname").toString();
                final int x = (int) mapItem.get("x");
                final int y = (int) mapItem.get("y");
                int zindex = (int) mapItem.get("index");
                // Example: pname "main", unionId "u1", index 0 give "main_u1_0". The same unit at
                // index 1 gives "main_u1_1", a separate banner with its own view.
                final String key = pname + "_" + unionId + "_" + zindex;
                needShowKey.add(key);
                // On this path, the width, height, x and y of the current request are not applied.
                // The view keeps the layout params it was created with, or the bottom-aligned
                // offset set after load.
                if (adCache.containsKey(key)) {
                    FlowApplovinBannerAdEntity entity = adCache.get(key);
                    if (entity != null) {
                        entity.setShowed(true);
                        final MaxAdView adView = entity.getAdView();
                        if (adView != null && entity != null) {
                            // A hidden banner is shown again and its refresh restarted; banners
                            // whose load is still pending have no view yet and show once loaded.
                            if (adView.getVisibility() == View.GONE) {
                                adView.setVisibility(View.VISIBLE);
                                adView.startAutoRefresh();
                            }
                            // A view still on another layout, such as the one of an activity since
                            // recreated, is moved to this one.
                            if (adView.getParent() != layout) {
                                if (adView.getParent() != null) {
                                    ((ViewGroup) adView.getParent()).removeView(adView);
                                }
                                // The view keeps its existing layout params, so it reappears at
                                // the same margins.
                                layout.addView(adView);
                            }


                        }

                    }
                } else {
                    final FlowApplovinBannerAdEntity entity = new FlowApplovinBannerAdEntity();
                    // The id is the application start time, an underscore, then the next counter
                    // value; a start time S and counter value 7 give "S_7".
                    entity.setId(FlowOverseasApplication.getStartTime() + "_" + AppLovinModel.getAdAtomicId());
                    entity.setShowed(true);
                    entity.setUnitId(unionId);
                    // The entry is cached before loading starts. A repeated call for this key
                    // during the load takes the cached branch and starts no second load.
                    entity.setState(AppLovinModel.LoadState.LOADING);
                    entity.setKey(key);
                    entity.setMsg("");
                    adCache.put(key, entity);
                    // 广告类型 4: banner
                    AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "request", "", "", pname, SDKParams.AdType.BANNER_AD, "", "", "", "", "");
                    // The view is not added to the layout here. onAdLoaded attaches it once
                    // content has arrived, which is why the hide pass finds no view for pending
                    // entries.
                    final MaxAdView bannerAdView = new MaxAdView(unionId, activity);
                    FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(
                            width,
                            height
                    );
                    LogUtil.d(LOG_TAG + "bannerAdView FrameLayout adWidth:" + width);
                    LogUtil.d(LOG_TAG + "bannerAdView FrameLayout adHeight:" + height);
                    // Width, height and margins are passed straight to FrameLayout params, so they
                    // are in pixels.
                    adViewLayoutParams.setMargins(x, y, 0, 0);
                    bannerAdView.setLayoutParams(adViewLayoutParams);
                    bannerAdView.setBackgroundColor(Color.TRANSPARENT);
                    // The custom data is derived from the entity id, and the revenue listener
                    // recomputes the same value for its event.
                    bannerAdView.setCustomData(MyCommon.getMaxCustomData(entity.getId()));
                    bannerAdView.setPlacement(pname);

                    // One revenue event is sent per paid impression, refreshes included. The
                    // format string is empty when the SDK gives no format.
                    bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
                        @Override
                        public void onAdRevenuePaid(MaxAd ad) {
                            LogUtil.d(LOG_TAG + "onAdRevenuePaid Format:" + ad.getFormat());
                            LogUtil.d(LOG_TAG + "onAdRevenuePaid Revenue:" + ad.getRevenue());
                            LogUtil.d(LOG_TAG + "onAdRevenuePaid NetworkName:" + ad.getNetworkName());
                            LogUtil.d(LOG_TAG + "onAdRevenuePaid NetworkPlacement:" + ad.getNetworkPlacement());
                            LogUtil.d(LOG_TAG + "onAdRevenuePaid RevenuePrecision:" + ad.getRevenuePrecision());
                            String maxCustomData = MyCommon.getMaxCustomData(entity.getId());
                            MaxAdFormat maxAdFormat = ad.getFormat();
                            String formatStr = "";
                            if (maxAdFormat != null) {
                                formatStr = maxAdFormat.getDisplayName();
                            }
                            AnalyticsUtils.getInstance().revenueEvent(maxCustomData, SDKParams.AdType.BANNER_AD, pname, ad.getNetworkName(), ad.getNetworkPlacement(), ad.getRevenue(), entity.getUnitId(), entity.getId(), formatStr, ad.getRevenuePrecision());
                        }
                    });

                    bannerAdView.setListener(new MaxAdViewAdListener() {
                        @Override
                        public void onAdExpanded(MaxAd ad) {
                            LogUtil.d(LOG_TAG + "pageBannerAdShow onAdExpanded adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                        }

                        @Override
                        public void onAdCollapsed(MaxAd ad) {
                            LogUtil.d(LOG_TAG + "pageBannerAdShow onAdCollapsed adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                        }

                        @Override
                        public void onAdLoaded(MaxAd ad) {
                            LogUtil.d(LOG_TAG + "pageBannerAdShow onAdLoaded adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                            MaxAdFormat format = ad.getFormat();
                            String formatStr = "";
                            if (format != null) {
                                formatStr = format.getDisplayName();
                            }
                            AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "stuff", "", "", pname, SDKParams.AdType.BANNER_AD, ad.getNetworkName(), ad.getNetworkPlacement(), "" + ad.getRevenue(), "", formatStr);
                            // The view is stored only on success. A non-null adView from here on
                            // marks the first load as done, which onAdLoadFailed relies on.
                            entity.setAdView(bannerAdView);
                            entity.setState(AppLovinModel.LoadState.LOADED);
                            // "stuff" is sent on every load, refreshes included, but "view" is
                            // sent only while isFirst holds, and the flag is then cleared.
                            if (entity.isFirst()) {
                                entity.setFirst(false);
                                AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "view", "", "", pname, SDKParams.AdType.BANNER_AD, ad.getNetworkName(), ad.getNetworkPlacement(), "" + ad.getRevenue(), "", formatStr);
                            }

                            // If a later request hid this banner while it was loading, showed is
                            // false. The loaded view is then not attached until a request names
                            // the key again, and the cached branch adds it to that call's layout.
                            if (entity.isShowed()) {
                                final MaxAdView adView = entity.getAdView();
                                try {
                                    // The second child is taken as the rendered creative. If there
                                    // is none, the exception is caught below, the offset step is
                                    // skipped, and attachment still runs.
                                    final View creativeView = adView.getChildAt(1);
                                    // 实际高度小于设定高度时，向下偏移使广告底部对齐
                                    creativeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            try {
                                                // Removed on the first layout pass, so each load
                                                // applies the offset at most once.
                                                creativeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                int renderedHeight = creativeView.getHeight();
                                                // Example: height 150, rendered height 90, y 300
                                                // give a top margin of 360, so the bottom stays at
                                                // 450 as requested. New params are built from the
                                                // original x and y, so repeated loads do not add up.
                                                // A banner at y 0 stays at the top.
                                                if (height > renderedHeight && y != 0) {
                                                    FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(
                                                            width,
                                                            height
                                                    );
                                                    adViewLayoutParams.setMargins(x, y + (height - renderedHeight), 0, 0);
                                                    adView.setLayoutParams(adViewLayoutParams);
                                                }
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                // Either a view hidden earlier is made visible again, or a view
                                // not yet attached is added to the layout of the call that created
                                // this entity. A refresh of an already visible, attached banner
                                // does nothing here.
                                if (adView != null) {
                                    if (adView.getVisibility() == View.GONE) {
                                        adView.setVisibility(View.VISIBLE);
                                        adView.startAutoRefresh();
                                    } else {
                                        if (adView.getParent() == null) {
                                            layout.addView(adView);
                                            adView.startAutoRefresh();
                                        }
                                    }

                                }

                            }
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                            LogUtil.d(LOG_TAG + "pageBannerAdShow onAdDisplayed adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                            MaxAdFormat format = ad.getFormat();
                            String formatStr = "";
                            if (format != null) {
                                formatStr = format.getDisplayName();
                            }
                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            LogUtil.d(LOG_TAG + "pageBannerAdShow onAdHidden adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {
                            //点击回调
                            LogUtil.d(LOG_TAG + "pageBannerAdShow onAdClicked adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName() + ",Placement:" + ad.getPlacement() + ",NetworkPlacement:" + ad.getNetworkPlacement());

                            MaxAdFormat maxAdFormat = ad.getFormat();
                            String formatStr = "";
                            if (maxAdFormat != null) {
                                formatStr = maxAdFormat.getDisplayName();
                            }
                            // One "click" event is sent per click, with the network details of the
                            // ad that was clicked.
                            AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "click", "", "", pname, SDKParams.AdType.BANNER_AD, ad.getNetworkName(), ad.getNetworkPlacement(), "" + ad.getRevenue(), "", formatStr);

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                            //请求失败
                            LogUtil.d(LOG_TAG + "onAdLoadFailed adUnitId:" + adUnitId + " error:" + error.getMessage());
                            LogUtil.d(LOG_TAG + "onAdLoadFailed adUnitId:" + adUnitId + " Waterfall:" + error.getWaterfall());
                            entity.setState(AppLovinModel.LoadState.FAILED);
                            entity.setMsg(error.getMessage());
                            // A failed refresh keeps the banner loaded before. A failed first load
                            // drops the entry and its view, so the retry builds a fresh entity and
                            // view for the same key.
                            if (entity.getAdView() == null) {
                                adCache.remove(entity.getKey());
                                // destroy is called without detaching because the view is attached
                                // only on a successful load, so it has no parent yet.
                                bannerAdView.destroy();
                            }
                            AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "err", "request", error.getMessage(), pname, SDKParams.AdType.BANNER_AD, "", "", "", "", "");
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Retries the latest request's list after 5 seconds, which also
                            // re-applies hide and show for the other banners; the retries never
                            // stop while loads keep failing for a banner that list names.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    LogUtil.d(LOG_TAG + "banner \u52a0\u8f7d\u5931\u8d25 5s\u540e\u91cd\u8bd5");
                                    // Uses lastList, not the list captured here. If a newer call
                                    // passed an empty list, the retry hides every banner and does
                                    // not request this one again.
                                    pageBannerAdShow(activity, lastList);
                                }
                            }, 5000);

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            //展示失败
                            LogUtil.d(LOG_TAG + "onAdDisplayFailed ad:" + ad.toString() + "error:" + error.getMessage());
                            entity.setState(AppLovinModel.LoadState.FAILED);
                            entity.setMsg(error.getMessage());
                            // A display failure removes the cache entry and its view but, unlike a
                            // load failure, schedules no retry, so the banner returns only on the
                            // next call that names its key.
                            adCache.remove(entity.getKey());
                            AppLovinModel.destroyAdView(bannerAdView);
                            // Unlike a load failure, this "err" event is tagged "view" and carries
                            // the network details of the ad that failed.
                            AnalyticsUtils.getInstance().uploadEvent(entity.getId(), entity.getUnitId(), "err", "view", error.getMessage(), pname, SDKParams.AdType.BANNER_AD, ad.getNetworkName(), ad.getNetworkPlacement(), "" + ad.getRevenue(), "", "");
                        }

                    });

                    // Starts the asynchronous load. The outcome arrives only through the listener
                    // set above.
                    bannerAdView.loadAd();


                }
            }
            // Every cached banner whose key is absent from this request is hidden and its refresh
            // stopped, or not shown once loaded, but stays cached.
            for (String key : adCache.keySet()) {
                if (!needShowKey.contains(key)) {
                    // An entity still loading has no view, so only its showed flag is cleared.
                    // That flag keeps onAdLoaded from attaching it.
                    FlowApplovinBannerAdEntity entity = adCache.get(key);
                    if (entity != null) {
                        entity.setShowed(false);
                        final MaxAdView adView = entity.getAdView();
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                            adView.stopAutoRefresh();
                        }
                    }
                }
            }

        } catch (Throwable e) {
            // One bad item stops the loop, so later items in the list and the hide pass below are
            // skipped for this call.
            e.printStackTrace();
            LogUtil.e("pageBannerAdShow", e);
        }


    }

    /** Destroys and forgets the banners made on this activity, as it is destroyed. */
    public void destroyBannerAds(Activity activity) {
        // Removal goes through the iterator so the cache can shrink during the walk. Views are
        // matched by their context, and entries still loading have no view, so they stay cached.
        Iterator<FlowApplovinBannerAdEntity> iterator = adCache.values().iterator();
        while (iterator.hasNext()) {
            MaxAdView adView = iterator.next().getAdView();
            if (adView != null && adView.getContext() == activity) {
                AppLovinModel.destroyAdView(adView);
                iterator.remove();
            }
        }
    }

}
