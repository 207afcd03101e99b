/* Stand-in for Firebase Auth (sign-in service, not served here): a credential of a sign-in
 * provider. The local auth service redeems it for the provider account it stands for. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class AuthCredential {
    AuthCredential() {
    }

    /** The provider account ("facebook.com", "playgames.google.com" ...) behind the credential. */
    abstract Task<FirebaseUser.ProviderAccount> redeem();
}
