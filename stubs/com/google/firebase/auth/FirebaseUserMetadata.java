/* Stand-in for Firebase Auth (sign-in service, not served here): when a local user was created
 * and last signed in, in milliseconds. */
package com.google.firebase.auth;

public interface FirebaseUserMetadata {
    long getCreationTimestamp();

    long getLastSignInTimestamp();
}
