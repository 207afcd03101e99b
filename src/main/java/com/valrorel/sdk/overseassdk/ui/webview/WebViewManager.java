/*
 * Opens the web view dialog over an activity. Each call builds a new WebViewFragment and puts the
 * URL in its bundle under "url". It then shows the fragment through the activity's fragment
 * manager, using TYPE as both the view type and the tag.
 */
package com.valrorel.sdk.overseassdk.ui.webview;

import android.app.Activity;
import android.os.Bundle;

import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;

public class WebViewManager {
    private static final String TYPE = "fsWebView";
    public static final WebViewManager instance = new WebViewManager();

    public static WebViewManager getInstance(){
        return instance;
    }

    /**
     * Any failure while showing is swallowed, so the caller gets no sign of it.
     */
    public void showFullScreeWebView(Activity activity,String url){
        try{
            WebViewFragment webViewFragment = new WebViewFragment();

            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            webViewFragment.setBundleInfo(bundle);

            webViewFragment.setViewType(TYPE);
            webViewFragment.show(activity.getFragmentManager(),TYPE);

        }catch (Throwable e){}
    }

    /**
     * Same as the two-argument form, but the callback is told when the dialog is destroyed, or
     * gets code 0 when showing it fails.
     */
    public void showFullScreeWebView(Activity activity,String url,FlowSdkCallback callback){
        try{
            WebViewFragment webViewFragment = new WebViewFragment();

            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            webViewFragment.setBundleInfo(bundle);

            webViewFragment.setViewType(TYPE);
            // The callback is stored before show, so it is in place when the fragment's onDestroy
            // reports.
            webViewFragment.setCallBack(callback);
            webViewFragment.show(activity.getFragmentManager(),TYPE);

        }catch (Throwable e){
            if (callback != null) callback.onFinished(0, MyCommon.failCallback("show web view err"));
        }
    }
}
