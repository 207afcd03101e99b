/*
 * Mutable record of one interstitial ad request from load to show: the MAX ad object, the result
 * callback, a show flag, a state, a message and the start and end times. Getters and setters only
 * move values in and out, with no checks or derived values, so callers must keep the fields
 * consistent.
 */
package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;

/**
 * One interstitial ad load and show. Strings default to "" (pname is read before it is set);
 * startTime and entTime are unix seconds.
 */
public class FlowApplovinInterstitialAdEntity {
    private String id = "";
    private String uniId = "";
    private int state;
    private String customData = "";
    /**
     * callback has no default, so it is null until setCallback runs, and anything that reports a
     * result through it must allow for that.
     */
    private FlowSdkCallback callback;
    private String pname = "";
    private String ext = "";
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * show is false when the entity is created, and only setShow changes it.
     */
    private boolean show;
    private String msg = "";
    /**
     * Both times are longs that start at 0, so an entity whose times were never set reads as zero.
     * entTime minus startTime gives the span in seconds; for example, 1700000030 - 1700000000 =
     * 30.
     */
    private long startTime;
    private long entTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniId() {
        return uniId;
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public MaxInterstitialAd getMaxInterstitialAd() {
        return maxInterstitialAd;
    }

    public void setMaxInterstitialAd(MaxInterstitialAd maxInterstitialAd) {
        this.maxInterstitialAd = maxInterstitialAd;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEntTime() {
        return entTime;
    }

    public void setEntTime(long entTime) {
        this.entTime = entTime;
    }
}
