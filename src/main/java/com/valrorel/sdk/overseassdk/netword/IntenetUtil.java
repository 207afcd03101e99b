package com.valrorel.sdk.overseassdk.netword;

import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.statistics.FlowFirebaseRemoteConfig;

/**
 * The player's server region, "" until a login answer gives one, and the API host.
 */
public class IntenetUtil {
    /**
     * volatile, so a region set on a network thread is seen at once by readers on other threads.
     */
    private static volatile String apiRegion = "";

    public static String getApiRegion() {
        return apiRegion;
    }

    /**
     * The value is stored as given, with no check.
     */
    public static void setApiRegion(String region) {
        apiRegion = region;
    }

    /**
     * The bare API host, without scheme, region or slash: the remote config's api_url once one
     * was fetched, else SdkUrlApi.apiHost.
     */
    public static String getApiUrl() {
        String apiUrl = FlowFirebaseRemoteConfig.getInstance().getApiUrl();
        return TextUtils.isEmpty(apiUrl) ? SdkUrlApi.apiHost : apiUrl;
    }
}
