/*
 * Gates logcat output by a single static level and also forwards named errors to analytics and
 * Crashlytics.
 */
package com.valrorel.sdk.overseassdk.commom;

import android.util.Log;

import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import org.json.JSONObject;

public class LogUtil {

    /**
     * Starts at the enable value, so every level prints; each method prints when its own level is
     * at or above this value. disableLog raises it to 0xFF, which is above every level, so nothing
     * prints.
     */
    private static int LOG_LEVEL = -255;
    private final static int LEVEL_INFO = 0;
    private final static int LEVEL_DEBUG = 0x10;
    private final static int LEVEL_WARNING = 0x20;
    private final static int LEVEL_ERROR = 0x30;
    private final static int LEVEL_DISABLE = 0xFF;
    private final static int LEVEL_ENABLE = -255;
    private final static String TAG = "FLOW_OVERSEAS_SDK";

    public static void setLOG_LEVEL(int level) {
    }

    public static void disableLog() {
        LOG_LEVEL = LEVEL_DISABLE;
    }

    public static void i(String msg) {
        if (LOG_LEVEL <= LEVEL_INFO) Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (LEVEL_DEBUG >= LOG_LEVEL) Log.d(TAG, msg);
    }

    public static void w(String msg) {
        if (LEVEL_WARNING >= LOG_LEVEL) Log.w(TAG, msg);
    }

    public static void e(String msg) {
        if (LEVEL_ERROR >= LOG_LEVEL) Log.e(TAG, msg);
    }

    /**
     * Only the logcat line obeys the level. The analytics "error" event, carrying the name and
     * message, and the Crashlytics report are sent even when logging is disabled. Each step has
     * its own catch, so one failing step does not skip the rest.
     */
    public static void e(String name,Throwable e){
        if(LEVEL_ERROR >=LOG_LEVEL)Log.e(TAG,String.valueOf(e.getMessage()));
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("msg", e.getMessage());
            FlowAnalytics.getInstance().customEvent("error",new JSONObject(params).toString());
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        try {
            if(e.getMessage()!=null) {
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public static void enableLog() {
        LOG_LEVEL = LEVEL_ENABLE;
    }
}
