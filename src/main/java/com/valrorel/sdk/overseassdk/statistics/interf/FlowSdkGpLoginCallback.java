/*
 * Result callback for Google Play sign-in: the signed-in account, or the exception.
 */
package com.valrorel.sdk.overseassdk.statistics.interf;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface FlowSdkGpLoginCallback {
    void onSuccess(int requestCode, GoogleSignInAccount account);
    void onFail(Exception e);
}
