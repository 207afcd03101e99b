/*
 * Gathers device, locale, screen and app-state facts for the SDK and packs them into JSON strings
 * for reporting. The singleton holds the one piece of mutable state, the advertising ID, which
 * getADID fills on a background thread with timed retries. getFlowDeviceInfo and getOs read that
 * ID as it stands, so they report an empty value until the lookup succeeds. The device ID comes
 * from DeviceInfoModel, which in turn calls back into getAndroidID here. Many getters catch their
 * own exceptions and fall back to an empty string, null or false rather than throwing.
 */
package com.valrorel.sdk.overseassdk.commom;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAppFlyerAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.statistics.FlowFirebaseRemoteConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Eagerly created singleton; the instance fields advertisingId and adidCount live on this one
     * object and are shared by every caller.
     */
    private static DeviceInfo instance= new DeviceInfo();
    private static final String TAG = "[DeviceInfo]";

    public static DeviceInfo getInstance() {
        return  instance;
    }



    public String getDeviceId(Context context) {
        try {
              return DeviceInfoModel.getInstance().getDeviceID(context);
        }catch (Throwable e) {
            e.printStackTrace();
        }
       return "";
    }

    /**
     * Built from the JVM default locale as language-country, e.g. "en" and "US" give "en-US"; a
     * locale with no country gives "en-".
     */
    public static String getLanguage(Activity activity) {
        String language = "";
        try {
            Locale locale = Locale.getDefault();
            language = locale.getLanguage() +"-"+ locale.getCountry();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return language;

    }
    /**
     * Written by the lookup thread and read from any thread, hence volatile; stays "" until a
     * lookup returns an ID.
     */
    volatile String advertisingId = "";

    /**
     * Asynchronous: it returns at once, and callers read the result later through
     * getAdvertisingId. Once an ID is held, later calls do nothing.
     */
    public  void getADID(final Context context){
        if(!advertisingId.isEmpty())return;
        try {
            // The advertising ID client call blocks and may not run on the main thread, so each
            // attempt gets a fresh worker thread.
            Thread thread = new  Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        advertisingId = adInfo.getId();
                        boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
                        LogUtil.i("advertisingId:"+advertisingId);
                        LogUtil.i("optOutEnabled:"+optOutEnabled);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    try {
                     // On an empty result a retry is posted to the main looper 3 s later; it calls
                     // getADID again, which starts a new thread. The limit is checked before the
                     // counter is bumped, so counts 0 through 10 each allow one more retry: 11
                     // retries and 12 attempts in all, spread over about 33 s plus lookup time.
                     if(TextUtils.isEmpty(advertisingId)){
                        if(adidCount<=10){
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 在主线程中执行的操作
                                    try {
                                        // Only changed on the main thread, through the posted
                                        // runnable, so the counter needs no lock.
                                        adidCount++;
                                        LogUtil.d(TAG+" getADID 为空 重试次数:"+adidCount);
                                        getADID(context);
                                    }catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            },3000);
                        }
                    }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }


            });
            thread.start();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public  String getAdvertisingId(){
        return  advertisingId;
    }
    /**
     * Retry counter for getADID. It is never reset, so once it passes 10 a later failing call gets
     * its one attempt but no retry.
     */
    int adidCount =0;
    private String adid = "";

    public String getAdid() {
        return adid;
    }


    /**
     * Default display width in pixels, or 0 when no window service is returned.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            return wm.getDefaultDisplay().getWidth();
        }
        return 0;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            return wm.getDefaultDisplay().getHeight();
        }
        return 0;
    }

   /**
    * Always longest side first, whatever the orientation: a 1080 x 2340 portrait screen and its
    * landscape rotation both give "2340x1080"; with no window service it gives "0x0".
    */
   public static String getScreen(Context context){
        return Math.max(getScreenWidth(context),getScreenHeight(context))+"x"
                +Math.min(getScreenWidth(context),getScreenHeight(context));
   }
    /**
     * 获取Navigation Bar的高度
     */
    public static int getNavigationBarHeight(Context context) {
        // Looks the platform dimen up by name. Where the platform lacks it the identifier is 0,
        // the size lookup throws, and nothing here catches it.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static boolean isLandscape(Context context){
      return  context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Reads the secure setting android_id. A null context throws inside the try and, like other
     * failures, is logged and yields ""; a missing content resolver returns "" directly.
     */
    public String getAndroidID(Context context) {

        String mDeviceID =  "";
        try {
            if (context == null)
                throw new Exception("context is null");
            ContentResolver mContentResolver = context.getContentResolver();
            if (mContentResolver == null) {
                LogUtil.e(TAG+"getAndroidID",new Exception("contentresolver is null"));
                return "";
            }
            mDeviceID = Settings.Secure.getString(mContentResolver, "android_id");
        } catch (Throwable e) {
            LogUtil.e("getAndroidID err",e);
            e.printStackTrace();
        }
        return mDeviceID;
    }


    public String getIMEI(Context context) {
        return "";
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAndroidSDKLevel() {
        return "" + Build.VERSION.SDK_INT;
    }

    /**
     * The prefix test is case-sensitive: manufacturer "abc" with model "abc 5" gives "Abc 5",
     * while model "X1" gives "Abc X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Changes only the first character. A string whose first letter is already upper case comes
     * back untouched, and null or empty gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * Name of the SIM's operator; any failure, such as a null telephony service, leaves "".
     */
    public static String getNetWorkOperatorName(Context context) {
        String operatorName = "";
        try {
             TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
             operatorName = telephonyManager.getSimOperatorName();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return operatorName;
    }



    /**
     * True only when a running process named exactly like the package reports foreground
     * importance; a null process list or any error gives false.
     */
    public static boolean isAppOnForeground(Activity context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            String packageName = context.getApplicationContext().getPackageName();

            if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
            if (activityManager != null) {
                appProcesses = activityManager.getRunningAppProcesses();
            }
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                    return true;
                }
            }
        }
    }catch (Throwable e){
        e.printStackTrace();
    }
    return false;
    }
    /**
     * Compares the package of the top activity in the first running task with this app's package;
     * an empty list or any error gives false.
     */
    public static boolean isAppOnForeground2(Activity activity) {
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity.getPackageName().equals(activity.getPackageName())) {
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }


    /**
     * Formats the wlan0 hardware address as colon-separated upper-case hex, e.g. bytes 0x0A, 0x1B
     * give "0A:1B". Returns null when there is no wlan0 interface, when it has no address, or when
     * enumeration fails.
     */
    public static String getNewMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }
                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        mac.append(String.format("%02X:", b));
                    }

                    // Removes the colon written after the last byte; the guard covers a
                    // zero-length address.
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Last JSON built by getFlowDeviceInfo; it is returned again when a later build throws.
     */
    private static String deviceInfoJson = "";

    /**
     * Snapshot of identifiers, device, network, app and SDK versions and screen size. adId is
     * whatever getADID has stored so far, possibly "". The keys faid, fiid and ab are added only
     * when their sources are non-empty. On failure the previous snapshot is returned, or "" if
     * none was ever built.
     */
    public static String getFlowDeviceInfo(){
        try {
            JSONObject jsonObject = new JSONObject();
            String faid = FlowFirebaseAnalytics.appInstanceId;
            String fid = FlowFirebaseAnalytics.installationId;
            jsonObject.put("did",DeviceInfo.getInstance().getDeviceId(FlowOverseasApplication.getApp()));
            jsonObject.put("dn",DeviceInfo.getInstance().getDeviceName());
            jsonObject.put("net",NetworkUtil.getNetworkType(FlowOverseasApplication.getApp()));
            jsonObject.put("osv",DeviceInfo.getInstance().getAndroidVersion());
            jsonObject.put("appv",ApkInfo.getApkVersion(FlowOverseasApplication.getApp()));
            jsonObject.put("os","android");
            jsonObject.put("sdkv",FlowOverseasApplication.getSdkV());
            jsonObject.put("ss", getScreen(FlowOverseasApplication.getApp()));
            jsonObject.put("imei","");
            jsonObject.put("adId", DeviceInfo.getInstance().getAdvertisingId());
            jsonObject.put("andId","");
            jsonObject.put("oaid", FlowAppFlyerAnalytics.getInstance().getUid());
            jsonObject.put("pkgv", ApkInfo.getApkVersion(FlowOverseasApplication.getApp()));
            if(!TextUtils.isEmpty(faid))jsonObject.put("faid",faid);
            if(!TextUtils.isEmpty(fid))jsonObject.put("fiid",fid);
            String ab = FlowFirebaseRemoteConfig.getInstance().abId;
            if(!TextUtils.isEmpty(ab))jsonObject.put("ab",ab);
            deviceInfoJson = jsonObject.toString();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return  deviceInfoJson;
    }

    /**
     * Same fields as getFlowDeviceInfo, but the ad ID and Android ID go under and_adid and and_id.
     * Nothing is cached, and a failure returns "".
     */
    public static String getOs(){
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            String faid = FlowFirebaseAnalytics.appInstanceId;
            String fid = FlowFirebaseAnalytics.installationId;
            jsonObject.put("did",DeviceInfo.getInstance().getDeviceId(FlowOverseasApplication.getApp()));
            jsonObject.put("dn",DeviceInfo.getInstance().getDeviceName());
            jsonObject.put("net",NetworkUtil.getNetworkType(FlowOverseasApplication.getApp()));
            jsonObject.put("osv",DeviceInfo.getInstance().getAndroidVersion());
            jsonObject.put("appv",ApkInfo.getApkVersion(FlowOverseasApplication.getApp()));
            jsonObject.put("os","android");
            jsonObject.put("sdkv",FlowOverseasApplication.getSdkV());
            jsonObject.put("ss", getScreen(FlowOverseasApplication.getApp()));
            jsonObject.put("imei","");
            jsonObject.put("and_adid", DeviceInfo.getInstance().getAdvertisingId());
            jsonObject.put("and_id","");
            jsonObject.put("oaid", FlowAppFlyerAnalytics.getInstance().getUid());
            jsonObject.put("pkgv", ApkInfo.getApkVersion(FlowOverseasApplication.getApp()));
            if(!TextUtils.isEmpty(faid))jsonObject.put("faid",faid);
            if(!TextUtils.isEmpty(fid))jsonObject.put("fiid",fid);
            String ab = FlowFirebaseRemoteConfig.getInstance().abId;
            if(!TextUtils.isEmpty(ab))jsonObject.put("ab",ab);
            result = jsonObject.toString();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * Uses the user's first preferred locale on API 24 and above and the JVM default below, in the
     * same language-country form as getLanguage.
     */
    public static String getDeviceLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage()+"-"+locale.getCountry();
    }

}
