/* Stand-in for Firebase Auth (sign-in service, not served here): an ID token of a local user. */
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
