/*
 * Runs the invite features through one shared instance. invite appends the chosen channel to the
 * static invite URL and hands it to FlowFacebookModel.fbMessenger or to the system share sheet.
 * The share sheet result returns only through onActivityResult, which the host activity must
 * forward and which reuses the callback stored by invite. validInvite and getInvites call SdkApi
 * and turn each server reply into a FlowSdkCallback result with code 1 or 0 and a JSON object
 * carrying ret and msg.
 */
package com.valrorel.sdk.overseassdk.login.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAnalytics;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.login.model.FlowFacebookModel;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FlowInviteUtils {
    private static final String logTag = "[FlowInviteUtils]";
    private static final FlowInviteUtils instance = new FlowInviteUtils();
    /**
     * The request code passed to MyCommon.systemShare; onActivityResult matches on it to recognise
     * the share result.
     */
    private static final int systemShareRequestCode = 12133121;
    /**
     * Empty until setInvite_url is called; invite appends to whatever this holds at call time, so
     * an empty value gives just "&af_ad_id=fb".
     */
    private static String inviteUrl = "";
    private static String inviteDesc = "";
    /**
     * Set only by the "system" branch of invite and read by onActivityResult; it is kept after
     * use, so each later share result reuses it until invite stores a new one.
     */
    private FlowSdkCallback callback = null;

    public static FlowInviteUtils getInstance() {
        return instance;
    }

    public static String getInvite_url() {
        return inviteUrl;
    }

    public static void setInvite_url(String invite_url) {
        FlowInviteUtils.inviteUrl = invite_url;
    }

    public static String getInvite_desc() {
        return inviteDesc;
    }

    public static void setInvite_desc(String invite_desc) {
        FlowInviteUtils.inviteDesc = invite_desc;
    }

    /**
     * invite
     *
     * @param activity
     * @param type
     */
    public void invite(Activity activity, String type, FlowSdkCallback callback) {
        // An empty type fails at once through the callback, before the URL is built.
        if (TextUtils.isEmpty(type)) {
            LogUtil.d(logTag + "invite type is empty");
            callback.onFinished(0, MyCommon.failCallback("invite type is empty"));
            return;
        }
        try {

            String invite_url = getInvite_url();
            // The channel goes on as an extra query parameter, so for type "system" the URL gains
            // "&af_ad_id=system".
            invite_url = invite_url + "&af_ad_id=" + type;
            LogUtil.d(logTag + "Invite_url:" + invite_url);
            String desc = getInvite_desc();
            switch (type) {
                case "fb":
                    LogUtil.d(logTag + "invite fb start");
                    // The callback is handed on, so the result for this channel comes from
                    // FlowFacebookModel rather than from this class.
                    FlowFacebookModel.getInstance().fbMessenger(activity, desc, invite_url, callback);
                    break;
                case "system":
                    LogUtil.d(logTag + "invite system start");
                    // Stored before the share starts, because the result arrives later through
                    // onActivityResult and not as a return value.
                    this.callback = callback;
                    MyCommon.systemShare(activity, invite_url, systemShareRequestCode);
                    break;
                default:
                    LogUtil.d(logTag + "invite method is not exist type:" + type);
                    callback.onFinished(0, MyCommon.failCallback("invite method is not exist type:" + type));
                    break;
            }
        } catch (Throwable e) {
            // Exceptions here are logged only, and the callback is not called for them.
            e.printStackTrace();
            LogUtil.e(logTag + "invite err", e);
        }
    }

    /**
     * onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the system share request code is handled; other codes pass through with no effect.
        switch (requestCode) {
            case systemShareRequestCode:
                // resultCode and data are not read, so whatever the share sheet returns is
                // reported as success with ret 1, together with an analytics invite event.
                if (null != callback) {
                    LogUtil.d(logTag + "系统邀请结束");
                    FlowAnalytics.getInstance().inviteEvent("system");
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret", 1);
                        jsonObject.put("msg", "success");
                        callback.onFinished(1, jsonObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 验证邀请码
     *
     * @param callback
     */
    public void validInvite(FlowSdkCallback callback) {
        // The reply body arrives as object; null or empty text fails early with a fixed message,
        // before any parsing.
        SdkApi.getInstance().validInvite(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object object) {
                LogUtil.d(logTag + "validInvite success data:" + object);
                if (null == object) {
                    callback.onFinished(0, MyCommon.failCallback("data is null"));
                    return;
                }
                String dataStr = String.valueOf(object);
                if (TextUtils.isEmpty(dataStr)) {
                    callback.onFinished(0, MyCommon.failCallback("data is empty"));
                    return;
                }
                try {
                    JSONObject jsonData = new JSONObject(dataStr);
                    JSONObject jsonObject = new JSONObject();
                    // A ret other than 0 or 1 and a parse failure are reported as failures.
                    int ret = jsonData.optInt("ret");
                    String msg = jsonData.optString("msg");
                    // ret 0 and ret 1 are passed through unchanged together with the server msg,
                    // so callers receive the server's own reason in both cases.
                    if (ret == 0) {
                        jsonObject.put("ret", ret);
                        jsonObject.put("msg", msg);
                        callback.onFinished(ret, jsonObject);
                    } else if (ret == 1) {
                        jsonObject.put("ret", ret);
                        jsonObject.put("msg", msg);
                        callback.onFinished(ret, jsonObject);
                    } else {
                        callback.onFinished(0, MyCommon.failCallback(msg));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onFinished(0, MyCommon.failCallback("parse err"));
                }
            }

            @Override
            public void onFailure(int requestCode, Call call, String msg) {
                // Transport failures are reported with ret 0 and the failure message in msg.
                LogUtil.e("validInvite err", new Throwable(msg));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", 0);
                    jsonObject.put("msg", msg);
                    callback.onFinished(0, jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取邀请记录
     *
     * @param callback
     */
    public void getInvites(FlowSdkCallback callback) {
        // Captured once and sent with the request; the decoded reply must echo this same value,
        // which ties the reply to this call.
        final long time = TimeUtil.unixTime();
        SdkApi.getInstance().getInvites(time, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object object) {
                LogUtil.d(logTag + "getInvites success data:" + object);
                if (null == object) {
                    callback.onFinished(0, MyCommon.failCallback("data is null"));
                    return;
                }
                String dataStr = String.valueOf(object);
                if (TextUtils.isEmpty(dataStr)) {
                    callback.onFinished(0, MyCommon.failCallback("data is empty"));
                    return;
                }
                try {
                    JSONObject responseObj = new JSONObject(dataStr);
                    JSONObject jsonObject = new JSONObject();
                    int ret = responseObj.optInt("ret");
                    String msg = responseObj.optString("msg");
                    // Any ret other than 1 fails with the server msg; content, the decoded text
                    // and its shape are checked only after ret is 1.
                    if (ret != 1) {
                        callback.onFinished(0, MyCommon.failCallback(msg));
                    } else {
                        JSONObject content = responseObj.optJSONObject("content");
                        if (null == content) {
                            callback.onFinished(0, MyCommon.failCallback(msg));
                            return;
                        }
                        String orign = content.optString("data");
                        // The data string is decoded by FmdszUtils; an empty result fails with the
                        // server msg.
                        String decodeStr = FmdszUtils.getFmdszUtils().decode(orign);
                        if (TextUtils.isEmpty(decodeStr)) {
                            callback.onFinished(0, MyCommon.failCallback(msg));
                            return;
                        }
                        // The decoded text must split on the literal "_^" into exactly three
                        // parts, and only the middle part is used.
                        String[] temp = decodeStr.split("_\\^");
                        if (temp.length != 3) {
                            callback.onFinished(0, MyCommon.failCallback(msg));
                            return;
                        }
                        // The middle part holds uid, count and time separated by commas; the limit
                        // of 3 keeps any further commas inside the time field, and fewer than
                        // three fields throw and end in "parse err".
                        String[] second = temp[1].split(",", 3);
                        String uidSecond = second[0];
                        String countSecond = second[1];
                        String timeSecond = second[2];

                        // The uid must equal the login_uid saved in SpUtil, otherwise the reply is
                        // rejected as "different user".
                        if (!uidSecond.equals(SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid"))) {
                            callback.onFinished(0, MyCommon.failCallback("different user"));
                            return;
                        }

                        // Compared as text with the sent time: if 1000 was sent, an echoed "1000"
                        // passes and "1001" fails with "service err".
                        if (!timeSecond.equals(time + "")) {
                            callback.onFinished(0, MyCommon.failCallback("service err"));
                            return;
                        }

                        jsonObject.put("ret", ret);
                        jsonObject.put("msg", msg);
                        // Worked case: a middle part "u1,5,T", with u1 the saved login_uid and T
                        // the sent time, gives ret 1 with count 5; a non-numeric count throws and
                        // ends in "parse err".
                        jsonObject.put("count", Integer.parseInt(countSecond));
                        callback.onFinished(ret, jsonObject);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onFinished(0, MyCommon.failCallback("parse err"));
                }
            }

            @Override
            public void onFailure(int requestCode, Call call, String msg) {
                // As in validInvite, a transport failure gives ret 0 with the failure message.
                LogUtil.e("getInvites err", new Throwable(msg));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret", 0);
                    jsonObject.put("msg", msg);
                    callback.onFinished(0, jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
