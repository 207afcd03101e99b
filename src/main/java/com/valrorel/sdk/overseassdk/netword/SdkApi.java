/*
 * Builds and sends the SDK's HTTP calls to its backend: startup and event reports, purchase order
 * creation, reporting and completion, device list checks, login, storage, binding, invite, profile
 * and leaderboard requests, and a server time query. The one eagerly created instance keeps no
 * state of its own. Each method gathers device, app and login values from shared helpers, such as
 * the stored login token and app version, into a map or JSON object. It hands that, with an
 * OkHttpInfo of time, retry and header settings, to OkHttpClientInstance, which reports back
 * through the caller's CallBack. Form posts add a sign field computed from the fields already in
 * the map, so it must be the last field put, and most methods catch any Throwable while building
 * the request and only print it.
 */
package com.valrorel.sdk.overseassdk.netword;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAppFlyerAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.entity.OkHttpInfo;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.push.FlowFirebaseMessageUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口api
 */
public class SdkApi {
    /**
     * Prefix for every log line this class writes.
     */
    private static final String logTag = "[SdkApi]";
    /**
     * Created eagerly at class load; since the class has no mutable fields, callers on any thread
     * share it without touching state of its own.
     */
    private static final SdkApi instance = new SdkApi();
    public static SdkApi getInstance() {
        return instance;
    }

    /**
     * Default settings used by flowStart, the three event reports and testPut: time 15 and 5
     * retries, with no header data set here.
     */
    public OkHttpInfo getOkHttpInfo(){
        OkHttpInfo okHttpInfo =  new OkHttpInfo();
        okHttpInfo.setTime(15L);
        okHttpInfo.setRetryNum(5);

        return okHttpInfo;
    }

    /**
     * Settings for the form posts; callers pass a time, a retry count and an Accept-Language
     * header map, e.g. getOkHttpInfo(10, 3, headers) for requestGoogleOrder. A null headerData
     * leaves the header data unset instead of storing null.
     */
    public OkHttpInfo getOkHttpInfo(int time, int retryNum,HashMap<String, Object> headerData){
        OkHttpInfo okHttpInfo =  new OkHttpInfo();
        okHttpInfo.setTime(time);
        okHttpInfo.setRetryNum(retryNum);
        if(headerData != null){
            okHttpInfo.setHeaderData(headerData);
        }
        return okHttpInfo;
    }

