/*
 * Single-method result callback: a request code plus a JSON result.
 */
package com.valrorel.sdk.overseassdk.statistics.interf;

import org.json.JSONObject;

public interface FlowSdkCallback {
    void onFinished(int requestCode, JSONObject result);
}
