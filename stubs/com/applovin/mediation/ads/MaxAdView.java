/* Stand-in for AppLovin MAX (ad service, not served here): a banner or MREC, a real view to add
 * to a layout. A load asks AdServer; a loaded ad is drawn as child 1 (over the view's backdrop,
 * child 0), 50 dp tall for a banner and 250 dp for an MREC, and then reported by onAdLoaded and
 * the revenue callback. While auto refresh is on (from the start) and the view is shown, a new ad
 * is loaded every 30 seconds. After destroy() it neither refreshes nor calls back. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private static final long REFRESH_MILLIS = 30000;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String placement;
    private String customData;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean autoRefresh = true;
    private TextView creative;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (isShown()) {
                loadAd();
            } else {
                handler.postDelayed(this, REFRESH_MILLIS);
            }
        }
    };

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdServer.load(getContext(), format, adUnitId, placement, new AdServer.Result() {
            @Override
            public void loaded(MaxAd ad) {
                if (listener == null) {
                    return;
                }
                render(ad);
                if (autoRefresh) {
                    handler.removeCallbacks(refresh);
                    handler.postDelayed(refresh, REFRESH_MILLIS);
                }
                listener.onAdLoaded(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }

            @Override
            public void failed(MaxError error) {
                if (listener == null) {
                    return;
                }
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        if (creative != null) {
            handler.removeCallbacks(refresh);
            handler.postDelayed(refresh, REFRESH_MILLIS);
        }
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        stopAutoRefresh();
        listener = null;
    }

    private void render(MaxAd ad) {
        if (creative == null) {
            View backdrop = new View(getContext());
            addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            float density = getResources().getDisplayMetrics().density;
            int heightDp = format == MaxAdFormat.MREC ? 250 : 50;
            creative = new TextView(getContext());
            creative.setGravity(Gravity.CENTER);
            creative.setBackgroundColor(Color.LTGRAY);
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (heightDp * density)));
        }
        creative.setText("Ad " + ad.getCreativeId() + " (" + adUnitId + ")");
    }
}
