/* Stand-in for Google Sign-In (sign-in service, not served here). The device holds one local
 * Google account (DEVICE_ACCOUNT). The sign-in intent carries that account in its extras ("id",
 * "email", "displayName", "givenName", "familyName"); the
 * account chooser answers with those extras as its result data (a test may hand back other values
 * to pick another account). getSignedInAccountFromIntent turns that data into a signed-in account,
 * or fails with status 12501 (cancelled) when the data holds no account.
 * The server auth code is "4/" + Base64url of JSON {sub, name, email, iat}; the local Firebase Auth
 * stand-in redeems it for the Play Games profile. The ID token is an unsigned JWT. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    static final Profile DEVICE_ACCOUNT = new Profile("100000000000000000001", "player@example.com",
            "Local Player", "Local", "Player");

    /** The account signed in on this device, or null. */
    static Profile signedIn;

    private GoogleSignIn() {
    }

    /**
     * Ignores both arguments; the real client is built from the given options and activity.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        Profile profile = new Profile(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("displayName"), data.getStringExtra("givenName"), data.getStringExtra("familyName"));
        signedIn = profile;
        return Tasks.forResult(profile.newAccount());
    }

    static final class Profile {
        final String id;
        final String email;
        final String displayName;
        final String givenName;
        final String familyName;

        Profile(String id, String email, String displayName, String givenName, String familyName) {
            this.id = id;
            this.email = email;
            this.displayName = displayName;
            this.givenName = givenName;
            this.familyName = familyName;
        }

        void putInto(Intent intent) {
            intent.putExtra("id", id);
            intent.putExtra("email", email);
            intent.putExtra("displayName", displayName);
            intent.putExtra("givenName", givenName);
            intent.putExtra("familyName", familyName);
        }

        GoogleSignInAccount newAccount() {
            String claims = "\"sub\":" + JSONObject.quote(id) + ",\"name\":" + JSONObject.quote(displayName)
                    + ",\"email\":" + JSONObject.quote(email) + ",\"iat\":" + System.currentTimeMillis() / 1000;
            String idToken = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "."
                    + encode("{\"iss\":\"https://accounts.google.com\"," + claims + "}") + ".";
            String serverAuthCode = "4/" + encode("{" + claims + "}");
            return new GoogleSignInAccount(id, email, displayName, givenName, familyName, idToken, serverAuthCode);
        }

        private static String encode(String text) {
            return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
    }
}
