/*
 * Application subclass that turns on multidex in attachBaseContext, then in onCreate stores itself
 * in a static field, starts the device ad ID lookup, records a start timestamp and initializes
 * analytics. Static getters expose that instance, the fixed SDK version string and the timestamp.
 * getApp and getStartTime return null until onCreate has run.
 */
package com.valrorel.sdk.overseassdk;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class FlowOverseasApplication extends Application {

    private static FlowOverseasApplication app;

    private static final String SDK_V = "1.2.3";

    public static FlowOverseasApplication getApp() {
        return app;
    }

    private static String startTime;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (Throwable e) {
            e.printStackTrace();
            // Reached only if the AndroidX install throws; it falls back to the support-library
            // MultiDex, and an exception there is not caught.
            android.support.multidex.MultiDex.install(this);
        }
    }

    public static String getStartTime() {
        return startTime;
    }

    public static String getSdkV() {
        return SDK_V;
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/valrorel/sdk/overseassdk/FlowOverseasApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // The static instance is set before the ID lookup and analytics setup, which both receive
        // it.
        app = this;
        try{
            DeviceInfo.getInstance().getADID(app);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The timestamp is kept as the decimal string of epoch milliseconds taken after the ad ID
        // call returns.
        startTime = "" + System.currentTimeMillis();
        try {
            AnalyticsUtils.getInstance().init(app);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
