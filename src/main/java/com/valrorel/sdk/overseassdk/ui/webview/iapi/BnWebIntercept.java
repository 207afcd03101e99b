package com.valrorel.sdk.overseassdk.ui.webview.iapi;

/**
 * Gets the parts of an SDK-scheme URL (split on "://" and "/") that a page opens.
 */
public interface BnWebIntercept {
    void interceptResult(String[] parts);
}
