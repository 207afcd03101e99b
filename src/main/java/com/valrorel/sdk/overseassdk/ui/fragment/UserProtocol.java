/*
 * A plain Fragment hosts a BaseWebView that loads the user-terms page, in a "tc" or "en" variant
 * chosen from the device language. A centred spinner stays visible until load progress passes 60.
 * A 10-second timeout runnable is posted when loading starts and cancelled in onPageFinished. If
 * it fires, it calls onReceivedError with null request and error. The intercept callbacks take no
 * action.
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

public class UserProtocol extends Fragment implements View.OnClickListener, BaseWebView.OnBnInterceptListener, BaseWebView.OnHttpInterceptListener, BaseWebView.OnProgressListener {

    private View rootView;
    private FrameLayout frameLayout;
    private Handler handler;
    private Runnable runnable;
    private RelativeLayout layout_fragment;
    private ProgressBar progressBar;
    private WebView webView;
    private BaseWebView baseWebView;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            if (rootView == null) {
                // The view is inflated once and cached. Any exception during setup is printed, and
                // the possibly null rootView is still returned.
                rootView = inflater.inflate(UIManager.getLayout(getActivity(), "flow_sdl_fragment_container"), null);
                initView();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    private void initView() {
        layout_fragment = rootView.findViewById(UIManager.getID(getActivity(), "bn_os_layout_fragment"));
        frameLayout = rootView.findViewById(UIManager.getID(getActivity(), "bn_os_frameLayout"));
        // The spinner is a 50 dp square, centred both ways inside layout_fragment.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UIManager.dip2px(getActivity(), 50), UIManager.dip2px(getActivity(), 50));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(layoutParams);

        // One MATCH_PARENT params object is applied to both containers, so both fill their
        // parents.
        RelativeLayout.LayoutParams lp_fragment = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(lp_fragment);
        layout_fragment.setLayoutParams(lp_fragment);

        layout_fragment.addView(progressBar);
        baseWebView = new BaseWebView(getActivity(), "full_screen");
        // A text zoom of 70 renders page text at 70% of the default size.
        baseWebView.getWebView().getSettings().setTextZoom(70);
        // Registering this fragment as listener is what lets BaseWebView drive the progress and
        // page callbacks below.
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);
        RelativeLayout.LayoutParams webView_ly = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = baseWebView.getWebView();
        webView.setLayoutParams(webView_ly);

        // Any language tag starting with "zh" gets the "tc" page, and every other language gets
        // "en".
        if (DeviceInfo.getLanguage(getActivity()).startsWith("zh")) {
            url = "https://api.sdk-portal.example/index/privacy/user?lang=tc";
        } else {
            url = "https://api.sdk-portal.example/index/privacy/user?lang=en";
        }
        BuyInterface buyInterface = new BuyInterface();
        // The interface is added before loadUrl, so the first page already sees a BuyInterface
        // object named "android" in its JavaScript.
        webView.addJavascriptInterface(buyInterface, "android");
        frameLayout.addView(webView);
        webView.loadUrl(url, baseWebView.getHeaders(""));
        // Timeout: treat the page as failed if it has not finished loading after 10 s
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    onReceivedError(webView, null, null);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        };
        // The handler is created once on the main looper, so the timeout runnable runs on the UI
        // thread, where touching the WebView is allowed.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // 10000 ms: if onPageFinished has not removed the runnable by then, the timeout path runs.
        handler.postDelayed(runnable, 10000);
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void interceptGo(String or, String url) {
    }

    @Override
    public void interceptClos(int or) {
    }

    @Override
    public void interceptHttp(String url) {
    }

    /**
     * status is a View visibility constant such as View.GONE. The null check covers calls made
     * before initView.
     */
    public void showProgress(int status) {
        if (progressBar != null)
            progressBar.setVisibility(status);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Removing the runnable cancels the timeout, so a page that finishes within 10 s never
        // triggers the error path.
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);

    }

    /**
     * This method must tolerate null request and error, because the timeout runnable calls it with
     * both null.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            String loadingUrl = view.getUrl();
            String finalUrl = url;
            // A "/" is inserted before the query. For example, ".../privacy/user?lang=en" becomes
            // ".../privacy/user/?lang=en", so the comparisons below match either form of the
            // address.
            if (finalUrl != null && finalUrl.contains("?")) {
                finalUrl = finalUrl.substring(0, finalUrl.indexOf("?")) + "/" + finalUrl.substring(finalUrl.indexOf("?"));
            }
            // With no current URL there is nothing to compare, so the method returns early.
            if (TextUtils.isEmpty(loadingUrl)) {
                return;
            }
            if (loadingUrl.equals(finalUrl) || loadingUrl.equals(finalUrl + "/")) {
            } else if (loadingUrl.equals(url)) {
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress runs from 0 to 100. Once it passes 60 the spinner is hidden, and nothing in
        // this class shows it again.
        if (newProgress > 60) {
            showProgress(View.GONE);
        }
    }

}
