/*
 * Holds the public host, scheme and path strings that make up the SDK's endpoint URLs.
 */
package com.valrorel.sdk.overseassdk.netword;

public final class SdkUrlApi {
    /**
     * These fields are not final, but the URL strings in the nested class are built once when that
     * class is first loaded, so later changes to baseUrl, apiHost or scheme do not reach them.
     */
    public static String baseUrl = "https://gateway.example";
    public static String apiHost = "gateway.example";
    public static String privacyUrl = "https://gateway.example/index/privacy/";
    public static String scheme = "https://";

    public static  final class URL {
        private static String requestPath = "/sdk/api/request";
        private static String responsePath = "/sdk/api/response/100";
        private static String modNotifyPath = "/sdk/api/modNotify";
        private static String userInfoPath = "/sdk/user/info";
        private static String userTokenPath = "/sdk/user/token";
        private static String getTimePath = "/sdk/api/getTime";
        private static String userStoragePath = "/sdk/user/storage";
        private static String userBindPath = "/sdk/user/bind";
        private static String validInvitePath = "/sdk/user/validInvite";
        private static String getInvitesPath = "/sdk/user/getInvites";
        private static String leaderboardUserPath = "/proxygo/sdk/leaderboard/user";
        private static String leaderboardQueryPath = "/proxygo/sdk/leaderboard/query";

        public static final String startUrl = scheme + apiHost + "/flowsdk/start";
        public static final String adUrl = scheme + apiHost + "/flowsdk/ad";
        public static final String eventUrl = scheme + apiHost + "/flowsdk/event";
        public static final String flowappEventUrl = scheme + apiHost + "/flowapp/event";

        /**
         * Built from baseUrl, which already carries the scheme, so scheme is not added again.
         */
        public static final String checkWhiteDeviceUrl = baseUrl + "/sdk/api/checkWhiteDevice";


    }

}
