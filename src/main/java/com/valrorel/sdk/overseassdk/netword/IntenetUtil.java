package com.valrorel.sdk.overseassdk.netword;

/**
 * The player's server region, "" until a login answer gives one, and the API host.
 */
public class IntenetUtil {
    private static volatile String apiRegion = "";

    public static String getApiRegion() {
        return apiRegion;
    }

    public static void setApiRegion(String region) {
        apiRegion = region;
    }

    /**
     * The bare API host, without scheme, region or slash.
     */
    public static String getApiUrl() {
        return SdkUrlApi.apiHost;
    }
}
