/* Stand-in for Firebase Auth (sign-in service, not served here): Play Games credentials. The
 * local auth service redeems a server auth code as the local Google Sign-In stand-in issues it
 * ("4/" + Base64url of JSON {sub, name, email, iat}) for the Play Games player. */
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class PlayGamesAuthProvider {
    public static final String PROVIDER_ID = "playgames.google.com";

    private PlayGamesAuthProvider() {
    }

    public static AuthCredential getCredential(final String serverAuthCode) {
        return new AuthCredential() {
            @Override
            Task<FirebaseUser.ProviderAccount> redeem() {
                return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
                    JSONObject player;
                    try {
                        player = new JSONObject(new String(Base64.decode(serverAuthCode.substring(2), Base64.URL_SAFE),
                                StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        throw new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                                "The supplied auth credential is malformed or has expired.");
                    }
                    return new FirebaseUser.ProviderAccount(PROVIDER_ID, player.getString("sub"),
                            player.optString("name", null), player.optString("email", null));
                });
            }
        };
    }
}
