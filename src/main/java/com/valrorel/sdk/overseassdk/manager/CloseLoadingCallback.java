/*
 * Wraps a FlowDefCallback so that the loading dialog is closed first and then the wrapped callback
 * receives the same error code and result, unchanged.
 */
package com.valrorel.sdk.overseassdk.manager;

import com.valrorel.sdk.overseassdk.api.FlowDefCallback;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;

import org.json.JSONObject;

class CloseLoadingCallback implements FlowSdkCallback {
    private FlowDefCallback callback;

    CloseLoadingCallback(FlowDefCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinished(int error, JSONObject result) {
        MyCommon.closeLoadingDialog();
        callback.onFinished(error, result);
    }
}
