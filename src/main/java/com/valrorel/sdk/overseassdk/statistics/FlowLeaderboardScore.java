/*
 * Keeps a player's leaderboard score and pages through leaderboard queries against the SDK's proxy
 * service. setScore and getScore store the score in shared preferences under a key built from the
 * logged-in uid, and leaderboardScore stores it and then uploads it through
 * LoginManager.updateUserInfo. A caller must call leaderboardQueryInit for a type ("country",
 * "global" or "friend") before leaderboardQuery. Init stores page size, option JSON and paging
 * flags in a static cache keyed by type. Each query reads that entry, builds an offset from the
 * last response, and requestLeaderBoardQuery posts the request, follows region redirects, updates
 * the stored offsets and reports through the FlowSdkCallback.
 */
package com.valrorel.sdk.overseassdk.statistics;

import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.entity.FlowLeaderBoardBaseEntity;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.login.manager.SwitchAccountManager;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowLeaderboardScore {

    /**
     * Single shared instance; entityCache below is static too, so all callers share the same
     * per-type paging state.
     */
    private static final FlowLeaderboardScore INSTANCE = new FlowLeaderboardScore();
    private static final String TAG = "[FlowLeaderboardScore]";

    private int count = 0;
    private final String[] leaderboardTypes = {"country", "global", "friend"};
    /**
     * Keyed by leaderboard type and created by the first valid leaderboardQueryInit; while it is
     * null, leaderboardQuery fails at once. Query responses change the cached entities in place
     * (first flag, first and last offsets).
     */
    private static HashMap<String, FlowLeaderBoardBaseEntity> entityCache = null;

    public static FlowLeaderboardScore getInstance() {
        return INSTANCE;
    }

    /**
     * 设置玩家积分
     *
     * @param score int 分数
     */
    public void setScore(int score) {
        try {
            // The score key is the uid plus "_score", so each uid stored under "login_uid" keeps
            // its own score.
            String uid = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid");
            SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(), uid + "_score", uid + "_score", score);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前用户积分
     */
    public long getScore() {
        String uid = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid");
        // Reads the same uid plus "_score" key that setScore writes.
        return SpUtil.getInstance().getLong(FlowOverseasApplication.getApp(), uid + "_score", uid + "_score");
    }

    /**
     * 提交积分进排行榜
     *
     * @param score 分数
     */
    public void leaderboardScore(int score) {
        // The score is stored locally before the upload, so getScore returns it even if the upload
        // later fails.
        setScore(score);
        String api = SdkUrlApi.scheme + FlowHwSdkManager.getInstance().getFlowAppApiRegion() + SdkUrlApi.apiHost + "/proxygo/sdk/leaderboard/user";
        // The score is sent through updateUserInfo with the current display name, photo URL and
        // Firebase project id, posting to the leaderboard user URL built above.
        LoginManager.getInstance().updateUserInfo(LoginManager.getInstance().getDisplayName(), LoginManager.getInstance().getPhotoUrl(), null, api, FlowFirebaseAnalytics.getInstance().getProjectId(), score);
    }

    public void leaderboardQueryInit(String type, int size, String option) {

        // Empty or unknown types are only logged; no cache entry is made, so a later query for
        // that type fails with "options is empty".
        if (TextUtils.isEmpty(type)) {
            LogUtil.d(TAG + "leaderboardQueryInit type is empty");
            return;
        }
        if (!leaderboardQueryType(type)) {
            LogUtil.d(TAG + "leaderboardQueryInit type is not true");
            return;
        }
        LogUtil.d(TAG + "leaderboardQueryInit start");
        try {
            if (entityCache == null) {
                entityCache = new HashMap<>();
            }

            // Each valid call builds a new entity and replaces any earlier one for the type, so
            // calling init again resets paging to a first query.
            FlowLeaderBoardBaseEntity baseEntity = new FlowLeaderBoardBaseEntity();
            // Exactly one of these three checks matches, so the entity's type is always set to the
            // same string as type.
            if (type.equals(leaderboardTypes[0])) {
                baseEntity.setType(leaderboardTypes[0]);
            }
            if (type.equals(leaderboardTypes[2])) {
                baseEntity.setType(leaderboardTypes[2]);
            }
            if (type.equals(leaderboardTypes[1])) {
                baseEntity.setType(leaderboardTypes[1]);
            }
            baseEntity.setInit(true);
            baseEntity.setFirst(true);
            baseEntity.setSize(size);
            baseEntity.setOption(option);
            entityCache.put(type, baseEntity);
            LogUtil.d(TAG + "leaderboardQueryInit" + type + "finish");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG + "leaderboardQueryInit err", e);
        }
    }

    /**
     * Exact, case-sensitive match against the three names; "Global" is rejected.
     */
    private boolean leaderboardQueryType(String type) {
        for (int i = 0; i < leaderboardTypes.length; i++) {
            if (type.equals(leaderboardTypes[i])) {
                return true;
            }
        }
        return false;
    }

    public void leaderboardQuery(String type, boolean next, FlowSdkCallback callback) {
        // Every early failure reports requestCode 0 with a failCallback message, the same shape as
        // a network failure.
        if (entityCache == null) {
            callback.onFinished(0, MyCommon.failCallback("init leaderboardQueryInit options is empty"));
            return;
        }
        if (entityCache.get(type) == null) {
            callback.onFinished(0, MyCommon.failCallback("init leaderboardQueryInit options is empty"));
            return;
        }
        if (!entityCache.get(type).isInit()) {
            callback.onFinished(0, MyCommon.failCallback("Pls init leaderboardQueryInit first"));
            return;
        }
        if (!entityCache.containsKey(type)) {
            callback.onFinished(0, MyCommon.failCallback("Pls init leaderboardQueryInit first"));
            return;
        }
        // Only the "friend" board needs a linked "fb" account; "country" and "global" go ahead
        // without one.
        if (!SwitchAccountManager.getInstance().getLinkedList().contains("fb")) {
            if (type.equals(leaderboardTypes[2])) {
                callback.onFinished(0, MyCommon.failCallback("Pls login or link to facebook first"));
                return;
            }
        }
        LogUtil.d(TAG + "leaderboardQuery start");
        //获取缓存数据
        FlowLeaderBoardBaseEntity baseEntity = entityCache.get(type);
        //判断是否是首次query，并判断翻页
        if (!baseEntity.isFirst()) {
            // Example: the first response stored firstOffset f and lastOffset l; a following next
            // query sends "1&f", a previous query sends "0&l". The first query after init sends
            // whatever offset the entity already holds.
            if (next) {
                baseEntity.setOffset("1&" + baseEntity.getFirstOffset());
            } else {
                baseEntity.setOffset("0&" + baseEntity.getLastOffset());
            }
        }
        String user_before = "";
        String user = "";//需要查询的周边，目前只有国家和好友
        try {
            // Option must be JSON text; invalid or null text throws here and the callback gets a
            // failure.
            JSONObject json = new JSONObject(baseEntity.getOption());
            // user_before comes from the option JSON given at init and is "" when the key is
            // absent.
            user_before = json.optString("user_before", "");
            // The surrounding user is the login country for "country", the third-party uid for
            // "friend", and stays "" for "global".
            if (type.equals(leaderboardTypes[0])) {
                user = LoginManager.getInstance().getCountry();
            } else if (type.equals(leaderboardTypes[2])) {
                user = LoginManager.getInstance().getThirdUid();
            }
            String api = SdkUrlApi.scheme + FlowHwSdkManager.getInstance().getFlowAppApiRegion()
                    + SdkUrlApi.apiHost + "/proxygo/sdk/leaderboard/query";
            // The request is asynchronous; on success or failure the callback is reached only
            // through the handler in requestLeaderBoardQuery.
            requestLeaderBoardQuery(type, baseEntity, user_before, user, api, next, callback);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG + "leaderboardQuery err", e);
            callback.onFinished(0, MyCommon.failCallback("leaderboardQuery err"));
        }

    }

    /**
     * Takes the API URL as a parameter so that a redirect can call this method again with a new
     * region while keeping the same entity, offsets and callback.
     */
    private void requestLeaderBoardQuery(String type, FlowLeaderBoardBaseEntity baseEntity,
                                         String user_before, String user, String api, boolean next, FlowSdkCallback callback) {
        LogUtil.d(TAG + "requestLeaderBoardQuery start");
        SdkApi.getInstance().leaderBoardQuery(baseEntity.getOffset(), baseEntity.getSize() + "", user_before, type, user, api, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object result) {
                LogUtil.d(TAG + "leaderboardQuery onSuccess");
                try {
                    if (result != null) {
                        String data = String.valueOf(result);
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject json = new JSONObject(data);
                            int ret = json.optInt("ret");
                            String msg = json.optString("msg");
                            // Page data is read only when ret is nonzero and content is present;
                            // ret 0, or a missing content object, is reported as a failure
                            // carrying the server's msg.
                            if (ret != 0) {
                                JSONObject content = json.optJSONObject("content");
                                if (content != null) {
                                    String redirect_api_region = content.optString("redirect_api_region");
                                    if (!TextUtils.isEmpty(redirect_api_region)) {
                                        // The redirect URL puts "-" between the returned region
                                        // and the host. The entity is unchanged, so the retried
                                        // request sends the same offset.
                                        String api = SdkUrlApi.scheme + redirect_api_region + "-" + SdkUrlApi.apiHost + "/proxygo/sdk/leaderboard/query";
                                        requestLeaderBoardQuery(type, baseEntity, user_before, user, api, next, callback);
                                    } else {
                                        //记录最新offset值
                                        if (baseEntity.isFirst()) {
                                            baseEntity.setFirstOffset(content.optString("firstOffset"));
                                            baseEntity.setLastOffset(content.optString("lastOffset"));
                                        } else {
                                            if (next) {
                                                baseEntity.setFirstOffset(content.optString("firstOffset"));
                                            } else {
                                                baseEntity.setLastOffset(content.optString("lastOffset"));
                                            }
                                        }
                                        //更新是否为第一次查询
                                        baseEntity.setFirst(false);
                                        // A missing data array is sent as an empty array, so
                                        // callers always get a "data" key.
                                        JSONArray data_json = content.optJSONArray("data");
                                        if (data_json == null) {
                                            data_json = new JSONArray();
                                        }
                                        JSONObject returnJson = new JSONObject();
                                        returnJson.put("ret", ret);
                                        returnJson.put("msg", msg);
                                        returnJson.put("data", data_json);
                                        // On success, ret itself is passed as the requestCode,
                                        // with a JSON object holding ret, msg and data.
                                        callback.onFinished(ret, returnJson);
                                    }
                                } else {
                                    callback.onFinished(0, MyCommon.failCallback(msg));
                                }
                            } else {
                                callback.onFinished(0, MyCommon.failCallback(msg));
                            }
                        } else {
                            callback.onFinished(0, MyCommon.failCallback("leaderBoardQuery success but data is empty"));
                            // The callback has already been given the failure; the throw only
                            // reaches the catch below so the error is logged.
                            throw new Exception("leaderBoardQuery success but data is empty");
                        }

                    } else {
                        callback.onFinished(0, MyCommon.failCallback("leaderBoardQuery success but data is null"));
                        throw new Exception("leaderBoardQuery success but data is null");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtil.e(TAG + "leaderBoardQuery err", e);
                }
            }

            @Override
            public void onFailure(int requestCode, Call call, String errMsg) {
                LogUtil.d(TAG + "leaderboardQuery onFailure");
                LogUtil.e(TAG + "leaderBoardQuery err", new Throwable(errMsg));
                // The detailed errMsg is only logged; the caller always gets code 0 with "service
                // err".
                callback.onFinished(0, MyCommon.failCallback("service err"));
            }
        });
    }

}
