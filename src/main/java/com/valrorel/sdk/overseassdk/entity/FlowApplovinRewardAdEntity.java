/*
 * Mutable record of one rewarded ad: the MaxRewardedAd, the callback that receives its result,
 * flags for shown and rewarded, a state, a message, extra data and start and end times. The
 * accessors only copy values and neither check nor derive anything, so callers decide the order in
 * which fields are filled.
 */
package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;

/**
 * One rewarded ad load and show. Strings default to ""; startTime and entTime are unix
 * seconds.
 */
public class FlowApplovinRewardAdEntity {
    private String id = "";
    private String unitId = "";
    private int state;
    private String customData = "";
    private FlowSdkCallback callback;
    private String pname = "";
    private String ext = "";
    /**
     * rewardedAd and callback are the only object fields without a default, and both are null
     * until their setters run.
     */
    private MaxRewardedAd rewardedAd;
    private boolean show;
    private String msg = "";
    /**
     * reward is kept apart from show, so an ad can be marked shown while reward stays false, and
     * the two flags are read separately.
     */
    private boolean reward;
    /**
     * The times are longs that start at 0. For example, startTime 1700000000 and entTime
     * 1700000045 give a span of 45 seconds when subtracted.
     */
    private long startTime;
    private long entTime;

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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public MaxRewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(MaxRewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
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

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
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
