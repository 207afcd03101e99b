/* Stand-in for Firebase Auth (sign-in service, not served here): Facebook credentials. The local
 * auth service redeems an access token as the real one does, by asking the Graph API (here the
 * local Facebook stand-in) for "me"; only the token currently signed in there is valid. */
package com.google.firebase.auth;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(final String accessToken) {
        return new AuthCredential() {
            @Override
            Task<FirebaseUser.ProviderAccount> redeem() {
                final TaskCompletionSource<FirebaseUser.ProviderAccount> source = new TaskCompletionSource<>();
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current == null || !current.getToken().equals(accessToken)) {
                    source.setException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                            "The supplied auth credential is malformed or has expired."));
                    return source.getTask();
                }
                GraphRequest request = GraphRequest.newMeRequest(current, (me, response) -> {
                    if (me == null) {
                        source.setException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                                "The supplied auth credential is malformed or has expired."));
                    } else {
                        source.setResult(new FirebaseUser.ProviderAccount(PROVIDER_ID, me.optString("id"),
                                me.optString("name", null), null));
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name");
                request.setParameters(parameters);
                request.executeAsync();
                return source.getTask();
            }
        };
    }
}
