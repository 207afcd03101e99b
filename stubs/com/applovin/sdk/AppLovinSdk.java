/* Stand-in for AppLovin MAX (ad service, not served here): the SDK object. Initialization
 * completes on the main Looper and reports the country of the device's locale. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private String mediationProvider;
    private String userIdentifier;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        // This stub takes the country from the device's first locale and makes no network request,
        // unlike the real SDK, whose initialization fetches its configuration from AppLovin's
        // servers.
        final String countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "SDK initialized, mediation provider: " + sdk.mediationProvider + ", country: " + countryCode);
                listener.onSdkInitialized(new AppLovinSdkConfiguration(countryCode));
            }
        });
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
        Log.d(TAG, "user identifier: " + userIdentifier);
    }
}
