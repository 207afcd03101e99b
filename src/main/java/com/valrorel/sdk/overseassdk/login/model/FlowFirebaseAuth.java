package com.valrorel.sdk.overseassdk.login.model;

import android.app.Activity;

import com.facebook.AccessToken;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowFirebaseAuthCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;

/**
 * Singleton around FirebaseAuth: anonymous, custom token, Facebook and Play Games sign-in, and
 * linking a provider into the current user. Results are tied to the given activity, so the
 * callbacks run on the main thread. A failure hands the raw exception to onFail, so callers can
 * test for FirebaseAuthUserCollisionException.
 */
public class FlowFirebaseAuth {
    private static final String TAG = "[FlowFirebaseAuth]";

    /**
     * Created with the class, so getInstance never returns null.
     */
    private static FlowFirebaseAuth instance = new FlowFirebaseAuth();

    public static FlowFirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseAuth getFirebaseAuth() {
        // Needs the default FirebaseApp to be initialised; before that FirebaseAuth.getInstance
        // throws IllegalStateException.
        return FirebaseAuth.getInstance();
    }

    /**
     * The current Firebase user, or null when signed out.
     */
    public FirebaseUser getFirebaseUser() {
        return getFirebaseAuth().getCurrentUser();
    }

    /**
     * The listener only logs the sign-in state.
     */
    public void addAuthStateListener() {
        // Each call adds another listener and none is removed here, so two calls log every change
        // twice.
        getFirebaseAuth().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    LogUtil.d(TAG + "onAuthStateChanged signed in uid:" + user.getUid());
                } else {
                    LogUtil.d(TAG + "onAuthStateChanged signed out");
                }
            }
        });
    }

    /**
     * 游客登录
     */
    public void firebaseSignInAnonymously(Activity activity, FlowFirebaseAuthCallback callback) {
        LogUtil.d(TAG + "signInAnonymously start");
        try {
            // The listener is bound to the activity and is removed when that activity stops, so a
            // result that arrives after onStop is never delivered.
            getFirebaseAuth().signInAnonymously()
                    .addOnCompleteListener(activity, new AuthCompleteListener("signInAnonymously", callback));
        } catch (Exception e) {
            LogUtil.e(TAG + "signInAnonymously", e);
            // Only errors thrown while starting the call land here; failures of the task itself
            // arrive through AuthCompleteListener.
            callback.onFail(e);
        }
    }

    /**
     * Signs in with the custom token the server hands out. An empty token is refused by
     * FirebaseAuth straight away, which also ends in onFail.
     */
    public void firebaseSignInWithCustomToken(Activity activity, String customToken, FlowFirebaseAuthCallback callback) {
        LogUtil.d(TAG + "signInWithCustomToken start");
        try {
            getFirebaseAuth().signInWithCustomToken(customToken)
                    .addOnCompleteListener(activity, new AuthCompleteListener("signInWithCustomToken", callback));
        } catch (Exception e) {
            LogUtil.e(TAG + "signInWithCustomToken", e);
            callback.onFail(e);
        }
    }

    /**
     * firebase认证 facebook
     */
    public void firebaseAuthWithFb(Activity activity, AccessToken token, FlowFirebaseAuthCallback callback) {
        LogUtil.d(TAG + "firebaseAuthWithFb start");
        try {
            // A null token throws NullPointerException here, which ends in onFail through the
            // catch.
            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
            getFirebaseAuth().signInWithCredential(credential)
                    .addOnCompleteListener(activity, new AuthCompleteListener("firebaseAuthWithFb", callback));
        } catch (Exception e) {
            LogUtil.e(TAG + "firebaseAuthWithFb", e);
            callback.onFail(e);
        }
    }

    /**
     * firebase认证 google play games, with the server auth code of the account.
     */
    public void firebaseAuthWithPlayGames(Activity activity, GoogleSignInAccount account, FlowFirebaseAuthCallback callback) {
        LogUtil.d(TAG + "firebaseAuthWithPlayGames start");
        try {
            // The account must have been signed in with a server auth code requested; otherwise
            // getServerAuthCode is null.
            AuthCredential credential = PlayGamesAuthProvider.getCredential(account.getServerAuthCode());
            getFirebaseAuth().signInWithCredential(credential)
                    .addOnCompleteListener(activity, new AuthCompleteListener("firebaseAuthWithPlayGames", callback));
        } catch (Exception e) {
            LogUtil.e(TAG + "firebaseAuthWithPlayGames", e);
            callback.onFail(e);
        }
    }

    /**
     * 关联到当前 firebase 用户
     * @param type "2" google play games (token is the server auth code), "3" facebook (token is
     *             the access token)
     */
    public void firebaseLink(Activity activity, String type, String token, FlowFirebaseAuthCallback callback) {
        LogUtil.d(TAG + "firebaseLink start type:" + type);
        try {
            AuthCredential credential;
            // A null type makes the switch throw NullPointerException, which is caught below and
            // handed to onFail.
            switch (type) {
                case "2":
                    credential = PlayGamesAuthProvider.getCredential(token);
                    break;
                case "3":
                    credential = FacebookAuthProvider.getCredential(token);
                    break;
                default:
                    // Unknown types fail without touching FirebaseAuth.
                    callback.onFail(new IllegalArgumentException("firebaseLink unknown type:" + type));
                    return;
            }
            // With no signed-in user getFirebaseUser is null and this throws NullPointerException,
            // which reaches onFail through the catch.
            getFirebaseUser().linkWithCredential(credential)
                    .addOnCompleteListener(activity, new AuthCompleteListener("firebaseLink", callback));
        } catch (Exception e) {
            LogUtil.e(TAG + "firebaseLink", e);
            callback.onFail(e);
        }
    }

    public void logOut() {
        // Only the Firebase session ends; Facebook and Play Games sign-ins are left as they are.
        getFirebaseAuth().signOut();
    }

    /**
     * Hands the user of a finished sign-in or link to onSuccess, or the task's exception to onFail.
     */
    private static class AuthCompleteListener implements OnCompleteListener<AuthResult> {
        /**
         * Names the operation in log lines only.
         */
        private final String step;
        private final FlowFirebaseAuthCallback callback;

        AuthCompleteListener(String step, FlowFirebaseAuthCallback callback) {
            this.step = step;
            this.callback = callback;
        }

        @Override
        public void onComplete(Task<AuthResult> task) {
            if (task.isSuccessful()) {
                LogUtil.d(TAG + step + " success");
                callback.onSuccess(task.getResult().getUser());
            } else {
                LogUtil.d(TAG + step + " fail:" + task.getException());
                callback.onFail(task.getException());
            }
        }
    }
}
