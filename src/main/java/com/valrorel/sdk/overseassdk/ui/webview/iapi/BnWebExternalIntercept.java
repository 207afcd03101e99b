package com.valrorel.sdk.overseassdk.ui.webview.iapi;

/**
 * Gets a URL the web view hands outside, with a tag saying what kind it is.
 */
public interface BnWebExternalIntercept {
    /**
     * There is no return value, so unlike the http intercept this cannot stop the web view's own
     * handling.
     */
    void externalInterceptResult(String tag, String url);
}
