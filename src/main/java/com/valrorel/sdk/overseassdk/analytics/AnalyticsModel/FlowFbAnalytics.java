/*
 * Wraps the Facebook AppEventsLogger in one shared instance that sends registration, login,
 * activation, ad and custom events with String parameters in a Bundle. initSdk creates the logger
 * once. Every send method uses that logger inside a try block, so a call made before initSdk
 * throws there and the event is dropped with a printed stack trace.
 */
package com.valrorel.sdk.overseassdk.analytics.AnalyticsModel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.LogUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 描述：fb打点
 */

public class FlowFbAnalytics {

    private static final String LOG_TAG = "[FlowFbAnalytics]";

    private static FlowFbAnalytics instance = new FlowFbAnalytics();

    /**
     * Null until initSdk runs; created once and reused by every send method.
     */
    private AppEventsLogger logger;

    public static FlowFbAnalytics getInstance() {
        return instance;
    }

    /**
     * 初始化
     */

    public void initSdk(Context context){
        try {
            LogUtil.d(LOG_TAG + "initSdk start");
            // The null check makes repeated initSdk calls keep the first logger and the context it
            // was built with.
            if (logger == null){
                logger = AppEventsLogger.newLogger(context);
            }
            LogUtil.d(LOG_TAG + "initSdk finish");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG + "initSdk", e);
        }
    }

    /**
     * 如何发送自定义事件
     */

    public void uploadCustomEvent(String eventName,String eventParams){
        try {
            LogUtil.d(LOG_TAG + "uploadCustomEvent start");
            Bundle params = new Bundle();
            // Each JSON value is copied as a string, e.g. {"score":10} gives score "10", and an
            // explicit JSON null becomes "null". Invalid JSON throws and no event is logged; null
            // or empty eventParams logs the event with an empty bundle.
            if (!TextUtils.isEmpty(eventParams)){
                JSONObject jsonObject = new JSONObject(eventParams);
                Iterator<String> its = jsonObject.keys();
                while (its.hasNext()){ //判断key值是否还有下一个
                    String key = its.next();
                    Object value = jsonObject.opt(key);
                    if (value != null){
                        params.putString(key, value.toString());
                    }
                }
            }

            logger.logEvent(eventName, params);
            LogUtil.d(LOG_TAG
                    + "uploadCustomEvent finish eventName:" + eventName + ",params:" + params.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件上传接口
     *
     * 注册事件-complete_registration
     */

    public void signUpEvent(String type,String uid,String regTime){
        LogUtil.d(LOG_TAG + "signUpEvent start");
        try {
            Bundle params = new Bundle();
            params.putString("fb_registration_method", type);
            params.putString("uid", uid);
            // The registration time is passed through as given, with no formatting here.
            params.putString("regtime", regTime);
            logger.logEvent("fb_mobile_complete_registration", params);
            LogUtil.d(LOG_TAG + "signUpEvent finish");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录事件-login
     */

    public void loginEvent(String type,String uid){
        LogUtil.d(LOG_TAG + "loginEvent start");
        try {
            Bundle params = new Bundle();
            // The login type is sent under the fb_registration_method key, the same key
            // signUpEvent uses for its type.
            params.putString("fb_registration_method", type);
            params.putString("uid", uid);
            logger.logEvent("login", params);
            LogUtil.d(LOG_TAG + "loginEvent finish");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次启动
     */

    public void activatedApp(){
        LogUtil.d(LOG_TAG + "ActivatedApp start");
        try {
            // The same device-id bundle is sent under both fb_mobile_activate_app and start; if
            // fetching the device id throws, neither event is sent.
            String deviceId = DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp());
            Bundle params = new Bundle();
            params.putString("did", deviceId);
            logger.logEvent("fb_mobile_activate_app", params);
            logger.logEvent("start", params);
            LogUtil.d(LOG_TAG + "ActivatedApp finish");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告点击
     */

    public void adClick(String adType, String unitId) {
        try {
            Bundle parameters = new Bundle();
            // Codes map as 4 banner, 3 interstitial, 6 rewarded_video, 5 native; any other code
            // sends AdClick without ad_type, and a null adType throws so nothing is sent.
            if (adType.equals("4")){
                parameters.putString("ad_type", "banner");
            }
            else if (adType.equals("3")){
                parameters.putString("ad_type", "interstitial");
            }
            else if (adType.equals("6")){
                parameters.putString("ad_type", "rewarded_video");
            }
            else if (adType.equals("5")){
                parameters.putString("ad_type", "native");
            }
            logger.logEvent("AdClick", parameters);
            LogUtil.d(LOG_TAG+"adClick Success");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告展示
     */

    public void adView(String adType, String unitId) {
        try {
            Bundle parameters = new Bundle();
            // Uses the same code mapping as adClick but logs AdImpression, with no revenue
            // attached.
            if (adType.equals("4")){
                parameters.putString("ad_type", "banner");
            }
            else if (adType.equals("3")){
                parameters.putString("ad_type", "interstitial");
            }
            else if (adType.equals("6")){
                parameters.putString("ad_type", "rewarded_video");
            }
            else if (adType.equals("5")){
                parameters.putString("ad_type", "native");
            }
            logger.logEvent("AdImpression", parameters);
            LogUtil.d(LOG_TAG+"adView Success");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
