/* Stand-in for the Facebook SDK (sign-in and share service, not served here): the callback
 * manager. Login and the dialogs register one callback per request code; a result handed to
 * onActivityResult goes to the callback of its request code. */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = LOGIN_REQUEST_CODE + 1;
    public static final int MESSAGE_REQUEST_CODE = LOGIN_REQUEST_CODE + 2;
    public static final int GAME_REQUEST_CODE = LOGIN_REQUEST_CODE + 5;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
