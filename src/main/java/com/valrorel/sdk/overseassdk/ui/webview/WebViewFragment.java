/*
 * Presents a full-screen dialog that loads the "url" entry of its bundle in a BaseWebView under a
 * NavBarView, with a centered spinner until loading passes 60 percent. The fragment acts as the
 * web view's progress and intercept listener. Close requests dismiss the dialog, HTTP intercepts
 * reload in the same web view, and go requests load in a separate BaseWebView with headers built
 * from the given referer. On destroy the web view is torn down, and the callback from the base
 * dialog gets code 1 with an empty JSON object.
 */
package com.valrorel.sdk.overseassdk.ui.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.valrorel.sdk.overseassdk.statistics.interf.BuyInterface;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.fragment.BaseDialog;

import org.json.JSONObject;

public class WebViewFragment extends BaseDialog implements View.OnClickListener, BaseWebView.OnBnInterceptListener, BaseWebView.OnHttpInterceptListener, BaseWebView.OnProgressListener {

    private BaseWebView baseWebView;
    private WebView webView;

    private View rootView;
    private ProgressBar progressBar;
    private FrameLayout frameLayout;
    private NavBarView navBarView;
    private RelativeLayout layout_fragment;


    private String productName;
    private String amount;
    private long time;
    private String url;



    public WebViewFragment() {
    }

    @Override
    protected int getLayoutResId() {
        return UIManager.getLayout(getActivity(),"flow_sdl_fragment_container");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // Views are built only on the first call, and any failure dismisses the dialog instead
            // of crashing the host.
            if(rootView==null) {
                rootView = super.onCreateView(inflater,container,savedInstanceState);
                initView();
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
            dismiss();
        }

        return rootView;
    }

    public void initView(){
        layout_fragment = rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_layout_fragment"));
        frameLayout = rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_frameLayout"));

        // A 50 dp spinner, centered in the fragment layout, shows until onProgressChanged hides
        // it.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(UIManager.dip2px(this.getActivity(),50),UIManager.dip2px(this.getActivity(),50));
        progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);

        progressBar = new ProgressBar(this.getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(progressParams);

        RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(fillParams);
        layout_fragment.setLayoutParams(fillParams);
        layout_fragment.addView(progressBar);

        initData();
    }

    public void initData(){
        // The spinner is shown before the URL check, so an empty URL leaves it spinning with no
        // web view.
        showProgress(View.VISIBLE);

        Bundle bundle = getBundleInfo();
        url = bundle.getString("url");
        if(TextUtils.isEmpty(url)) {
            return;
        }
        baseWebView = new BaseWebView(this.getActivity(),"full_screen");
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);
        baseWebView.setFragment(this);


        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = baseWebView.getWebView();
        webView.setLayoutParams(webViewParams);
        //添加js
        BuyInterface buyInterface = new BuyInterface();
        // Scripts in the page reach BuyInterface's exposed methods through the global name
        // "android".
        webView.addJavascriptInterface(buyInterface,"android");

        // An empty type means back steps through history, not straight to close. The bar holds
        // the web view below it, so adding the bar adds the web view.
        navBarView = new NavBarView(this.getActivity(),"",webView,this);

        frameLayout.addView(navBarView);
        // Loading starts only after the bar, and with it the web view, is in the layout.
        webView.loadUrl(url,baseWebView.getHeaders(""));

    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Above 60 the page counts as loaded enough: from 61 on, each update refreshes the title
        // and keeps the spinner hidden, while 60 or below changes nothing.
        if(newProgress>60) {
            navBarView.setWebViewTitle(webView.getTitle());
            showProgress(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String pageUrl = view.getUrl();
        String url = this.url;
        if(url!=null){
            if(url.contains("?")){
                String frontUrl = url.substring(0,url.indexOf("?"));
                String backUrl = url.substring(url.indexOf("?"));
                url = frontUrl + "/" + backUrl;
            }
        }
        if(TextUtils.isEmpty(pageUrl)) {
            return;
        }
        if(!pageUrl.equals(url)) {
            if (!pageUrl.equals(url + "/")) {
            }
        }
    }

    @Override
    public void interceptClos(int code) {
        // Called with code 0 by the nav bar's close button and by back with no history left; the
        // code is not read.
        dismiss();
    }

    @Override
    public void interceptGo(String url, String referer) {
        // Opens in a new BaseWebView, not the one shown, with headers built from the referer; its
        // close requests also dismiss this dialog.
        BaseWebView baseWebView1 = new BaseWebView(this.getActivity(),"full_screen");
        baseWebView1.setOnBnInterceptListener(this);
        WebView webView1 = baseWebView1.getWebView();
        webView1.loadUrl(url,baseWebView1.getHeaders(referer));
    }

    @Override
    public void interceptHttp(String url) {
        // Both fields are set only once initData has got past the empty-URL check, so before that
        // the request is dropped.
        if(webView!=null) {
            if(baseWebView!=null) {
                webView.loadUrl(url,baseWebView.getHeaders(""));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            if(baseWebView!=null) {
                baseWebView.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // removeAllViews then destroy releases the web view; the callback then gets code 1,
            // while WebViewManager reports a failed show with code 0.
            if(webView!=null){
                webView.removeAllViews();
                webView.destroy();
            }
            FlowSdkCallback callback = getCallBack();
            if(callback!=null) callback.onFinished(1,new JSONObject());
        }catch (Throwable e){e.printStackTrace();}
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void showProgress(int visibility){
        if(progressBar!=null){
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }
}
