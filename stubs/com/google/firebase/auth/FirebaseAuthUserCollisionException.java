/* Stand-in for Firebase Auth (sign-in service, not served here): the credential being linked
 * already belongs to another local user. */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
