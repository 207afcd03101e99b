package com.valrorel.sdk.overseassdk.manager;

import com.valrorel.sdk.overseassdk.api.FlowDefCallback;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;

import org.json.JSONObject;

/**
 * Closes the loading dialog before handing the result through unchanged, so the dialog is gone
 * whichever code arrives.
 */
class FlowHwSdkManager$9 implements FlowSdkCallback {
    private FlowHwSdkManager manager;
    private FlowDefCallback callback;

    FlowHwSdkManager$9(FlowHwSdkManager manager, FlowDefCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFinished(int error, JSONObject result) {
        MyCommon.closeLoadingDialog();
        callback.onFinished(error, result);
    }
}
