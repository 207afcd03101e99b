/*
 * Bridges calls from a Unity game into Flow_HW_Platform and sends the asynchronous results back to
 * Unity as JSON messages. A single eagerly created instance holds the Unity GameObject name given
 * to init. Each result handler wraps the platform's JSONObject as {"event":code,"data":...}
 * through getDataJson and posts it with UnityPlayer.UnitySendMessage to that object's
 * flowHwSDKCallback method. init must run first with a non-empty name, because the handlers read
 * the shared callback field when a result arrives. Game-side JSON strings are parsed here into
 * HashMaps or lists before they reach the platform, and failures are caught and logged rather than
 * thrown back into Unity, except in socialFromType.
 */
package com.valrorel.sdk.overseassdk.bridge.unity;

import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.Flow_HW_Platform;
import com.valrorel.sdk.overseassdk.api.FlowDefCallback;
import com.valrorel.sdk.overseassdk.api.FlowDefLoginCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.kuaiyouxi.gamepad.sdk.shell.assist.SDKAssist;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联运中心u3d播接口
 */
public class FlowU3dBridge {
    private static final String TAG = "[FlowU3dBridge]";
    /**
     * Eager singleton, so every Unity call and every platform callback works on the same instance
     * and reads the same callback field.
     */
    private static final FlowU3dBridge instance = new FlowU3dBridge();
    /**
     * Name of the method on the Unity GameObject that receives every result message, whatever the
     * event code.
     */
    private static final String FUN_NAME = "flowHwSDKCallback";
    /**
     * Unity GameObject name that results are sent to. Only init assigns it, and only with a
     * non-empty value, so a second init with another name sends results still pending from earlier
     * calls to the new object.
     */
    private String callback = "";
    public String getCallback() {
        return callback;
    }
    public static FlowU3dBridge getInstance(){
        return instance;
    }

    /**
     * Debug logging, prefixed with TAG so the bridge's lines can be filtered in the log output.
     */
    private void showLog(String msg){
        LogUtil.d(TAG+"msg:" + msg);
    }
    /**
     * Builds the envelope that Unity parses, e.g. event 9 with data {"code":0} gives
     * {"event":9,"data":{"code":0}}. A null data is passed to put as given. Callers call toString
     * on the result inside their own try, so a null return becomes a caught exception and no
     * message is sent.
     */
    private JSONObject getDataJson(int event, JSONObject data){
        showLog("getDataJson event:"+event +",data:"+data);
        JSONObject json = null;
        try{
            json = new JSONObject();
            json.put("event",event);
            json.put("data",data);
        }catch (Throwable th){
            th.printStackTrace();
        }
        return json;
    }

    /**
     * 初始化
     * event = 0
     * @param callback
     * @param appv
     * @param jsonCfg 配置json字符串，格式为 {}，key有hide_sdk_privacy,use_region
     */
    public void init(String callback, String appv, String jsonCfg){
        // An empty name is rejected before the field is touched, so an earlier valid name is kept
        // and the platform is not initialised.
        if(TextUtils.isEmpty(callback)){
            showLog( "init callBack is null");
            return;
        }
        // The name is stored before appv is checked, so init("GameObj", "", null) keeps "GameObj"
        // for later results but returns without initialising the platform and never sends event 0.
        this.callback = callback;
        try{
            if(TextUtils.isEmpty(appv)){
                showLog( "init appv is null appv:" + appv);
                return;
            }
            HashMap<String, Object> config = null;
            // With an empty jsonCfg the config stays null and is passed to the platform as null,
            // not as an empty map.
            if(!TextUtils.isEmpty(jsonCfg)){
                config = new HashMap<>();
                JSONObject json = new JSONObject(jsonCfg);
                // optBoolean yields false for a missing key, so {"use_region":true} produces
                // hide_sdk_privacy=false and use_region=true. Keys other than these two are
                // ignored.
                boolean hide_sdk_privacy = json.optBoolean("hide_sdk_privacy");
                boolean use_region = json.optBoolean("use_region");
                config.put("hide_sdk_privacy", hide_sdk_privacy);
                config.put("use_region", use_region);
            }
            // Invalid jsonCfg text makes new JSONObject throw before this call, so the platform is
            // not initialised and the error is only logged.
            Flow_HW_Platform.getInstance().init(UnityPlayer.currentActivity, appv, config, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    initCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"init err", th);
        }
    }
    /**
     * Posts the init result as event 0. The status argument of onFinished is not forwarded, so
     * Unity must read success or failure from the data object.
     */
    private void initCallback(JSONObject data){
        if(TextUtils.isEmpty(callback)){
            showLog("init callBack is null");
            return;
        }
        try{
            // UnitySendMessage takes the GameObject name, the method name and one string argument,
            // so the whole result travels as JSON text.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(0,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"initCallback err", th);
        }
    }

