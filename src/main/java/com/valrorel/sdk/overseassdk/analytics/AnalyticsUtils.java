/*
 * Fans each analytics call out to four backends: FlowAnalytics (first-party), Firebase, AppsFlyer
 * and Facebook. Callers use the eager singleton, and init should run first so that the backends
 * are set up before events arrive. Most backend calls sit in their own try/catch, so one failing
 * backend neither stops the others nor reaches the caller. The ad and revenue paths build a
 * FLowAdAnalyticsEntity from device info, app id and the stored login uid. That entity always goes
 * to FlowAnalytics first and only to some third parties.
 */
package com.valrorel.sdk.overseassdk.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAppFlyerAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFbAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.entity.FLowAdAnalyticsEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * analytics helper for easy use
 */
public class AnalyticsUtils {
    private static final String LOG_TAG = "[AnalyticsUtils]";
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static AnalyticsUtils INSTANCE = new AnalyticsUtils();
    /**
     * Static and process-wide, so uploadParam2 sends at most once per process, whatever instance
     * or thread calls it.
     */
    private static boolean param2Uploaded = false;
    private Context context;

    public static AnalyticsUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The calls share one try block, so a throw in an earlier backend skips every later one. For
     * example, if Firebase init fails, AppsFlyer and Facebook stay uninitialised. AppsFlyer is
     * both initialised and started here.
     */
    public void init(Context context) {
        try {
            this.context = context;
            FlowAnalytics.getInstance().init(context);
            FlowFirebaseAnalytics.getInstance().init(context);
            FlowAppFlyerAnalytics.getInstance().initSdk(context);
            FlowAppFlyerAnalytics.getInstance().startSdk(context);
            FlowFbAnalytics.getInstance().initSdk(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * custom event<br/>
     *
     * @param code  event code
     * @param param event param
     */
    public void customEvent(String code, boolean isUpload, String param) {
        // FlowAnalytics and AppsFlyer get every custom event. Firebase and Facebook get it only
        // when isUpload is true. Each backend has its own catch, so one failure does not block the
        // rest.
        try {
            try {
                FlowAnalytics.getInstance().customEvent(code, param);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                FlowAppFlyerAnalytics.getInstance().customerEvent(code, param);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (isUpload) {
                try {
                    FlowFirebaseAnalytics.getInstance().uploadCustomEvent(code, param);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    FlowFbAnalytics.getInstance().uploadCustomEvent(code, param);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG + "_customEvent err:" + e.getMessage());
        }
    }

    /**
     * 广告事件<br/>
     *
     * @param adEvent {@link FLowAdAnalyticsEntity}
     */
    public void adEvent(FLowAdAnalyticsEntity adEvent) {
        // Passes the entity through unchanged to FlowAnalytics. The ad and revenue paths below
        // route their entities here.
        try {
            FlowAnalytics.getInstance().adEvent(adEvent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * start analytics
     */
    public void startEvent(int eventType) {
        // FlowAnalytics gets the int type and AppsFlyer its decimal string, so 2 becomes "2".
        // Firebase and Facebook both receive a fixed "start" event with an empty param, whatever
        // eventType is.
        try {
            FlowAnalytics.getInstance().startEvent(eventType);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FlowFirebaseAnalytics.getInstance().uploadCustomEvent("start", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FlowAppFlyerAnalytics.getInstance().startEvent(eventType + "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FlowFbAnalytics.getInstance().uploadCustomEvent("start", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * register.
     */
    public void signUpEvent(String regType, String uid, String regTime, String headUrl, String nickname, String language) {
        // Each backend gets a different subset. Firebase and Facebook get type, uid and time,
        // AppsFlyer gets type and uid, and only FlowAnalytics gets all six fields.
        try {
            FlowFirebaseAnalytics.getInstance().signUpEvent(regType, uid, regTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FlowAppFlyerAnalytics.getInstance().registerEvent(regType, uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FlowAnalytics.getInstance().signUp(regType, uid, regTime, headUrl, nickname, language);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FlowFbAnalytics.getInstance().signUpEvent(regType, uid, regTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * login.
     */
    public void loginEvent(String loginType, String uid, String nickname, String headUrl, String language, String regTime) {
        // Same pattern as sign-up. The third parties get only loginType and uid, and
        // FlowAnalytics, called last, gets the full profile.
        try {
            FlowFirebaseAnalytics.getInstance().loginEvent(loginType, uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FlowAppFlyerAnalytics.getInstance().loginEvent(loginType, uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FlowFbAnalytics.getInstance().loginEvent(loginType, uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FlowAnalytics.getInstance().login(loginType, uid, nickname, headUrl, language, regTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * upload ad event
     */
    public void uploadEvent(String adUnitId, String code, String event, String errEvent, String message, String pName, String adType,
                            String rUnion, String rCode, String reCpm, String spent, String uid) {
        // The event string picks which keys go into the map and which third parties hear about it.
        // A null event throws at the first equals, and the outer catch swallows it, so nothing is
        // sent.
        try {
            LogUtil.d(LOG_TAG + "upload ad event start event:" + event + ",unitId:" + code + ", pname:" + pName);
            Map<String, String> kv = new HashMap<>();
            kv.put("adtype", adType);
            kv.put("id", adUnitId);
            // Only "err" events carry the error event name and message.
            if (event.equals("err")) {
                kv.put("event", errEvent);
                kv.put("msg", message);
            }
            // reCpm is scaled by 1000, so "0.0025" becomes 2.5. A null or unparsable value is
            // caught and leaves 0, which is written as "0.0". The result is only stored for
            // "view".
            double reCpmNumber = 0;
            try {
                reCpmNumber = Double.parseDouble(reCpm) * 1000.0;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (event.equals("view")) {
                kv.put("pname", pName);
                kv.put("runion", rUnion);
                kv.put("rcode", rCode);
                kv.put("recpm", "" + reCpmNumber);
            }
            if (event.equals("play")) {
                kv.put("spent", spent);
                kv.put("runion", rUnion);
                kv.put("rcode", rCode);
            }
            // These three keys are common to click, view and play. For view and play this rewrites
            // the same values already put above, so the map contents do not change.
            if (event.equals("click") || event.equals("view") || event.equals("play")) {
                kv.put("rcode", rCode);
                kv.put("pname", pName);
                kv.put("runion", rUnion);
            }
            FLowAdAnalyticsEntity analyticsEntity = new FLowAdAnalyticsEntity();
            analyticsEntity.setDi(DeviceInfo.getFlowDeviceInfo());
            analyticsEntity.setAppid(MyCommon.getAppID(FlowOverseasApplication.getApp()));
            // The union code is fixed at "5" for every ad entity built here. revenueEvent sets the
            // same value.
            analyticsEntity.setUnion("5");
            analyticsEntity.setCode(code);
            analyticsEntity.setEvent(event);
            analyticsEntity.setMap(kv);
            // The uid stored on the entity is read from shared preferences under "login_uid", not
            // taken from the method's uid argument.
            String uidStr = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid");
            analyticsEntity.setUid(uidStr);
            LogUtil.d(LOG_TAG + "uploadEvent FLowAdAnalyticsEntity:" + analyticsEntity.toString());
            try {
                AnalyticsUtils.getInstance().adEvent(analyticsEntity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                // Only "click" reaches AppsFlyer and Facebook. "view", "play", "err" and any other
                // event stop after FlowAnalytics.
                boolean overseaViewReport = event.equals("view");
                if (overseaViewReport) {
                    // view events are not forwarded to third-party analytics here
                } else {
                    if (event.equals("click")) {
                        FlowAppFlyerAnalytics.getInstance().adClick(analyticsEntity, adType, code);
                        FlowFbAnalytics.getInstance().adClick(adType, code);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * upload ad revenue event
     */
    public void revenueEvent(String extJson, String adType, String pName, String rUnion, String rCode, double value, String currency, String adUnitId, String network, String precisionType) {
        // Every revenue event goes to FlowAnalytics. The third-party sends happen only when the
        // skip flag taken from extJson is not "1".
        try {
            // the sixth '^'-separated field of extJson is the skip flag
            String skipThirdAdRevenue = "0";
            if (!TextUtils.isEmpty(extJson)) {
                // The limit of 6 keeps any further '^' inside the last piece. "a^b^c^d^e^1" gives
                // the flag "1" and skips the third parties. "a^b^c^d^e^1^x" gives "1^x", which
                // does not equal "1", so they are still called. Fewer than five separators leave
                // the flag at "0".
                String[] split = extJson.split("\\^", 6);
                if (split.length == 6) {
                    skipThirdAdRevenue = split[split.length - 1];
                }
            }
            Map<String, String> kv = new HashMap<>();
            kv.put("adtype", adType);
            kv.put("pname", pName);
            kv.put("runion", rUnion);
            kv.put("rcode", rCode);
            kv.put("precision", precisionType);
            // The value is scaled by 1000 and stringified, so 0.002 becomes "2.0".
            kv.put("recpm", "" + (1000 * value));
            kv.put("id", adUnitId);
            FLowAdAnalyticsEntity analyticsEntity = new FLowAdAnalyticsEntity();
            analyticsEntity.setDi(DeviceInfo.getFlowDeviceInfo());
            analyticsEntity.setAppid(MyCommon.getAppID(FlowOverseasApplication.getApp()));
            analyticsEntity.setUnion("5");
            // The currency goes into the entity's code field, where uploadEvent puts the event
            // code.
            analyticsEntity.setCode(currency);
            analyticsEntity.setEvent("revenue");
            analyticsEntity.setMap(kv);
            String uidStr = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid");
            analyticsEntity.setUid(uidStr);
            LogUtil.d(LOG_TAG + "revenueEvent start FLowAdAnalyticsEntity:" + analyticsEntity);
            // Runs before the skip check, so first-party revenue is recorded even when the third
            // parties are skipped.
            AnalyticsUtils.getInstance().adEvent(analyticsEntity);
            if (skipThirdAdRevenue.equals("1")) {
                LogUtil.d(LOG_TAG + "skipThirdAdRevenue 为 1 不需要上报第三方");
                LogUtil.e(LOG_TAG + "skipThirdAdRevenue 为 1 不需要上报第三方");
                return;
            }
            // The AppsFlyer and Firebase calls share the outer try, so a throw from AppsFlyer also
            // skips Firebase and is logged as a revenue error.
            FlowAppFlyerAnalytics.getInstance().adView(analyticsEntity, adType, currency, value);
            FlowFirebaseAnalytics.getInstance().adView(analyticsEntity, network, currency, precisionType);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG + "revenueEvent err", e);
        }
    }

    /**
     * Passes first15 straight through to FlowAnalytics. It is the only backend told about
     * heartbeats.
     */
    public void uploadHeartBeat(boolean first15) {
        try {
            FlowAnalytics.getInstance().uploadHeartbeat(first15);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /***
     * reports package name and signature MD5 once per process
     */
    public static void uploadParam2() {
        try {
            // The flag is set before any work, so if building or sending the message throws, later
            // calls still do not retry.
            if (!param2Uploaded) {
                param2Uploaded = true;
                LogUtil.d(LOG_TAG + "uploadParam2 start");
                JSONObject params = new JSONObject();
                // The message combines the app's package name and signing-certificate MD5 as
                // reported by DeviceInfoModel.
                String msg = "异常 p:" + MyCommon.getPackageName(FlowOverseasApplication.getApp()) + ",s:" + DeviceInfoModel.getInstance().getSignMd5Str(FlowOverseasApplication.getApp());
                params.put("name", "uploadErrParam2");
                params.put("msg", msg);
                // The same message goes to FlowAnalytics as an error event, and to Firebase
                // wrapped in JSON with name and msg under the event "error".
                FlowAnalytics.getInstance().errEvent("uploadErrParam2", msg);
                FlowFirebaseAnalytics.getInstance().uploadCustomEvent("error", params.toString());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
