/*
 * Result callback for Facebook login: the access token, or the exception.
 */
package com.valrorel.sdk.overseassdk.statistics.interf;

import com.facebook.AccessToken;

public interface FlowSdkFbLoginCallback {
    void onSuccess(int requestCode, AccessToken token);
    void onFail(Exception e);
}
