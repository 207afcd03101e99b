/*
 * Holds a build type, a debug flag, a privacy URL, an API host and a package name as private
 * static fields with no accessors.
 */
package com.valrorel.sdk.overseassdk;

public final class AppConstants {

    private static String buildType = "release";

    private static boolean debug = false;

    private static String privacyUrl = "https://api.sdkhost.example/index/privacy/";

    private static String apiHost = "api.sdkhost.example";

    private static String packageName = "com.valrorel.sdk.overseassdk";

}
