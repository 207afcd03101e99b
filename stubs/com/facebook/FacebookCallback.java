/* Stand-in for the Facebook SDK (sign-in and share service, not served here): result callback of
 * login and the dialogs. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