    /**
     * 登录
     * event = 1
     */
    public void login(){
        try{
            showLog("login start");
            // The login callback also receives charge results. In this class chargeCallback, and
            // so event 6, is reached only from onChargeFinished of the login, customLoginToken and
            // customLogin callbacks.
            Flow_HW_Platform.getInstance().login(UnityPlayer.currentActivity, new FlowDefLoginCallback() {
                @Override
                public void onLoginFinished(int status, JSONObject data) {
                    loginCallback(data);
                }
                @Override
                public void onChargeFinished(int status, JSONObject data) {
                    chargeCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"login err", th);
        }
    }
    /**
     * Shared by login, customLoginToken and customLogin, so Unity receives all three results as
     * event 1 and cannot tell them apart by event code.
     */
    private void loginCallback(JSONObject data){
        if(TextUtils.isEmpty(callback)){
            showLog("loginCallback callBack is null");
            return;
        }
        try{
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(1,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"loginCallback err", th);
        }
    }

    /**
     * 自定义登录授权的凭证
     * event = 1
     */
    public void customLoginToken(){
        try{
            showLog("customLoginToken start");
            // Same callback pair as login: login results go out as event 1 and charge results as
            // event 6.
            Flow_HW_Platform.getInstance().customLoginToken(UnityPlayer.currentActivity, new FlowDefLoginCallback() {
                @Override
                public void onLoginFinished(int status, JSONObject data) {
                    loginCallback(data);
                }
                @Override
                public void onChargeFinished(int status, JSONObject data) {
                    chargeCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"customLoginToken err", th);
        }
    }

    /**
     * 自定义登录方式
     * event = 1
     * @param id
     */
    public void customLogin(String id){
        try{
            showLog("customLogin start type:" + id);
            // The id string is passed to the platform unchanged, and its results are routed like
            // login's.
            Flow_HW_Platform.getInstance().customLogin(UnityPlayer.currentActivity, id, new FlowDefLoginCallback() {
                @Override
                public void onLoginFinished(int status, JSONObject data) {
                    loginCallback(data);
                }
                @Override
                public void onChargeFinished(int status, JSONObject data) {
                    chargeCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"customLogin err", th);
        }
    }

    /**
     * 获取已经绑定的渠道列表
     */
    public String getLinkedList(){
        try{
           // Returns the platform's string as is. Any Throwable yields an empty string instead, so
           // Unity cannot tell an error from an empty answer.
           return  Flow_HW_Platform.getInstance().getLinkedList();
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"getLinkedList err", th);
            return "";
        }
    }
    /**
     * 绑定或解绑 第三方
     * @param id 第三方id
     * @param sw 是否传true
     *
     */
    public void link(String id, boolean sw){
        try{
            showLog("link start type:" + id+",sw:"+sw);
            // The sw flag is passed unchanged. Results go to Unity as event 8, which the javadoc
            // above does not mention.
            Flow_HW_Platform.getInstance().link(UnityPlayer.currentActivity, id, sw, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    linkCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"link err", th);
        }
    }
    private void linkCallback(JSONObject data){
        if(TextUtils.isEmpty(callback)){
            showLog("linkCallback callBack is null");
            return;
        }
        try{
            // The bind and unbind results both use event 8.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(8,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"linkCallback err", th);
        }
    }

    /**
     * 登出
     * event = 9
     */
    public void logout(){
        try{
            showLog("logout start");
            // Result goes to Unity as event 9 through logoutCallback, which drops it when no
            // callback name is stored.
            Flow_HW_Platform.getInstance().logout(UnityPlayer.currentActivity, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    logoutCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"logout err", th);
        }
    }
    private void logoutCallback(JSONObject data){
        if(TextUtils.isEmpty(callback)){
            showLog("logoutCallback callBack is null");
            return;
        }
        try{
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(9,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"logoutCallback err", th);
        }
    }

    /**
     * 推送事件数据
     * @param eventName 事件名字
     * @param config 配置字段，json字符串
     * @param isTrack 是否记录事件
     */
    public void pushEvent(String eventName, String config, boolean isTrack){
        try{
            showLog("pushEvent start event:"+eventName+",data:"+config+",media:"+isTrack);
            // The map is created even when config is empty, so the platform always receives a
            // non-null, possibly empty, map.
            HashMap<String, Object> dataMap = new HashMap<>();
            if(!TextUtils.isEmpty(config)) {
                JSONObject data = new JSONObject(config);
                // Each top-level value is stored as its string form: {"level":3,"win":true}
                // becomes level="3" and win="true", and a nested object becomes its JSON text.
                // Invalid config throws before pushEvent, so the event is not sent at all.
                for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    dataMap.put(key, data.opt(key).toString());
                }
            }
            Flow_HW_Platform.getInstance().pushEvent(UnityPlayer.currentActivity, eventName, isTrack, dataMap);
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"pushEvent err", th);
        }
    }


    /**
     * 预加载激励广告
     * @param id 广告id
     */
    public void rewardAdPreload(String id){
        try{
            showLog("rewardAdPreload start");
            // Fire-and-forget: no callback is registered, so Unity gets no event for the preload
            // outcome.
            Flow_HW_Platform.getInstance().rewardAdPreload(UnityPlayer.currentActivity, id);
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"rewardAdPreload err", th);
        }
    }

    /**
     * 展示激励广告
     * event = 2
     * @param id 广告位id
     * @param placementId
     * @param config 配置字段，json字符串
     */
    public void rewardAdShow(String id, String placementId, String config){
        try{
            showLog("rewardAdShow start");
            HashMap<String, Object> dataMap = new HashMap<>();
            if(!TextUtils.isEmpty(config)){
                JSONObject data = new JSONObject(config);
                for (Iterator<String> iter = data.keys(); iter.hasNext();) {
                    String key = iter.next();
                    dataMap.put(key, data.opt(key).toString());
                }
            }
            // The local name callback hides the field of the same name inside this method. This
            // FlowDefCallback is the one that forwards the ad result as event 2.
            FlowDefCallback callback=new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    rewardAdShowCallback(data);
                }
            };
            // the ad result arrives through the manager's success callback
            FlowHwSdkManager.getInstance().retSuccessCallback(callback);
            // Shows the video through SDKAssist rather than Flow_HW_Platform. The callback has to
            // be registered on the line before this one so that the result has somewhere to go.
            SDKAssist.showVideoAd();

        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"rewardAdShow err", th);
        }
    }
    /**
     * Sends event 2 using whatever callback name is stored when the ad result arrives.
     */
    private void rewardAdShowCallback(JSONObject data){
        try{
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(2,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"rewardAdShowCallback err", th);
        }
    }

    /**
     * 预加载全屏视频广告
     * @param id 广告id
     */
    public void fullVideoAdPreload(String id){
        try{
            showLog( "fullVideoAdPreload start:"+id);
            // Fire-and-forget like rewardAdPreload. Results, if any, are not sent to Unity here.
            Flow_HW_Platform.getInstance().fullVideoAdPreload(UnityPlayer.currentActivity, id);
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"fullVideoAdPreload err", th);
        }
    }

    /**
     * 展示全屏视频广告
     * event = 3
     * @param id 广告位id
     * @param placementId
     * @param config 配置字段，json字符串
     */
    public void fullVideoAdShow(String id, String placementId, String config){
        try{
            showLog("fullVideoAdShow start");
            // Same flattening as pushEvent: each config value becomes a string, and invalid JSON
            // aborts the show before the platform is called.
            HashMap<String, Object> dataMap = new HashMap<>();
            if(!TextUtils.isEmpty(config)){
                JSONObject data = new JSONObject(config);
                for (Iterator<String> iter = data.keys(); iter.hasNext();) {
                    String key = iter.next();
                    dataMap.put(key, data.opt(key).toString());
                }
            }
            // The platform receives placementId before id, the reverse of this method's parameter
            // order. Keep that order when changing either signature.
            Flow_HW_Platform.getInstance().fullVideoAdShow(UnityPlayer.currentActivity, placementId, id, dataMap, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    fullVideoAdShowCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"fullVideoAdShow err", th);
        }
    }
    /**
     * Posts the full-screen video result as event 3.
     */
    private void fullVideoAdShowCallback(JSONObject data){
        try{
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(3,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"fullVideoAdShowCallback err", th);
        }
    }

    /**
     * 预加载原生广告
     * @param id 广告位id
     *  @param w 广告宽度
     *  @param h 广告高度
     */
    public void nativeAdPreload(String id, int w, int h){
        try{
            showLog( "nativeAdPreload start unionId:"+id+",width:"+w+",height:"+h);
            // Width and height are passed through unchanged. No callback is registered, so Unity
            // gets no preload result.
            Flow_HW_Platform.getInstance().nativeAdPreload(UnityPlayer.currentActivity, id, w, h);
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"nativeAdPreload err", th);
        }
    }

    /**
     * 展示原生广告
     * @param id 广告位id
     * @param placementId 安卓的广告位id
     * @param w 广告宽度
     * @param h 广告高度
     * @param x 广告位置x
     * @param y 广告位置y
     */
    public void nativeAdShow(String id, String placementId, int w, int h, int x, int y){
        try{
            showLog("nativeAdShow start unionId:"+id+",pname:"+placementId+",width:"+w+",height:"+h+",x:"+x+",y:"+y);
            // Again placementId precedes id in the platform call. The callback only logs, so Unity
            // receives no event for native ad display.
            Flow_HW_Platform.getInstance().nativeAdShow(UnityPlayer.currentActivity, placementId, id, w, h, x, y, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    showLog("nativeAdShow callback:"+data);
                }


            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"nativeAdShow err", th);
        }
    }

    /**
     * 关闭原生广告
     * @param id 广告位id
     * @param placementId 安卓的广告位id
     */
    public void nativeAdClose(String id, String placementId){
        try{
            showLog("nativeAdClose start unionId:"+id+",pname:"+placementId);
            // Argument order matches nativeAdShow: placementId first, then id.
            Flow_HW_Platform.getInstance().nativeAdClose(UnityPlayer.currentActivity, placementId, id);
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"nativeAdClose err", th);
        }
    }


    /**
     * 页面Banner广告
     * @param data json字符串，格式为 [{}]，一个页面多个banner，一个一个配置
     *   每一个{}的字段为：
     *   pname      旧广告位
     *   uniondId   新广告位
     *   index 位置
     *   width 宽度
     *   height 高度
     *   x
     *   y
     */
    public void pageBannerAdShow(String data){
        try{
            showLog("pageBannerAdShow start data:"+data);
            // The data must be a JSON array. A single object or invalid text throws, and the catch
            // below logs it with no banners shown.
            JSONArray array = new JSONArray(data);
            List<HashMap<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++){
                // getJSONObject throws if an element is not an object, which aborts the whole
                // batch rather than skipping that element.
                JSONObject json = array.getJSONObject(i);
                if(json != null){
                    // Missing fields fall back to optString's "" and optInt's 0, so
                    // [{"pname":"p1","width":320,"height":50}] yields uniondId "", index 0, x 0, y
                    // 0.
                    String pname = json.optString("pname");
                    String uniondId = json.optString("uniondId");
                    int index = json.optInt("index");
                    int width = json.optInt("width");
                    int height = json.optInt("height");
                    int x = json.optInt("x");
                    int y = json.optInt("y");
                    HashMap<String, Object> item = new HashMap<>();
                    item.put("pname", pname);
                    item.put("uniondId", uniondId);
                    item.put("index", index);
                    item.put("width", width);
                    item.put("height", height);
                    item.put("x", x);
                    item.put("y", y);
                    list.add(item);
                }
            }
            // The list keeps the array order, and each map uses the same keys read from the JSON.
            Flow_HW_Platform.getInstance().pageBannerShow(UnityPlayer.currentActivity, list);
        }catch (Throwable th){
            th.printStackTrace();
            // The error is logged with the raw data attached, so a bad banner configuration can be
            // seen in the log.
            LogUtil.e(TAG+"pageBannerAdShow err", new Throwable("pageBannerAdShow err:"+th.getMessage()+",data:"+data));
            showLog("pageBannerAdShow err:"+th.getMessage()+",data:"+data);
        }
    }

    /* 充值相关-------------开始---------------------*/

    /**
     * 创建订单
     * event = 4
     */
    public void chargeCurrency(){
        try{
            showLog("chargeCurrency start ");
            // No Activity is passed here, unlike most platform calls. The result goes to Unity as
            // event 4.
            Flow_HW_Platform.getInstance().chargeCode(new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    chargeCurrencyCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"chargeCurrency err", th);
        }
    }

    private void chargeCurrencyCallback(JSONObject data){
        try{
            // Posts the order-creation result as event 4. Event 5 is not used anywhere in this
            // class.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(4,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"chargeCurrencyCallback err", th);
        }
    }

    /**
     * 充值礼包恢复发货
     * 如果有内购漏单的情况，那么调用此接口进行恢复发货
     */
    public void chargeRecovery(){
        try{
            showLog("chargeRecovery start ");
            // No callback is registered, so any recovered purchase is not reported to Unity by
            // this method.
            Flow_HW_Platform.getInstance().shopRecovery();
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"chargeRecovery err", th);
        }
    }

    /**
     * 充值
     * event = 6
     * @param config 商品信息配置
     */
    public void charge(String config){
        try{
            showLog( "charge start  data:"+config);
            // Each product config value is turned into a string as in pushEvent, so {"price":0.99}
            // arrives as price="0.99".
            HashMap<String, Object> dataMap = new HashMap<>();
            if(!TextUtils.isEmpty(config)){
                JSONObject data = new JSONObject(config);
                for (Iterator<String> iter = data.keys(); iter.hasNext();) {
                    String key = iter.next();
                    dataMap.put(key, data.opt(key).toString());
                }
            }
            // No callback is passed. Unity receives the charge outcome as event 6 only through the
            // login callbacks registered earlier by login, customLoginToken or customLogin.
            Flow_HW_Platform.getInstance().charge(UnityPlayer.currentActivity, dataMap);
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"charge err", th);
        }
    }
    /**
     * Posts charge results as event 6. Its only callers are the onChargeFinished handlers set up
     * by the login family.
     */
    private void chargeCallback(JSONObject data){
        try{
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(6,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"chargeCallback err", th);
        }
    }

    /**
     * 发货结束，消耗订单
     * @param orderSn 订单号
     */
    public void chargeFinish(String orderSn){
        try{
            showLog( "chargeFinish start  orderSn:"+orderSn);
            // The order number is passed as given, and no result comes back to Unity.
            Flow_HW_Platform.getInstance().chargeFinish(orderSn);
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"chargeFinish err", th);
        }
    }

    /* 充值相关-------------结束---------------------*/

    /**
     * 显示隐私协议
     */
    public void showPrivate(){
        try{
            showLog( "showPrivate start");
            // Opens the privacy agreement with no Activity argument and no callback.
            Flow_HW_Platform.getInstance().showPrivate();
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"showPrivate err", th);
        }
    }
    /**
     * 显示用户协议
     */
    public void showUser(){
        try{
            showLog( "showUser start");
            // Opens the user agreement the same way as showPrivate.
            Flow_HW_Platform.getInstance().showUser();
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"showUser err", th);
        }
    }
    /**
     * 保存游戏数据
     * event = 10
     * @param id 存档角色id
     * @param data 保存的数据，字符串
     */
    public void remoteDataSave(String id, String data){
        try{
            showLog( "remoteDataSave start roleId:"+id+",data:"+data);
            // The inner onFinished parameter data hides the outer data string. Only the platform's
            // JSONObject result is forwarded, as event 10.
            Flow_HW_Platform.getInstance().remoteDataSave(id, data, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    remoteDataSaveCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"remoteDataSave err", th);
        }
    }
    private void remoteDataSaveCallback(JSONObject data){
        try{
            // Posts the save result as event 10.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(10,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"remoteDataSaveCallback err", th);
        }
    }

    /**
     * 读取游戏数据
     * event = 11
     * @param id 存档角色id
     */
    public void remoteDataRead(String id){
        try{
            showLog( "remoteDataRead start roleId:"+id);
            // The stored data comes back inside the platform's JSONObject, sent to Unity as event
            // 11.
            Flow_HW_Platform.getInstance().remoteDataRead(id, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    remoteDataReadCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"remoteDataRead err", th);
        }
    }
    private void remoteDataReadCallback(JSONObject data){
        try{
            // Posts the read result as event 11.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(11,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"remoteDataReadCallback err", th);
        }
    }



    /**
     * 请求评论
     * event = 12
     */
    public void requestReview(){
        try{
            showLog( "requestReview start");
            // Result goes to Unity as event 12.
            Flow_HW_Platform.getInstance().requestReview(UnityPlayer.currentActivity, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    requestReviewCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"requestReview err", th);
        }
    }
    private void requestReviewCallback(JSONObject data){
        try{
            // Posts the review request result as event 12.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(12, data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG + "requestReviewCallback err", th);
        }
    }


    /**
     * 更新AB测试配置
     * event = 13
     */
    public void abtestConfig(){
        try{
            showLog("abtestConfig start");
            // The updated test configuration is delivered to Unity as event 13.
            Flow_HW_Platform.getInstance().abtestConfig(UnityPlayer.currentActivity,new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    abtestConfigCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"abtestConfig err", th);
        }
    }
    private void abtestConfigCallback(JSONObject data){
        try{
            // Posts the test configuration result as event 13.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(13,data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"abtestConfigCallback err", th);
        }
    }

    /**
     * 获取刘海高度
     * @param heightPixels 当前屏幕高度
     */
    public int getCutoutHeight(int heightPixels){
        try{
            // Returns 0 on any Throwable, so a failure reads the same as a screen without a
            // cutout.
            return Flow_HW_Platform.getInstance().getCutoutHeight(UnityPlayer.currentActivity, heightPixels);
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"getCutoutHeight err", th);
            return 0;
        }
    }

    /**
     * 获取用户信息
     */
    public String getUserInfo(){
        try{
           // As with getLinkedList, any Throwable gives an empty string.
           return Flow_HW_Platform.getInstance().getUserInfo();
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"getUserInfo err", th);
            return "";
        }
    }

    /**
     * 更新用户信息
     * @param userInfo
     */
    public void updateUserInfo(String userInfo){
        try{
            // The result is only logged, so Unity gets no event for updating user info.
            Flow_HW_Platform.getInstance().updateUserInfo(UnityPlayer.currentActivity,userInfo, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    LogUtil.d(TAG+"updateUserInfo data:"+data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

    /**
     * 分享邀请
     * event = 14
     * @param data
     */
    public void socialInvite(String data){
        try{
            // The outer data string is sent as is, and the platform's reply goes to Unity as event
            // 14.
            Flow_HW_Platform.getInstance().socialInvite(UnityPlayer.currentActivity,data,new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                   socialInviteCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
        }
    }
    private void socialInviteCallback(JSONObject data){
        try{
            // Posts the invite result as event 14.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(14, data).toString());
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

    /**
     * 查询邀请人数
     */
    public void socialInviteCount(){
        try{
            // The count result goes to Unity as event 15.
            Flow_HW_Platform.getInstance().socialInviteCount(new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    socialInviteCountCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
        }
    }
    private void socialInviteCountCallback(JSONObject data){
        try{
            // Posts the invite count as event 15.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(15, data).toString());
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"socialInviteCountCallback err", th);
        }
    }

    /**
     * 领取邀请人数奖励
     */
    public void socialInviteReward(){
        try{
            // The reward result goes to Unity as event 16.
            Flow_HW_Platform.getInstance().socialInviteReward(new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    socialInviteRewardCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
            LogUtil.e(TAG+"socialInviteReward err", th);
        }
    }

    private void socialInviteRewardCallback(JSONObject data){
        try{
            // Posts the invite reward result as event 16.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(16, data).toString());
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

    /**
     * 初始化排行榜
     * @param boardId
     * @param index
     * @param title
     */
    public void leaderboardQueryInit(String boardId, int index, String title){
        try{
            // Passes the board's id, index and title to the platform. No callback is registered
            // and nothing is sent to Unity.
            Flow_HW_Platform.getInstance().leaderboardQueryInit(boardId, index, title);
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

    /**
     * 显示排行榜界面
     * @param boardId
     * @param showAllData 是否显示全网玩家
     */
    public void leaderboardQuery(String boardId, boolean showAllData){
        try{
            // The showAllData flag is passed unchanged, and the platform's result goes to Unity as
            // event 17.
            Flow_HW_Platform.getInstance().leaderboardQuery(boardId, showAllData, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    leaderboardQueryCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
        }
    }
    private void leaderboardQueryCallback(JSONObject data){
        try{
            // Posts the leaderboard result as event 17.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(17, data).toString());
        }catch (Throwable th){
            th.printStackTrace();
        }
    }


    /**
     * 获取服务器时间
     */
    public void getTime(){
        try{
            // Server time arrives inside the platform's JSONObject and is sent to Unity as event
            // 18.
            Flow_HW_Platform.getInstance().getTime(new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    getTimeCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
        }
    }
    private void getTimeCallback(JSONObject data){
        try{
            // Posts the server time result as event 18.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(18, data).toString());
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

    /**
     * 获取邀请来源
     */
    public int socialFromType(){
        // The only entry point here without a try/catch, so any exception from the platform
        // reaches the Unity caller.
        return  Flow_HW_Platform.getInstance().socialFromType();
    }

    /**
     * 上传排行榜分数
     * @param score 分数
     */
    public void leaderboardScore(int score){
        try{
            // Submits the score with no callback, so Unity gets no confirmation.
            Flow_HW_Platform.getInstance().leaderboardScore(score);
        }catch (Throwable th){
            th.printStackTrace();
        }
    }


    /**
     * 查询商品信息
     * @param productJson
     */
    public void chargeProducts(String productJson){
        LogUtil.d(TAG+"chargeProducts:"+productJson);
        try{
            // Expects a JSON array such as ["gem_100",200]. Invalid text throws, the error is only
            // printed, and no event 19 is sent.
            JSONArray array = new JSONArray(productJson);
            List<String> list = new ArrayList<>();
            for(int i = 0; i < array.length(); i++){
                // Each element is converted with toString, so the number 200 becomes "200" and
                // JSONObject.NULL becomes "null".
                Object obj = array.get(i);
                if(obj != null){
                    list.add(obj.toString());
                }
            }
            // The list keeps the array order. The product details come back to Unity as event 19.
            Flow_HW_Platform.getInstance().chargeProducts(list, new FlowDefCallback() {
                @Override
                public void onFinished(int status, JSONObject data) {
                    chargeProductsCallback(data);
                }
            });
        }catch (Throwable th){
            th.printStackTrace();
        }
    }
    private void chargeProductsCallback(JSONObject data){
        try{
            // Posts the product query result as event 19, the highest event code this class sends.
            UnityPlayer.UnitySendMessage(callback, FUN_NAME, getDataJson(19, data).toString());
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

}