    /**
     * 启动接口
     */
    public void flowStart(int f, OkHttpInterface.CallBack back){
        // The body is a JSON object with device info under di, the app id and the caller's flag f,
        // sent as a string through adEventGetRequest. A failure while building it is only printed,
        // and back is not called from the catch.
        try {
            JSONObject json  = new JSONObject();
            JSONObject deviceinfo = new JSONObject(DeviceInfo.getFlowDeviceInfo());
            json.put("di",deviceinfo);
            json.put("appid",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            json.put("f",f);
            LogUtil.d(logTag+"flowStart json:"+json);
            OkHttpClientInstance.getInstance().adEventGetRequest(SdkUrlApi.URL.startUrl,json.toString(),SdkApi.getInstance().getOkHttpInfo(),back);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 广告事件
     * @param event 事件名
     * @param data 事件数据
     */
    public void flowAdEvent(String union,String code,String event,HashMap<String,String> data,OkHttpInterface.CallBack back){
       // Same body as flowStart, without f but with union, code, event, data and the logged-in
       // uid; the data map is wrapped as a nested JSON object, so the server gets an object and
       // not a quoted string.
       try {
           JSONObject jsonObject = new JSONObject();
           jsonObject.put("di", new JSONObject(DeviceInfo.getFlowDeviceInfo()));
           jsonObject.put("appid", MyCommon.getAppID(FlowOverseasApplication.getApp()));
           jsonObject.put("union", union );
           jsonObject.put("code", code);
           jsonObject.put("event", event);
           jsonObject.put("data", new JSONObject(data));
           jsonObject.put("uid", LoginManager.getInstance().getUid());
           OkHttpClientInstance.getInstance().adEventGetRequest(SdkUrlApi.URL.adUrl, jsonObject.toString(), SdkApi.getInstance().getOkHttpInfo(), back);
       }catch (Throwable e){
           e.printStackTrace();
       }
    }

    /**
     * SDK上报埋点
     * @param event 事件名
     * @param data 事件数据
     */
    public void flowSdkEvent(String event,Map<String,String> data,OkHttpInterface.CallBack back){
        // Builds the flowAdEvent body without union and code, logs it, and sends it to eventUrl.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("di", new JSONObject(DeviceInfo.getFlowDeviceInfo()));
            jsonObject.put("appid",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            jsonObject.put("event", event);
            jsonObject.put("data", new JSONObject(data));
            jsonObject.put("uid", LoginManager.getInstance().getUid());

            LogUtil.d(logTag+" flowSdkEvent json:"+jsonObject);

            OkHttpClientInstance.getInstance().adEventGetRequest(SdkUrlApi.URL.eventUrl,jsonObject.toString(),SdkApi.getInstance().getOkHttpInfo(),back);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Same body as flowSdkEvent, but it is sent to flowappEventUrl and not logged.
     */
    public void flowAppEvent(String event, Map<String,String> data, OkHttpInterface.CallBack back) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("di", new JSONObject(DeviceInfo.getFlowDeviceInfo()));
            jsonObject.put("appid",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            jsonObject.put("event", event);
            jsonObject.put("data", new JSONObject(data));
            jsonObject.put("uid", LoginManager.getInstance().getUid());

            OkHttpClientInstance.getInstance().adEventGetRequest(SdkUrlApi.URL.flowappEventUrl, jsonObject.toString(), SdkApi.getInstance().getOkHttpInfo(), back);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void requestGoogleOrder(Context context,String url, long time,JSONObject orderJson,OkHttpInterface.CallBack back){
        try {
            // optString gives an empty string for a missing key, so an absent money or currency is
            // sent as "" instead of failing here.
            String productName = orderJson.optString("productName");
            String productId = orderJson.optString("productId");
            String currency = orderJson.optString("currency");
            String consumeExt = orderJson.optString("consume_ext");
            String price = orderJson.optString("money");

            HashMap<String, Object> postData = new HashMap<>();
            // Unlike the other posts, app id, device id and stored values come from the passed
            // context; the package value below still reads the application object.
            postData.put("app_id", MyCommon.getAppID(context));
            postData.put("time", time);
            postData.put("os", new JSONObject(DeviceInfo.getOs()));
            postData.put("did", DeviceInfoModel.getInstance().getDeviceID(context));
            postData.put("appv", SpUtil.getInstance().getSpData(context, "appv", "appv"));
            postData.put("token", SpUtil.getInstance().getSpData(context, "login_token", "login_token"));
            postData.put("money", price);
            postData.put("currency", currency);
            postData.put("product_name", productName);
            postData.put("product_id", productId);

            //额外参数
            String packName = MyCommon.getPackageName(FlowOverseasApplication.getApp());
            // Package name and device id are joined with a comma before encoding, e.g. "pkg,dev1".
            postData.put("package", FmdszUtils.getFmdszUtils().encode(packName + "," + DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp())));
            // pay_type is a fixed string, put before signing so the signature covers it.
            postData.put("pay_type", "100");
            postData.put("ext",consumeExt);
            // getSign receives the map before sign is added, so every field that must be signed
            // has to be put above this line; anything put later would not be in the map getSign
            // saw.
            String sign = MyCommon.getSign(postData, MyCommon.getAppKey(context));
            postData.put("sign", sign);

            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));
            // Order creation posts with time 10 and 3 retries.
            OkHttpClientInstance.getInstance().post(url, postData, SdkApi.getInstance().getOkHttpInfo(10, 3,headerData), back);

        }catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the purchase token, product id, package name and encoded purchase details to the given
     * url.
     */
    public void responseGoogleOrder(String order, String purchaseInfo, String packName, String productId, String purchaseToken, long time, String url, OkHttpInterface.CallBack back){
        try {
            HashMap<String, Object> postData = new HashMap<>();
            postData.put("app_id", MyCommon.getAppID(FlowOverseasApplication.getApp()));
            postData.put("time", time);
            postData.put("os", new JSONObject(DeviceInfo.getOs()));

            String deviceID = DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp());
            postData.put("did", deviceID);
            postData.put("appv", SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));
            String token = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_token", "login_token");
            postData.put("token", token);
            postData.put("purchase_token", purchaseToken);
            postData.put("product_id", productId);

            // An order string starting with a comma leaves order_sn out: ",abc" sends none, while
            // "abc" or even "" sends it. A null order throws here and ends in the catch, so
            // nothing is posted.
            if(!order.startsWith(",")){
                postData.put("order_sn", order);
            }

            //额外参数
            postData.put("package_name", packName);
            // The token read above is joined with purchaseInfo and the device id, e.g.
            // "tok,info,dev1", so the encoded data and the token field carry the same value.
            postData.put("data", FmdszUtils.getFmdszUtils().encode(token + "," + purchaseInfo + "," + deviceID));
            String sign = MyCommon.getSign(postData, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            postData.put("sign", sign);

            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));
            OkHttpClientInstance.getInstance().post(url, postData, SdkApi.getInstance().getOkHttpInfo(5, 3, headerData), back);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the login calls, the region comes from MyCommon.getRegionByOrderId on the order
     * number, not from IntenetUtil, so each order is sent with the region derived from it.
     */
    public void finishOrder(String orderSn, OkHttpInterface.CallBack back){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            v.put("time", TimeUtil.unixTime());
            v.put("os", new JSONObject(DeviceInfo.getOs()));
            v.put("did", DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp()));
            v.put("appv",SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));
            v.put("token", SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_token", "login_token"));
            v.put("order_sn", orderSn);

            String sign = MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            v.put("sign",sign);
            // The URL is built without a region first so addRegionToUrl can put the region before
            // the host.
            String baseUrl = SdkUrlApi.scheme+ SdkUrlApi.apiHost+ "/sdk/api/modNotify";
            //获取服务器分区前缀
            String region = MyCommon.getRegionByOrderId(orderSn);
            baseUrl = MyCommon.addRegionToUrl(region, baseUrl);

            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));

            // Uses 5 retries, more than most posts in this class.
            OkHttpClientInstance.getInstance().post(baseUrl,v,SdkApi.getInstance().getOkHttpInfo(5, 5, headerData),back);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Posts to checkWhiteDeviceUrl; data packs package name, device id and advertising id as
     * "pkg,dev1,adId" before encoding, and no os, did or token field is sent.
     */
    public void checkWhiteDevice(OkHttpInterface.CallBack back){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            v.put("time", TimeUtil.unixTime());
            v.put("appv",SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));

            String packName = MyCommon.getPackageName(FlowOverseasApplication.getApp());
            String deviceId = DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp());
            String advertisingId = DeviceInfo.getInstance().getAdvertisingId();
            v.put("data", FmdszUtils.getFmdszUtils().encode(packName + "," + deviceId + "," + advertisingId));

