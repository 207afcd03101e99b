/*
 * Routes WebView navigation and page events to callbacks the owner installs through the four
 * setters. Each URL load is sorted by the text before its first "://" or "/". The kinds are the
 * intercept scheme, the weixin scheme, plain http or https, and anything else, and each kind goes
 * to its own callback when one is set. Page start, finish and error events are passed on to the
 * progress listener. Every callback is optional, and a null one just turns its branch off.
 */
package com.valrorel.sdk.overseassdk.ui.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrorel.sdk.overseassdk.ui.webview.iapi.BnOnProgressListener;
import com.valrorel.sdk.overseassdk.ui.webview.iapi.BnWebExternalIntercept;
import com.valrorel.sdk.overseassdk.ui.webview.iapi.BnWebHttpIntercept;
import com.valrorel.sdk.overseassdk.ui.webview.iapi.BnWebIntercept;

public class BnWebViewClient extends WebViewClient {

    private BnWebIntercept bnWebIntercept;
    private BnWebExternalIntercept bnWebExternalIntercept;
    private BnWebHttpIntercept bnWebHttpIntercept;
    private BnOnProgressListener bnOnProgressListener;
    private Context context;

    public BnWebViewClient(Context context){
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(!TextUtils.isEmpty(url)) {
            String[] parts = url.split("://|/");
            if(parts!=null && parts.length > 1) {
                // The intercept handler gets the whole split array, so it can read the segments
                // after the scheme.
                if(parts[0].equals(BnConstant.INTERCEPT)) {
                    if(bnWebIntercept!=null) {
                        bnWebIntercept.interceptResult(parts);
                        return true;
                    }
                }
                if(parts[0].equals(BnConstant.WEIXIN)) {
                    if(bnWebExternalIntercept!=null) {
                        bnWebExternalIntercept.externalInterceptResult(BnConstant.WEIXIN,url);
                        return true;
                    }
                }
                if(parts[0].equals(BnConstant.HTTPS) || parts[0].equals(BnConstant.HTTP)) {
                    if(bnWebHttpIntercept!=null) {
                        // The HTTP handler decides, and its answer is returned as is; false lets
                        // the WebView load the page itself.
                        return bnWebHttpIntercept.httpInterceptResult(url);
                    }
                }
            }
            if(bnWebExternalIntercept!=null) {
                bnWebExternalIntercept.externalInterceptResult(BnConstant.UNKNOWN,url);
                return true;
            }
        }
        // Reached for an empty URL, or when no handler claimed the load and no external handler is
        // set.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(bnOnProgressListener!=null) {
            bnOnProgressListener.onPageStarted(view,url,favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(bnOnProgressListener!=null) {
            bnOnProgressListener.onPageFinished(view,url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if(bnOnProgressListener!=null) {
            bnOnProgressListener.onReceivedError(view,request,error);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        // Refuse pages whose certificate is not valid
        handler.cancel();
    }

    /**
     * Left empty, so resource loads trigger no work.
     */
    @Override
    public void onLoadResource(WebView view, String url) {

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Setters may be called at any time; passing null disables that callback's branch.
     */
    public void setBnWebIntercept(BnWebIntercept bnWebIntercept){
        this.bnWebIntercept = bnWebIntercept;
    }

    public void setBnWebExternalIntercept(BnWebExternalIntercept bnWebExternalIntercept)
    {
        this.bnWebExternalIntercept = bnWebExternalIntercept;
    }

    public void setBnWebHttpIntercept(BnWebHttpIntercept bnWebHttpIntercept)
    {
        this.bnWebHttpIntercept = bnWebHttpIntercept;
    }

    public void setBnOnProgressListener(BnOnProgressListener bnOnProgressListener)
    {
        this.bnOnProgressListener = bnOnProgressListener;
    }
}
