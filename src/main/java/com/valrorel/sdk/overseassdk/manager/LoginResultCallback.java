/*
 * Relays a login result to the caller's FlowDefLoginCallback and, on code 1, starts post-login
 * work. The manager's isLogin flag is cleared and loginSuccess recorded before forwarding. Then
 * the push token is uploaded, the invite is bound, and a Google Play pay callback that routes
 * charge results to the caller is installed. About 1.5 seconds later, on the main thread,
 * purchases are queried with that callback.
 */
package com.valrorel.sdk.overseassdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAppFlyerAnalytics;
import com.valrorel.sdk.overseassdk.api.FlowDefLoginCallback;
import com.valrorel.sdk.overseassdk.buy.paymodel.GooglePlayModel;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.push.FlowFirebaseMessageUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowLoginCallback;

import org.json.JSONObject;

class LoginResultCallback implements FlowLoginCallback {
    final FlowHwSdkManager manager;
    final FlowDefLoginCallback callback;

    LoginResultCallback(FlowHwSdkManager manager, FlowDefLoginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onLoginFinished(int error, JSONObject result) {
        // The flags are set before the caller is notified, so the caller already sees isLogin
        // false and loginSuccess true only for code 1.
        manager.isLogin = false;
        manager.loginSuccess = error == 1;
        callback.onLoginFinished(error, result);
        if (error == 1) {
            FlowFirebaseMessageUtil.getInstance().uploadMessageToken();
            FlowAppFlyerAnalytics.getInstance().bindInvite();
            GooglePlayModel.getInstance().setPayCallback(new FlowLoginCallback() {
                @Override
                public void onLoginFinished(int error, JSONObject result) {
                }

                @Override
                public void onChargeFinished(int error, JSONObject result) {
                    // Every charge result clears isCharge and isRecovery and closes the dialog.
                    // Code 0 stops there and never reaches the caller.
                    manager.isCharge = false;
                    manager.isRecovery = false;
                    MyCommon.closeLoadingDialog();
                    if (error == 0) {
                        return;
                    }
                    callback.onChargeFinished(error, result);
                }
            });

            // The 1500 ms delay runs on the main looper. The callback is read back from
            // GooglePlayModel when the runnable fires, so it is the one set above unless it was
            // replaced in the meantime.
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GooglePlayModel.getInstance().queryPurchases(
                                    GooglePlayModel.getInstance().getPayCallback(),
                                    false);
                        }
                    }, 1500);
        }
    }

    /**
     * Charge results arriving at this object are ignored. Only the pay callback installed above
     * forwards them.
     */
    @Override
    public void onChargeFinished(int error, JSONObject result) {
    }
}