            String sign = MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            v.put("sign",sign);
            String baseUrl = SdkUrlApi.URL.checkWhiteDeviceUrl;

            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));

            OkHttpClientInstance.getInstance().post(baseUrl,v,SdkApi.getInstance().getOkHttpInfo(5, 5, headerData),back);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }



    /**
     * Raw PUT of a byte body with the default 15/5 settings; there is no try/catch here, so
     * anything put throws reaches the caller.
     */
    public void testPut(byte[] body,String url,OkHttpInterface.CallBack back){
        OkHttpClientInstance.getInstance().put(url,body,SdkApi.getInstance().getOkHttpInfo(),back);
    }

    /**
     * Uses a fresh OkHttpInfo with no time, retries or headers set, unlike every other request in
     * this class.
     */
    public void testGet(String url,OkHttpInterface.CallBack back){
        OkHttpClientInstance.getInstance().getTest(url,new OkHttpInfo(),back);
    }

    /**
     * Sends a login idToken with its type and project id; the stored login token is read through
     * the activity, while the other values use the application object.
     */
    public void getUserInfo(Activity activity, String idToken, String loginType,String projectId, long time,OkHttpInterface.CallBack back){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            v.put("time",time);
            v.put("os",new JSONObject(DeviceInfo.getOs()));
            v.put("did",DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp()));
            v.put("appv",SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));

            //额外参数
            String packName = MyCommon.getPackageName(FlowOverseasApplication.getApp());
            v.put("package", FmdszUtils.getFmdszUtils().encode(packName + "," + DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp())));

            v.put("id_token",idToken);
            String login_token = SpUtil.getInstance().getSpData(activity, "login_token", "login_token");
            v.put("token",login_token);

            v.put("type", loginType);
            v.put("project_id", projectId);


            String sign = MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            v.put("sign",sign);

            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));

            //获取分区
            String region = IntenetUtil.getApiRegion();
            // A region of "r1" gives scheme + "r1-" + API URL + "/sdk/user/info"; an empty region
            // adds nothing, so the plain host is used.
            if (!TextUtils.isEmpty(region)){
                region = region + "-";
            }
            // The host comes from IntenetUtil.getApiUrl(), not from SdkUrlApi.apiHost as in
            // finishOrder and getTime.
            String baseUrl = SdkUrlApi.scheme + region + IntenetUtil.getApiUrl() + "/sdk/user/info";
            // Both login calls use time 15 with 3 retries.
            OkHttpClientInstance.getInstance().post(baseUrl,v,SdkApi.getInstance().getOkHttpInfo(15,3, headerData),back);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike getUserInfo, the project id comes from the Firebase analytics helper and not from the
     * caller; the URL is built the same way, with path /sdk/user/token.
     */
    public void tokenLogin(Activity activity,String token, String userType,long time,OkHttpInterface.CallBack back){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            v.put("time",time);
            v.put("os",new JSONObject(DeviceInfo.getOs()));
            v.put("did",DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp()));
            v.put("appv",SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));

            //额外参数
            String packName = MyCommon.getPackageName(FlowOverseasApplication.getApp());
            v.put("package", FmdszUtils.getFmdszUtils().encode(packName + "," + DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp())));

            v.put("project_id",FlowFirebaseAnalytics.getInstance().getProjectId());
            v.put("token",token);

            v.put("type", userType);

            String sign = MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            v.put("sign",sign);

            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));
            //获取分区
            String region = IntenetUtil.getApiRegion();
            if (!TextUtils.isEmpty(region)){
                region = region + "-";
            }
            String baseUrl = SdkUrlApi.scheme + region + IntenetUtil.getApiUrl() + "/sdk/user/token";
            OkHttpClientInstance.getInstance().post(baseUrl,v,SdkApi.getInstance().getOkHttpInfo(15,3, headerData),back);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * The region goes into the signed body as api_region, not into the URL.
     */
    public void getStorageUrl(String roleId,OkHttpInterface.CallBack callback){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            v.put("time", TimeUtil.unixTime());
            v.put("did", DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp()));
            v.put("appv", SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));

            //额外参数
            String packName = MyCommon.getPackageName(FlowOverseasApplication.getApp());
            v.put("package", FmdszUtils.getFmdszUtils().encode(packName + "," + DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp())));

            v.put("project_id", FlowFirebaseAnalytics.getInstance().getProjectId());
            v.put("os", new JSONObject(DeviceInfo.getOs()));

            String login_token = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_token", "login_token");
            v.put("token",login_token);
            v.put("role_id",roleId);
            String apiRegion = IntenetUtil.getApiRegion();
            // 分区尚未获取到时延迟重试
            if (TextUtils.isEmpty(apiRegion)){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(logTag+"banner 加载失败 5s后重试");
                        getStorageUrl(roleId,callback);
                    }
                }, 1500);

                // Returning here keeps the incomplete map from being signed or sent.
                return;
            }
            v.put("api_region",IntenetUtil.getApiRegion());

            String sign = MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            v.put("sign",sign);

            //Accept-Language
            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));

            // No region prefix is added to this URL.
            String baseUrl = SdkUrlApi.scheme + IntenetUtil.getApiUrl() + "/sdk/user/storage";
            OkHttpClientInstance.getInstance().post(baseUrl,v,SdkApi.getInstance().getOkHttpInfo(5,2, headerData),callback);

        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    public void bindUser(String type,OkHttpInterface.CallBack callback){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            v.put("time", TimeUtil.unixTime());

            v.put("did", DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp()));
            v.put("appv", SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));

            String login_token = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_token", "login_token");
            v.put("token",login_token);
            v.put("type",type);

            // Data depends on type, and a null type throws at the equals call and ends in the
            // catch.
            String data;
            // Type "1" sends the push token as is. An empty token logs an error and returns before
            // anything is signed or posted, and callback is not called.
            if(type.equals("1")){
                data = FlowFirebaseMessageUtil.getInstance().getToken();
                if(TextUtils.isEmpty(data)){
                    LogUtil.e(logTag+"bindUser err", new Throwable("FlowFirebaseMessageUtil get Token err"));
                    return;
                }
            }else {
                // Any other type joins campaign, the attribution helper's ad id, media source,
                // device id and login token with commas, e.g. "c,a,m,dev1,tok", then encodes it.
                String orgData = FlowAppFlyerAnalytics.getInstance().getCampaign() + "," +
                        FlowAppFlyerAnalytics.getInstance().getAfAdId() + "," +
                        FlowAppFlyerAnalytics.getInstance().getMediaSource() + "," +
                        DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp()) + "," +
                        login_token;
                data = FmdszUtils.getFmdszUtils().encode(orgData);
            }
            v.put("data",data);

            String sign = MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            v.put("sign",sign);
            // As in getUserInfo, a non-empty region and a dash go before the host; an empty region
            // adds nothing.
            String baseUrl = MyCommon.addRegionToUrl(IntenetUtil.getApiRegion(), SdkUrlApi.scheme + SdkUrlApi.apiHost + "/sdk/user/bind");
            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));
            OkHttpClientInstance.getInstance().post(baseUrl,v,SdkApi.getInstance().getOkHttpInfo(5,2, headerData),callback);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void validInvite(OkHttpInterface.CallBack callback){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            // Time is read once so the time field and the encoded data carry the same value, e.g.
            // "dev1,tok,T" for time T.
            long time = TimeUtil.unixTime();
            v.put("time",time);

            String deviceId = DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp());
            v.put("did", deviceId);
            v.put("appv", SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));

            String login_token = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_token", "login_token");
            v.put("token", login_token);

            v.put("os", new JSONObject(DeviceInfo.getOs()));

            v.put("data", FmdszUtils.getFmdszUtils().encode(deviceId + "," + login_token + "," + time));

            String sign = MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            v.put("sign",sign);
            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));
            String baseUrl = MyCommon.addRegionToUrl(IntenetUtil.getApiRegion(), SdkUrlApi.scheme + SdkUrlApi.apiHost + "/sdk/user/validInvite");
            OkHttpClientInstance.getInstance().post(baseUrl,v,SdkApi.getInstance().getOkHttpInfo(5,2, headerData),callback);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * The caller supplies time; the body carries only app id, time, device id, app version and
     * token, with no os or package field.
     */
    public void getInvites(long time,OkHttpInterface.CallBack callback){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            v.put("time",time);

            String deviceId = DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp());
            v.put("did", deviceId);
            v.put("appv", SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));

            String login_token = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_token", "login_token");
            v.put("token", login_token);

            v.put("sign", MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp())));
            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));
            String baseUrl = MyCommon.addRegionToUrl(IntenetUtil.getApiRegion(), SdkUrlApi.scheme + SdkUrlApi.apiHost + "/sdk/user/getInvites");
            OkHttpClientInstance.getInstance().post(baseUrl,v,SdkApi.getInstance().getOkHttpInfo(5, 2, headerData),callback);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Posts profile fields to url. Display name, photo URL, country and friends are put only when
     * non-empty or non-null, so missing values are also left out of the signed map.
     */
    public void updateUserInfo(String displaynname, String photoUrl, JSONArray friends, String url, String projectId, long score,OkHttpInterface.CallBack callback){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));

            v.put("time", TimeUtil.unixTime());
            String deviceId = DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp());
            v.put("did", deviceId);

            v.put("appv", SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));

            String login_token = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_token", "login_token");
            v.put("token",login_token);

            v.put("project_id",projectId);

            if(!TextUtils.isEmpty(displaynname)){
                v.put("displayname",displaynname);
            }

            if(!TextUtils.isEmpty(photoUrl)){
                v.put("photourl",photoUrl);
            }

            if(!TextUtils.isEmpty(LoginManager.getInstance().getCountry())){
                v.put("country",LoginManager.getInstance().getCountry());
            }

            if(friends != null){
                // friends is stored as the JSONArray object itself; how it is serialised is left
                // to getSign and post.
                v.put("friends",friends);
            }

            // Score is joined to the device id with "_^" before encoding, e.g. score 120 and
            // device "dev1" give "120_^dev1".
            v.put("score",FmdszUtils.getFmdszUtils().encode(score + "_^" + deviceId));

            String sign = MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            v.put("sign",sign);
            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));
            OkHttpClientInstance.getInstance().post(url, v, SdkApi.getInstance().getOkHttpInfo(5, 2, headerData), callback);
        }catch (Throwable e ){
            e.printStackTrace();
        }
    }


    /**
     * Posts paging and filter values to url; each argument is put even when null or empty, and the
     * project id comes from the Firebase analytics helper.
     */
    public void leaderBoardQuery( String offset,
                                  String limit,
                                  String userBefore,
                                  String type,
                                  String data,
                                  String url,OkHttpInterface.CallBack callback){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            v.put("time",TimeUtil.unixTime());
            v.put("did",DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp()));
            v.put("appv",SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(),"appv","appv"));
            v.put("token",SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(),"login_token","login_token"));
            v.put("project_id",FlowFirebaseAnalytics.getInstance().getProjectId());
            v.put("offset",offset);
            v.put("limit",limit);
            v.put("user_before",userBefore);

            v.put("type",type);
            v.put("data",data);

            String sign = MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            v.put("sign",sign);
            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));
            OkHttpClientInstance.getInstance().post(url,v,SdkApi.getInstance().getOkHttpInfo(5, 2, headerData),callback);
        }catch (Throwable e ){
            e.printStackTrace();
        }
    }

    /**
     * The URL uses apiHost with no region, and the body carries a package field like the login
     * calls but no token or os field.
     */
    public void getTime(OkHttpInterface.CallBack callback){
        try {
            HashMap<String, Object> v = new HashMap<>();
            v.put("app_id",MyCommon.getAppID(FlowOverseasApplication.getApp()));
            v.put("time", TimeUtil.unixTime());

            String deviceID = DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp());
            v.put("did", deviceID);
            v.put("appv", SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "appv", "appv"));
            String packName = MyCommon.getPackageName(FlowOverseasApplication.getApp());
            v.put("package", FmdszUtils.getFmdszUtils().encode(packName + "," + deviceID));

            String sign = MyCommon.getSign(v, MyCommon.getAppKey(FlowOverseasApplication.getApp()));
            v.put("sign",sign);
            HashMap<String, Object> headerData = new HashMap<>();
            headerData.put("Accept-Language", DeviceInfo.getLanguage(null));
            String baseUrl = SdkUrlApi.scheme+ SdkUrlApi.apiHost+ "/sdk/api/getTime";
            OkHttpClientInstance.getInstance().post(baseUrl,v,SdkApi.getInstance().getOkHttpInfo(5, 2, headerData),callback);
        }catch (Throwable e ){
            e.printStackTrace();
        }
    }


}
