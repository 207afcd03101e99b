package com.valrorel.sdk.overseassdk.ui.webview.iapi;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Page load events passed on by the web view client.
 */
public interface BnOnProgressListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * The request names the resource that failed, which need not be the main page.
     */
    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
}
