/*
 * Result callback for Firebase authentication: the signed-in user, or the exception.
 */
package com.valrorel.sdk.overseassdk.statistics.interf;

import com.google.firebase.auth.FirebaseUser;

public interface FlowFirebaseAuthCallback {
    void onSuccess(FirebaseUser user);
    void onFail(Exception e);
}
