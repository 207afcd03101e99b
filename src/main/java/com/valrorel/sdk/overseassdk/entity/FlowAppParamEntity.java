/*
 * Serializable holder for four parameter strings, for payment, login, default API region and
 * Facebook user friends, exposed through plain getters and setters; toString lists all four.
 */
package com.valrorel.sdk.overseassdk.entity;

import java.io.Serializable;

public class FlowAppParamEntity implements Serializable {
    /**
     * Each field defaults to an empty string rather than null, so reading a field that was never
     * set gives "".
     */
    private String paymentParam = "";
    private String loginParam = "";
    private String defApiRegionParam = "";
    private String fbUserFriendsParam = "";

    public String getPaymentParam() {
        return paymentParam;
    }

    public void setPaymentParam(String paymentParam) {
        this.paymentParam = paymentParam;
    }

    public String getLoginParam() {
        return loginParam;
    }

    public void setLoginParam(String loginParam) {
        this.loginParam = loginParam;
    }

    public String getDefApiRegionParam() {
        return defApiRegionParam;
    }

    public void setDefApiRegionParam(String defApiRegionParam) {
        this.defApiRegionParam = defApiRegionParam;
    }

    public String getFbUserFriendsParam() {
        return fbUserFriendsParam;
    }

    public void setFbUserFriendsParam(String fbUserFriendsParam) {
        this.fbUserFriendsParam = fbUserFriendsParam;
    }

    @Override
    public String toString() {
        return "FlowAppParamEntity{" +
                "paymentParam='" + paymentParam + '\'' +
                ", loginParam='" + loginParam + '\'' +
                ", defApiRegionParam='" + defApiRegionParam + '\'' +
                ", fbUserFriendsParam='" + fbUserFriendsParam + '\'' +
                '}';
    }
}
