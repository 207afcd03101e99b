/*
 * Handles the result of SDK initialisation. On code 1 it runs a fixed series of setup steps in
 * order: crash reporting user ID, app params, Firebase IDs, a report check, order databases,
 * optional Google Play billing, a heartbeat upload, push messaging, login and AppLovin. It then
 * finishes init through the manager, either straight away or after a white device check. Each step
 * except setAppParam, the canPay check and the channel lookup has its own try/catch that only
 * prints the stack trace, so one failing service does not stop the ones after it.
 */
package com.valrorel.sdk.overseassdk.manager;

import android.app.Activity;

import com.valrorel.sdk.overseassdk.ad.model.AppLovinModel;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.analytics.reporthandler.FlowSdkReportHandler;
import com.valrorel.sdk.overseassdk.api.FlowDefCallback;
import com.valrorel.sdk.overseassdk.buy.BuyManager;
import com.valrorel.sdk.overseassdk.buy.paymodel.GooglePlayModel;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.db.buy.GoogleDbUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleOrderFinishUtil;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.push.FlowFirebaseMessageUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

class InitFinishedCallback implements FlowDefCallback {
    final FlowHwSdkManager manager;
    final Activity activity;
    final FlowDefCallback callback;

    InitFinishedCallback(FlowHwSdkManager manager, Activity activity, FlowDefCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFinished(int error, JSONObject result) {
        // Only code 1 counts as a finished init. Any other code skips all of the setup below.
        if (error == 1) {
            try {
                // Crashlytics reports are keyed by the device ID of this activity's device.
                FirebaseCrashlytics.getInstance().setUserId(DeviceInfoModel.getInstance()
                        .getDeviceID(activity));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // once sdk init is over, set some params
            manager.setAppParam();

            try {
                FlowFirebaseAnalytics.asynGetFirebaseAppInstanceId();
                FlowFirebaseAnalytics.getFirebaseToken();
                FlowFirebaseAnalytics.getInstanceId();
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                FlowSdkReportHandler.getInstance().check();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            try {
                //init db before GooglePlayModel.getInstance().init(activity)
                GoogleDbUtil.getInstance().init(activity);
                GoogleOrderFinishUtil.getInstance().init(activity);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            // Billing is set up only when BuyManager says paying is possible here. The order
            // databases above are opened either way.
            if (BuyManager.getInstance().canPay(activity)) {
                try {
                    GooglePlayModel.getInstance().init(activity);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            try {
                AnalyticsUtils.getInstance().uploadHeartBeat(true);
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                FlowFirebaseMessageUtil.getInstance().initSdk(activity);
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                LoginManager.getInstance().init(activity);
            } catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                // The AppLovin result is only logged, and finishing init does not wait for it.
                AppLovinModel.getInstance().initSdk(activity, new FlowSdkCallback() {
                    @Override
                    public void onFinished(int code, JSONObject result) {
                        LogUtil.d("[FlowHwSdkManager]AppLovinModel init result:" + result.toString() + ",code:" + code);
                    }
                });
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // When the channel setting RECORDING_SCREEN is "1", finishing is deferred until
            // checkWhiteDevice calls back, and the error code it passes is ignored. Any other
            // value finishes at once.
            if (MyCommon.getChannelXml(activity, "RECORDING_SCREEN")
                    .equals("1")) {
                manager.checkWhiteDevice(new FlowSdkCallback() {
                    @Override
                    public void onFinished(int error, JSONObject result) {
                        LogUtil.d("[FlowHwSdkManager]checkWhiteDevice RECORDING_SCREEN success");
                        // The caller's callback is handed to finishInit and is not invoked
                        // directly on this path.
                        manager.finishInit(activity,callback);
                    }
                });
            } else {
                manager.finishInit(activity,callback);
            }
        } else {
            try {
                // A non-1 init code reaches the caller as code 0 with the fixed payload
                // {"ret":0,"msg":"success","os":"android"}. The catch guards both the JSON puts
                // and the callback call.
                JSONObject obj = new JSONObject();
                obj.put("ret", 0);
                obj.put("msg", "success");
                obj.put("os", "android");
                callback.onFinished(0, obj);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }
}
