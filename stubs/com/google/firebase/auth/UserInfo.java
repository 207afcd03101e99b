/* Stand-in for Firebase Auth (sign-in service, not served here): one identity of a user, either
 * the Firebase user itself (provider "firebase") or an account of a linked provider. */
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();

    String getEmail();

    String getPhoneNumber();

    boolean isEmailVerified();
}
