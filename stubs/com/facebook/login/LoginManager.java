/* Stand-in for the Facebook SDK (sign-in service, not served here): logInWithReadPermissions
 * signs in the local stand-in account (com.facebook.internal.LocalAccount) with the asked
 * permissions granted. The login result (a new token valid for 60 days) is posted to the main
 * looper through the CallbackManager last registered, as the host activity's onActivityResult
 * would hand it on; handling it sets the current AccessToken and Profile and answers the
 * FacebookCallback. logOut clears them. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.LocalAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Intent data = new Intent()
                .putExtra("access_token", "local-" + UUID.randomUUID())
                .putExtra("user_id", LocalAccount.USER_ID)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("expires", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager != null) {
                manager.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            } else {
                onActivityResult(Activity.RESULT_OK, data, null);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"),
                data.getStringExtra("user_id"),
                new HashSet<>(data.getStringArrayListExtra("permissions")),
                new Date(data.getLongExtra("expires", 0)));
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(LocalAccount.USER_ID, LocalAccount.NAME));
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
        return true;
    }
}
