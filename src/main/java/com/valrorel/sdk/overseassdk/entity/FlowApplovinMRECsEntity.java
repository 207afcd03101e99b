/*
 * Mutable record of one MREC ad: its two ids, the MaxAdView that displays it, the last MaxAd, a
 * showed flag, a state, a message, a callback and custom data. The accessors only copy values in
 * and out, with no checks.
 */
package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;

/**
 * One MREC ad view. Strings default to "".
 */
public class FlowApplovinMRECsEntity {
    private String id = "";
    private String unitId = "";
    /**
     * state is a bare int that defaults to 0, and this class gives its values no meaning.
     */
    private int state;
    private String customData = "";
    private FlowSdkCallback callback;
    private String pname = "";
    private String msg = "";
    /**
     * adView and maxAd start null and are set separately, so one may be set while the other is
     * still null.
     */
    private MaxAdView adView;
    /**
     * showed starts false; the class never changes it, and only setShowed does.
     */
    private boolean showed;
    private MaxAd maxAd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public FlowSdkCallback getCallback() {
        return callback;
    }

    public void setCallback(FlowSdkCallback callback) {
        this.callback = callback;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MaxAdView getAdView() {
        return adView;
    }

    public void setAdView(MaxAdView adView) {
        this.adView = adView;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public MaxAd getMaxAd() {
        return maxAd;
    }

    public void setMaxAd(MaxAd maxAd) {
        this.maxAd = maxAd;
    }
}
