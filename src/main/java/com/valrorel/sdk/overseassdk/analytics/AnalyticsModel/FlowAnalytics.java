/*
 * Sends the SDK's analytics events (flow start, login, sign-up, link, lifecycle steps, invites,
 * custom events, ad events, errors and heartbeats) through SdkApi and logs each result. When flow
 * start, login, sign-up, custom or ad events fail, the payload is saved as a JSON string through
 * FlowSdkReportHandler or FlowAppReportHandler, so the saved keys must match what the replay
 * reads. Heartbeats run as a self-rescheduling chain on the main Looper, every 120000 ms. Each
 * heartbeat cycle also schedules a check that compares a value built from the package name and
 * signing certificate with one from channel configuration, and ends the process if they differ.
 */
package com.valrorel.sdk.overseassdk.analytics.AnalyticsModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.analytics.reporthandler.FlowAppReportHandler;
import com.valrorel.sdk.overseassdk.analytics.reporthandler.FlowSdkReportHandler;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.RC4;
import com.valrorel.sdk.overseassdk.entity.FLowAdAnalyticsEntity;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Used as one eagerly built instance from getInstance; its heartbeat counter is the only mutable
 * state the methods share.
 */
public class FlowAnalytics {

    private final static String logTag = "[FlowAnalytics]";
    /**
     * Created when the class is loaded, so getInstance never returns null and every caller gets
     * this same object.
     */
    private static FlowAnalytics instance = new FlowAnalytics();
    private Context context;
    /**
     * Bound to the main Looper, so heartbeat runnables run on the main thread whatever thread
     * called uploadHeartbeat. It is static, so it outlives any single caller.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 1 and is incremented only in getHeartBeatJsonObject, which runs only from
     * mainHandler runnables, so the increments happen on the main thread.
     */
    private int heartBeatSeq = 1;

    public static FlowAnalytics getInstance() {
        return instance;
    }

