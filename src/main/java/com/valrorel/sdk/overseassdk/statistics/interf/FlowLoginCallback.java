/*
 * Callback with separate methods for login results and charge results, each given a code and JSON.
 */
package com.valrorel.sdk.overseassdk.statistics.interf;

import org.json.JSONObject;

public interface FlowLoginCallback {
    void onLoginFinished(int requestCode, JSONObject result);
    void onChargeFinished(int requestCode, JSONObject result);
}
