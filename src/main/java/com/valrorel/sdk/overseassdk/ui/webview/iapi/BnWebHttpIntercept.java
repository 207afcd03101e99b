package com.valrorel.sdk.overseassdk.ui.webview.iapi;

/**
 * Decides on an http(s) URL; true means it was handled and the web view does not load it.
 */
public interface BnWebHttpIntercept {
    /**
     * false lets the web view go on and load url itself.
     */
    boolean httpInterceptResult(String url);
}