    /**
     * Only stores the context; no method shown here reads it back.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Sends only the flow code. The outer catch handles exceptions thrown while starting the
     * request; failures reported later arrive in onFailure.
     */
    public void startEvent(final int flowCode) {
        LogUtil.d(logTag + "startEvent start" + " f:" + flowCode);
        try {
            SdkApi.getInstance().flowStart(flowCode, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestType, Call call, Response response, Object obj) {
                    LogUtil.d(logTag + "startEvent onSuccess");
                }

                @Override
                public void onFailure(int requestType, Call call, String error) {
                    LogUtil.d(logTag + "startEvent onFailure msg:" + error + "code:" + requestType);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The code is stored as a string, so flowCode 3 is saved as {"f":"3"}
                        // under record type "0".
                        jsonObject.put("f", "" + flowCode);
                        FlowSdkReportHandler.getInstance().addDb("0",jsonObject.toString(),false,-1,false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each argument is copied into params under a server key, so a null argument becomes a null
     * map value. The callback captures the same map so the saved record can be rebuilt from it.
     */
    public void login(final String loginType, final String third_id, final String nickname,
                      final String headurl, final String language, final String regTime) {
        LogUtil.d(logTag + "login start");
        try {
            final HashMap<String, String> params = new HashMap<>();
            params.put("third_id", third_id);
            params.put("regtime", regTime);
            params.put("jh_channel", MyCommon.getJHChannel(FlowOverseasApplication.getApp()));
            params.put("login_type", loginType);
            params.put("headurl", headurl);
            params.put("nickname", nickname);
            params.put("language", language);
            SdkApi.getInstance().flowSdkEvent("login", params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestType, Call call, Response response, Object obj) {
                    LogUtil.d(logTag + "login onSuccess");
                }
                @Override
                public void onFailure(int requestType, Call call, String error) {
                    LogUtil.d(logTag + "login onFailure msg:" + error + "code:" + requestType);
                    try {
                        // The saved record is built from the same params map that was sent, plus
                        // the uid under "uid", where the replay reads third_id from. jh_channel
                        // holds the value read when the request was made.
                        JSONObject jsonObject = new JSONObject(params);
                        jsonObject.put("uid", third_id);
                        FlowSdkReportHandler.getInstance().addDb("2",jsonObject.toString(),false,-1,false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike login and signUp, a failed link request is only logged, with no saved record to send
     * again later.
     */
    public void link(final String bind_type, final String headurl, final String nickname, final String third_id,
                     final String email, final String phone) {
        LogUtil.d(logTag + "link event start");

        // The map is filled outside the try block, but plain HashMap puts with string keys do not
        // throw, so an exception can only come from the request call.
        HashMap<String, String> params = new HashMap<>();
        params.put("bind_type", bind_type);
        params.put("headurl", headurl);
        params.put("nickname", nickname);
        params.put("third_id", third_id);
        params.put("email", email);
        params.put("phone", phone);
        try {
            SdkApi.getInstance().flowSdkEvent("link", params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestType, Call call, Response response, Object obj) {
                    LogUtil.d(logTag + "link onSuccess");
                }

                @Override
                public void onFailure(int requestType, Call call, String error) {
                    LogUtil.d(logTag + "link onFailure msg:" + error + "code:" + requestType);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty parameter map under the "after_init" event name; a failure is logged, not
     * saved.
     */
    public void afterInit() {
        try {
            HashMap<String, String> params = new HashMap<>();
            SdkApi.getInstance().flowSdkEvent("after_init", params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestType, Call call, Response response, Object obj) {
                    LogUtil.d(logTag + "afterInit onSuccess");
                }
                @Override
                public void onFailure(int requestType, Call call, String error) {
                    LogUtil.d(logTag + "afterInit onFailure msg:" + error + "code:" + requestType);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(logTag + "afterInit err",e);
        }
    }

    /**
     * Works like afterInit but under the "before_login" event name; failures are only logged.
     */
    public void beforeLogin(){
        try {
            HashMap<String, String> params = new HashMap<>();
            SdkApi.getInstance().flowSdkEvent("before_login", params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestType, Call call, Response response, Object obj) {
                    LogUtil.d(logTag + "before_login onSuccess");
                }
                @Override
                public void onFailure(int requestType, Call call, String error) {
                    LogUtil.d(logTag + "before_login onFailure msg:" + error + "code:" + requestType);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(logTag + "beforeLogin err",e);
        }
    }

    /**
     * Sends tab_a as the only parameter of the "invite" event and logs the result, with no saved
     * record on failure.
     */
    public void inviteEvent(String tab_a){
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("tab_a",tab_a);
            SdkApi.getInstance().flowSdkEvent("invite", params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestType, Call call, Response response, Object obj) {
                    LogUtil.d(logTag + "before_login onSuccess");
                }
                @Override
                public void onFailure(int requestType, Call call, String error) {
                    LogUtil.d(logTag + "before_login onFailure msg:" + error + "code:" + requestType);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(logTag + "beforeLogin err",e);
        }
    }

    /**
     * Sends the sign-up as the "reg" event, with the uid under third_id and the channel read at
     * call time.
     */
    public void signUp(final String regType, final String uid, final String regtime, final String headurl,
                       final String nickname, final String language) {
        LogUtil.d(logTag + "signUp start");
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("third_id", uid);
            params.put("jh_channel", MyCommon.getJHChannel(FlowOverseasApplication.getApp()));
            params.put("reg_type", regType);
            params.put("regtime", regtime);
            params.put("headurl", headurl);
            params.put("nickname", nickname);
            params.put("language", language);
            SdkApi.getInstance().flowSdkEvent("reg", params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestType, Call call, Response response, Object obj) {
                    LogUtil.d(logTag + "signUp onSuccess");
                }
                @Override
                public void onFailure(int requestType, Call call, String error) {
                    LogUtil.d(logTag + "signUp onFailure msg:" + error + "code:" + requestType);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The saved reg record keeps the uid under "uid" (sent again as third_id)
                        // and regType under "reg_type", the keys the replay reads.
                        jsonObject.put("reg_type", regType);
                        jsonObject.put("uid", uid);
                        // The channel is read again here, when the failure arrives, rather than
                        // taken from params; so the saved value reflects the channel at failure
                        // time.
                        jsonObject.put("jh_channel", MyCommon.getJHChannel(FlowOverseasApplication.getApp()));
                        jsonObject.put("regtime", regtime);
                        jsonObject.put("headurl", headurl);
                        jsonObject.put("nickname", nickname);
                        jsonObject.put("language", language);
                        // Saved with record type "1"; login uses "2", ad events "3" and flow start
                        // "0".
                        FlowSdkReportHandler.getInstance().addDb("1",jsonObject.toString(),false,-1,false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the JSON object text in event into a string map and sends it as an app event. If
     * event is empty, an empty map is sent. If it is not valid JSON, the JSONException reaches the
     * outer catch, and nothing is sent or saved.
     */
    public void customEvent(final String eventName, final String event) {
        LogUtil.d(logTag + "customEvent start" + " eventName:" + eventName + ",jsonStr:" + event);
        try {
            HashMap<String, String> params = new HashMap<>();
            if(!TextUtils.isEmpty(event)){
                JSONObject jsonObject = new JSONObject(event);
                Iterator<String> sIterator = jsonObject.keys();
                while (sIterator.hasNext()) {
                    String key = sIterator.next();
                    // opt returns a non-null value for a key taken from keys(); a JSON null comes
                    // back as JSONObject.NULL and is sent as the text "null".
                    Object object= jsonObject.opt(key);
                    // Nested values are flattened through toString, so {"a":{"b":1}} sends a as
                    // the string {"b":1} and arrays are sent as JSON text.
                    params.put(key, object.toString());
                }
            }
            SdkApi.getInstance().flowAppEvent(eventName, params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestType, Call call, Response response, Object obj) {
                    LogUtil.d(logTag + "customEvent onSuccess");
                }

                @Override
                public void onFailure(int requestType, Call call, String error) {
                    LogUtil.d(logTag + "customEvent onFailure msg:" + error + "code:" + requestType);
                    try {
                        // The original event string is saved, not the flattened map, so a replay
                        // gets the same JSON text that was passed in.
                        FlowAppReportHandler.getInstance().addDb(eventName,event,false,-1,false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * No try block surrounds this request, so a null entity or an exception from flowAdEvent
     * reaches the caller. The other senders catch theirs.
     */
    public void adEvent(final FLowAdAnalyticsEntity flowAdAnalyticsEntity) {
        LogUtil.d(logTag + "adEvent start");
        SdkApi.getInstance().flowAdEvent(flowAdAnalyticsEntity.getUnion(), flowAdAnalyticsEntity.getCode(),
                flowAdAnalyticsEntity.getEvent(), flowAdAnalyticsEntity.getMap(), new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int requestType, Call call, Response response, Object obj) {
                        LogUtil.d(logTag + "adEvent onSuccess");
                    }
                    @Override
                    public void onFailure(int requestType, Call call, String error) {
                        LogUtil.d(logTag + "customEvent onFailure msg:" + error + "code:" + requestType);
                        try {
                            // The whole entity is serialized with the manager's Gson instance, so
                            // the saved type "3" record carries every field Gson writes, not only
                            // the four values sent.
                            String data = FlowHwSdkManager.getInstance().getGson().toJson(flowAdAnalyticsEntity, FLowAdAnalyticsEntity.class);
                            FlowSdkReportHandler.getInstance().addDb("3",data,false,-1,false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each call schedules one heartbeat and one checkParam2 run 120000 ms later. Each heartbeat
     * then calls uploadHeartbeat(false), so the chain repeats every two minutes, and every cycle
     * adds another checkParam2 run. Calling this twice starts two parallel chains.
     */
    public void uploadHeartbeat(boolean isForegroundFirst) {
        try {
            LogUtil.d(logTag + "进入上报 heartBeat 方法");
            if (isForegroundFirst) {
                final FlowAnalytics analytics  = this;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The first heartbeat sends h_time "1"; every later one comes from the
                        // else branch with h_time "2".
                        JSONObject jsonObject = analytics.getHeartBeatJsonObject(true);
                        LogUtil.d(logTag + "准备上报首次 heartBeat json:" + jsonObject);
                        analytics.customEvent("heartbeat", jsonObject.toString());
                        // Rescheduling happens after customEvent returns, and customEvent catches
                        // its own exceptions, so a failed send does not stop the chain.
                        analytics.uploadHeartbeat(false);
                    }
                }, 120000);
            } else {
                final FlowAnalytics analytics  = this;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = analytics.getHeartBeatJsonObject(false);
                        LogUtil.d(logTag + "准备上报后续 heartBeat json:" + jsonObject);
                        analytics.customEvent("heartbeat", jsonObject.toString());
                        analytics.uploadHeartbeat(false);
                    }
                }, 120000);
            }
            final FlowAnalytics analytics  = this;
            // new Handler() with no argument binds to the calling thread's Looper, unlike
            // mainHandler. The thread calling uploadHeartbeat must have a Looper, otherwise the
            // constructor throws and the catch below logs it. The heartbeat posted above is still
            // scheduled either way.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    analytics.checkParam2();
                }
            },120000);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(logTag+ " uploadHeartbeat",e);
        }
    }

    /**
     * Builds a value by RC4-encoding the package name, "&" and the signing certificate's MD5
     * string with the FLOW_APP_KEY channel value as key. It compares the result with the
     * APP_PARAM_TEST channel value.
     */
    private void checkParam2() {

        String localParam2 = RC4.encodeRC4(MyCommon.getPackageName(FlowOverseasApplication.getApp()) + "&" + DeviceInfoModel.getInstance().
                getSignMd5Str(FlowOverseasApplication.getApp()), MyCommon.getChannelXml(FlowOverseasApplication.getApp(), "FLOW_APP_KEY"));
        String param2InChannel = MyCommon.getChannelXml(FlowOverseasApplication.getApp(), "APP_PARAM_TEST");
        // When the channel configuration has no APP_PARAM_TEST value, the check is skipped
        // entirely and nothing is reported.
        if (TextUtils.isEmpty(param2InChannel)) return;
        if (!localParam2.equals(param2InChannel)) {
            // The mismatch is reported first; the process is ended 10000 ms later, which gives
            // uploadParam2 time before the process goes away.
            AnalyticsUtils.getInstance().uploadParam2();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // killProcess is only called with a non-zero pid, and it targets this app's
                    // own process.
                    int mypid = android.os.Process.myPid();
                    if (0 != mypid) {
                        android.os.Process.killProcess(mypid);
                    }
                }
            }, 10000);
        }
    }

    /**
     * Builds one heartbeat record with three string values. "type" is "2" when the manager reports
     * background, otherwise "1". "h_time" is "1" for the first heartbeat and "2" after. "id" is
     * the start time and sequence number joined with an underscore.
     */
    private JSONObject getHeartBeatJsonObject(boolean isForegroundFirst) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (FlowHwSdkManager.getInstance().isBackground()) jsonObject.put("type", "2");
            else jsonObject.put("type", "1");
            if (isForegroundFirst) jsonObject.put("h_time", "1");
            else jsonObject.put("h_time", "2");
            // With a start time of 1000, successive heartbeats get ids "1000_1", "1000_2" and so
            // on. Together with the start time, the sequence makes each id unique within a process
            // run.
            jsonObject.put("id", FlowOverseasApplication.getStartTime() + "_" + heartBeatSeq);
            LogUtil.d(logTag + "getHeartBeatJsonObject id:" + FlowOverseasApplication.getStartTime() + "_" + heartBeatSeq);
            // The counter advances only when all three puts succeed; after an exception the partly
            // filled object is still returned and sent.
            heartBeatSeq++;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Wraps name and message as {"name":…,"msg":…} and sends them through customEvent under
     * "error". A failed error report is therefore saved through FlowAppReportHandler like any
     * custom event.
     */
    public void errEvent(final String name, final String errMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("msg", errMsg);
            customEvent("error", jsonObject.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
