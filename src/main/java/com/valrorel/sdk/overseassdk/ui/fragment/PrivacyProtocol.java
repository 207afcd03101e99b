/*
 * Shows the privacy policy page in an embedded web view, with a centered spinner until the page is
 * mostly loaded. onCreateView inflates the container once. initView then builds the spinner and
 * the web view, picks the page language, exposes a script bridge, starts the load and arms a
 * 10-second timer. Progress reports from the web view wrapper hide the spinner, and a finished
 * page cancels the timer. If the timer fires first, it calls onReceivedError with a null request
 * and a null error.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.statistics.interf.BuyInterface;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.webview.BaseWebView;

public class PrivacyProtocol extends Fragment implements View.OnClickListener, BaseWebView.OnBnInterceptListener, BaseWebView.OnHttpInterceptListener, BaseWebView.OnProgressListener {

    /**
     * Cached view tree, kept across onCreateView calls so the web view is built and the page
     * loaded only once per fragment instance.
     */
    private View rootView;
    private Handler handler;
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout layout_fragment;
    private String url;
    private BaseWebView baseWebView;
    private FrameLayout frameLayout;
    /**
     * Timeout task, posted in initView and removed by onPageFinished.
     */
    private Runnable runnable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflating with no parent means the layout root's own parameters are not applied,
            // which is why initView sets MATCH_PARENT params on the containers itself. If
            // inflation throws, rootView stays null and null is returned, so the fragment shows
            // nothing.
            if (rootView == null) {
                rootView = inflater.inflate(UIManager.getLayout(getActivity(), "flow_sdl_fragment_container"), null);
                initView();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return rootView;
    }

    private void initView() {

        layout_fragment = rootView.findViewById(UIManager.getID(getActivity(), "bn_os_layout_fragment"));
        frameLayout = rootView.findViewById(UIManager.getID(getActivity(), "bn_os_frameLayout"));
        // The spinner is a square sized from 50 dp through UIManager.dip2px and centered both ways
        // inside layout_fragment.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UIManager.dip2px(getActivity(), 50), UIManager.dip2px(getActivity(), 50));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams1);
        layout_fragment.setLayoutParams(layoutParams1);
        layout_fragment.addView(progressBar);
        baseWebView = new BaseWebView(getActivity(), "full_screen");
        // Text zoom is a percentage, so page text renders at 70% of its normal size.
        baseWebView.getWebView().getSettings().setTextZoom(70);
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = baseWebView.getWebView();
        webView.setLayoutParams(webViewLayoutParams);
        // A language string starting with zh selects the lang=tc page; any other, such as one
        // starting with en or fr, selects lang=en.
        if (DeviceInfo.getLanguage(getActivity()).startsWith("zh")){
            //繁体
            url = "https://api.game-sdk.example/index/privacy/index?lang=tc";
        }else {
            //英语
            url = "https://api.game-sdk.example/index/privacy/index?lang=en";
        }
        BuyInterface absJsInterFace = new BuyInterface();
        // The BuyInterface object becomes reachable from page script under the global name
        // android.
        webView.addJavascriptInterface(absJsInterFace, "android");
        frameLayout.addView(webView);
        webView.loadUrl(url, baseWebView.getHeaders(""));
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    onReceivedError(webView, null, null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        // Posted on the main looper so the timeout runs on the UI thread, where WebView calls
        // belong; it runs once unless onPageFinished removes it within 10000 ms.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, 10000);
    }

    /**
     * status is a View visibility constant such as View.GONE; the null check covers a call made
     * before initView has created the bar.
     */
    public void showProgress(int status) {
        if (progressBar != null) {
            progressBar.setVisibility(status);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            String loadingUrl = view.getUrl();
            String finalUrl = url;
            // Builds a second form with a slash before the query, so for example
            // .../privacy/index?lang=en also yields .../privacy/index/?lang=en; a url without a
            // query is used unchanged.
            if (url != null) {
                if (url.contains("?")) {
                    finalUrl = url.substring(0, url.indexOf("?")) + "/" + url.substring(url.indexOf("?"));
                }
            }
            // The timeout path passes the fragment's own webView, whose URL is empty if nothing
            // has loaded yet; that case returns with no further action.
            if (TextUtils.isEmpty(loadingUrl)) {
                return;
            }
            if (loadingUrl.equals(finalUrl) || loadingUrl.equals(finalUrl + "/") || loadingUrl.equals(url)) {
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Progress runs from 0 to 100, so the spinner hides at 61 or more; nothing in this class
        // makes it visible again.
        if (newProgress > 60) {
            showProgress(View.GONE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Removing the callback does nothing if it already ran; the null checks cover a page event
        // arriving before initView has set up the handler.
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void interceptGo(String url, String text) {

    }

    @Override
    public void interceptClos(int l) {

    }

    @Override
    public void interceptHttp(String url) {

    }

    @Override
    public void onClick(View v) {

    }

}
