/* Stand-in for Google Sign-In (sign-in service, not served here): the client. silentSignIn
 * succeeds only while an account is signed in on this device (after a sign-in intent came back
 * through GoogleSignIn.getSignedInAccountFromIntent); otherwise it fails with status 4
 * (SIGN_IN_REQUIRED). signOut forgets the account. Both complete on the main looper. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            GoogleSignIn.Profile profile = GoogleSignIn.signedIn;
            if (profile == null) {
                throw new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
            }
            return profile.newAccount();
        });
    }

    /**
     * The intent for the account chooser. Its extras describe the account on this device (see
     * GoogleSignIn); the chooser returns them as its result data.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        GoogleSignIn.DEVICE_ACCOUNT.putInto(intent);
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            GoogleSignIn.signedIn = null;
            return null;
        });
    }
}
