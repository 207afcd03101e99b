/*
 * Exposes sendCpData to WebView JavaScript and passes the string to a settable BuyApiInterface;
 * calls made while no listener is set are dropped.
 */
package com.valrorel.sdk.overseassdk.statistics.interf;

import android.webkit.JavascriptInterface;

public class BuyInterface {

    public static final String INTERFACE_NAME = "android";
    private BuyApiInterface buyApiInterface;

    /**
     * Android calls JavaScript interface methods on a WebView background thread, not the UI
     * thread.
     */
    @JavascriptInterface
    public void sendCpData(String data) {
        if (buyApiInterface != null) {
            buyApiInterface.sendCpData(data);
        }
    }

    public void setBuyApiInterface(BuyApiInterface buyApiInterface) {
        this.buyApiInterface = buyApiInterface;
    }

    public interface BuyApiInterface {
        void sendCpData(String data);
    }
}
