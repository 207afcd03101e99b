/* Stand-in for the Facebook SDK (share service, not served here): what the share, message and
 * game request dialogs have in common. show() acts in the local stand-in account's place and
 * posts the dialog's result to the main looper through the registered CallbackManager, as the
 * host activity's onActivityResult would hand it on. */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.concurrent.atomic.AtomicLong;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private static final AtomicLong NEXT_ID = new AtomicLong(1000);

    private final int requestCode;
    private CallbackManager callbackManager;

    protected FacebookDialogBase(int requestCode) {
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(toResult(data.getStringExtra("id")));
            }
            return true;
        });
    }

    public void show(CONTENT content) {
        final Intent data = new Intent();
        String error = validate(content);
        if (error != null) {
            data.putExtra("error", error);
        } else {
            data.putExtra("id", String.valueOf(NEXT_ID.incrementAndGet()));
        }
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager != null) {
                manager.onActivityResult(requestCode, Activity.RESULT_OK, data);
            }
        });
    }

    /** Returns why the content can't be sent, or null. */
    protected String validate(CONTENT content) {
        return null;
    }

    protected abstract RESULT toResult(String id);
}
