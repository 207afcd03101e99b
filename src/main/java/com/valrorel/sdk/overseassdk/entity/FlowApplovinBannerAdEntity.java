/*
 * Plain holder for one banner's state: its two ids, its MaxAdView, a showed flag, an int state and
 * a message. The getters and setters only read and write the fields and check nothing.
 */
package com.valrorel.sdk.overseassdk.entity;

import com.applovin.mediation.ads.MaxAdView;

/**
 * One page banner. first starts true so that only the first load reports the view event.
 */
public class FlowApplovinBannerAdEntity {
    /**
     * id and unitId start as "" rather than null, so a getter on a new entity returns an empty
     * string.
     */
    private String id = "";
    private String unitId = "";
    private boolean showed;
    private int state;
    private String key = "";
    private String msg = "";
    /**
     * adView stays null until setAdView is called, and getAdView returns whatever was last set.
     */
    private MaxAdView adView;
    private boolean first = true;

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

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
