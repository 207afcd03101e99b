/*
 * Handles the HTTP reply to the manager's white device check. A reply whose ret is not 0 and whose
 * content.result is non-empty is decoded by FmdszUtils and split on the literal "_^". The second
 * piece is stored as the white device ID, and the callback gets code 1 with an empty JSON object.
 * Every other outcome runs checkWhiteDevice again: at once for null data, empty content, fewer
 * than two pieces or any exception; after 3 seconds for ret 0; after about 6 seconds for a request
 * failure. No retry count is kept, and the callback here is only called with code 1.
 */
package com.valrorel.sdk.overseassdk.manager;

import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

class WhiteDeviceCheckCallBack implements OkHttpInterface.CallBack {
    final FlowHwSdkManager manager;
    final FlowSdkCallback callback;

    WhiteDeviceCheckCallBack(FlowHwSdkManager manager, FlowSdkCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, Call call, Response response, Object result) {
        if (null == result) {
            LogUtil.d("[FlowHwSdkManager]checkWhiteDevice onSuccess but data is null");
            manager.checkWhiteDevice(callback);
            return;
        }
        String data = String.valueOf(result);
        LogUtil.d("[FlowHwSdkManager]checkWhiteDevice onSuccess data:"
                + result);
        try {
            JSONObject obj = new JSONObject(data);
            // optInt yields 0 for a missing or non-numeric ret, so such replies also take the 3
            // second retry path.
            int retCode = obj.optInt("ret");
            String msg = obj.optString("msg");
            if (retCode == 0) {
                LogUtil.d("[FlowHwSdkManager]checkWhiteDevice onSuccess but retCode is fail,msg:"
                        + msg);
                FlowHwSdkManager.retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manager.checkWhiteDevice(callback);
                    }
                }, 3000);
                return;
            }
            // A missing "content" object throws here and lands in the catch, which checks again.
            String content = obj.optJSONObject("content").optString("result");
            // Parsing data
            if (TextUtils.isEmpty(content)) {
                LogUtil.d("[FlowHwSdkManager]checkWhiteDevice onSuccess but content is empty,msg:"
                        + msg);
                manager.checkWhiteDevice(callback);
                return;
            }
            String decoded = FmdszUtils
                    .getFmdszUtils().decode(content);
            // split takes a regex, so the caret is escaped. For example, "a_^b_^c" gives three
            // pieces and index 1 is "b".
            String[] resultAry = decoded.split("_\\^");
            LogUtil.d("[FlowHwSdkManager]checkWhiteDevice onSuccess isAllow:"
                    + decoded);
            if (resultAry.length < 2) {
                LogUtil.d("[FlowHwSdkManager]checkWhiteDevice onSuccess but decode ret is err,resultAry");
                manager.checkWhiteDevice(callback);
                return;
            }
            // save the whiteDeviceId
            String whiteDeviceId = resultAry[1];
            manager.setWhiteDeviceId(whiteDeviceId);
            callback.onFinished(1, new JSONObject());
        } catch (Throwable e) {
            e.printStackTrace();
            manager.checkWhiteDevice(callback);
        }
    }

    @Override
    public void onFailure(int code, Call call, String message) {
        LogUtil.d("[FlowHwSdkManager]checkWhiteDevice err code:"
                + code + ",message:" + message);
        // The outer 3 second delay only schedules another 3 second delay, so checkWhiteDevice runs
        // again about 6 seconds after the failure. Both runnables go through the shared static
        // retryHandler.
        FlowHwSdkManager.retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    FlowHwSdkManager.retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            manager.checkWhiteDevice(callback);
                        }
                    }, 3000);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 3000);

    }
}
