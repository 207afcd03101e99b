/* Stand-in for Firebase Auth (sign-in service, not served here): an error of the local auth
 * service, with its error code (e.g. "ERROR_INVALID_CREDENTIAL"). */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
