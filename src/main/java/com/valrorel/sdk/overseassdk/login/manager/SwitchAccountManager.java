/*
 * Links a Facebook or Google Play Games sign-in to the current Firebase user and reports the
 * outcome through a FlowSdkCallback. linkAccount checks the SDK login and the Firebase user,
 * refuses types already in the user's provider data, and dispatches to linkFbAccount or
 * linkGoogleAccount. A successful link goes through linkFinish, which copies profile data onto the
 * Firebase user, reports success, and then calls userInfoByLink to sync with the server and store
 * a token. When change is true and the provider account already belongs to another Firebase user,
 * the flow instead signs into that account and logs into the server with it. The singleton keeps
 * the change flag and callback of the latest linkAccount call, plus a static cache of the link
 * list.
 */
package com.valrorel.sdk.overseassdk.login.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.login.model.FlowFacebookModel;
import com.valrorel.sdk.overseassdk.login.model.FlowFirebaseAuth;
import com.valrorel.sdk.overseassdk.login.model.GoogleLoginModel;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.statistics.FlowFirebaseRemoteConfig;
import com.valrorel.sdk.overseassdk.statistics.FlowLeaderboardScore;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowFirebaseAuthCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkFbLoginCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkGpLoginCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SwitchAccountManager {
    /**
     * Created eagerly, so every caller shares one instance and therefore one change flag and one
     * callback.
     */
    private static SwitchAccountManager instance = new SwitchAccountManager();

    static String logTag = "[SwitchAccountManager]";

    public static SwitchAccountManager getInstance() {
        return instance;
    }

    /**
     * Cache for getLinkList. An empty string means not computed yet, and nothing in this class
     * resets it, so once filled it holds for the life of the process.
     */
    private static String linkListCache = "";

    /**
     * Holds the flag from the most recent linkAccount call. The link methods receive it as a
     * parameter instead of reading this field.
     */
    private boolean change = false;

    /**
     * Callback from the most recent linkAccount call. It is null until the first call.
     */
    private FlowSdkCallback callback = null;

    public FlowSdkCallback getCallback() {
        return callback;
    }

    public boolean isChange() {
        return change;
    }

    /**
     * Returns true as soon as any provider id contains "google" or "facebook" as a substring, so
     * both "google.com" and "playgames.google.com" count. It returns false when there is no
     * Firebase user, when no provider matches, or when anything throws.
     */
    public boolean isBinding(){
        boolean bBinding = false;
        try {
            FirebaseUser user = FlowFirebaseAuth.getInstance().getFirebaseUser();
            if (user == null){
                return bBinding;
            }
            List<? extends UserInfo> providerData = user.getProviderData();
            List<String> loginList = new ArrayList<>();
            // Each provider is logged before its check, so only the entries up to the first match
            // appear in the log.
            for (int i = 0; i < providerData.size(); i++) {
                UserInfo info = providerData.get(i);
                String providerId = info.getProviderId();
                LogUtil.d(logTag+"Provider DisplayName:"+info.getDisplayName());
                LogUtil.d(logTag+"Provider Uid:"+info.getUid());
                LogUtil.d(logTag+"Provider Email:"+info.getEmail());
                LogUtil.d(logTag+"Provider PhotoUrl:"+info.getPhotoUrl());
                LogUtil.d(logTag+"Provider EmailVerified:"+info.isEmailVerified());
                LogUtil.d(logTag+"Provider ProviderId:"+providerId);
                if (providerId.contains("google")) {
                    return true;
                } else if (providerId.contains("facebook")) {
                    return true;
                }
            }
            return bBinding;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bBinding;
    }

    /**
     * 获取已关联list
     * @return
     */
    public String getLinkedList() {
        // Builds a comma list of linked short names. For example, providers [firebase,
        // facebook.com, playgames.google.com] give ",fb,gp" and then "fb,gp". A plain "google.com"
        // provider is not counted here, unlike in isBinding, and the result is "" when there is no
        // user or no match.
        StringBuilder linkList = new StringBuilder();
        FirebaseUser user = FlowFirebaseAuth.getInstance().getFirebaseUser();
        if (user != null) {
            List<? extends UserInfo> providerData = user.getProviderData();
            for (int i = 0; i < providerData.size(); i++) {
                UserInfo info = providerData.get(i);
                LogUtil.d(logTag+"Provider DisplayName:"+info.getDisplayName());
                LogUtil.d(logTag+"Provider Uid:"+info.getUid());
                LogUtil.d(logTag+"Provider Email:"+info.getEmail());
                LogUtil.d(logTag+"Provider PhotoUrl:"+info.getPhotoUrl());
                LogUtil.d(logTag+"Provider EmailVerified:"+info.isEmailVerified());
                LogUtil.d(logTag+"Provider ProviderId:"+info.getProviderId());
                if (info.getProviderId().contains("facebook.com")) {
                    linkList.append(",fb");
                }

                if (info.getProviderId().contains("playgames.google.com")) {
                    linkList.append(",gp");
                }
            }
            if (!TextUtils.isEmpty(linkList)) {
                // Removes the leading comma that is added before every entry.
                linkList.deleteCharAt(0);
            }
        }
        return linkList.toString();
    }

    /**
     * 需要关联的
     * @return
     */
    public  String getLinkList() {
        // Login types come first from remote config and, if that is empty, from LoginManager's
        // login param, with "guest" dropped. For example, "guest,fb,gp" becomes ",fb,gp" and then
        // "fb,gp".
        if (linkListCache.isEmpty()) {
            StringBuilder linkList = new StringBuilder();
            StringBuilder loginTypes = new StringBuilder(FlowFirebaseRemoteConfig.getInstance().getLoginTypes());
            if (TextUtils.isEmpty(loginTypes.toString())) {
                StringBuilder loginStr = new StringBuilder(LoginManager.getInstance().getLoginParam());
                if (TextUtils.isEmpty(loginStr.toString())) {
                    // This fallback is returned without being cached, so the next call reads the
                    // remote config and the login param again.
                    return new StringBuilder("fb").toString();
                } else {
                    String[] split = loginStr.toString().split(",");
                    for (int i = 0; i < split.length; i++) {
                        String str = split[i];
                        // The comparison is exact and case-sensitive, so an entry such as " guest"
                        // with a space is kept.
                        if (!str.equals("guest")) {
                            linkList.append(",").append(str);
                        }
                    }
                }
            } else {
                String[] split = loginTypes.toString().split(",");
                for (int i = 0; i < split.length; i++) {
                    String str = split[i];
                    if (!str.equals("guest")) {
                        linkList.append(",").append(str);
                    }
                }
            }
            // deleteCharAt(0) strips the leading comma added before every kept entry; if every
            // configured entry is "guest" the list is "", so the cache stays empty and the next
            // call retries.
            linkListCache = TextUtils.isEmpty(linkList) ? "" : linkList.deleteCharAt(0).toString();
        }
        return linkListCache;
    }

    /**
     * 关联
     * @param activity
     * @param type "fb","gp"
     * @param change
     */
    public void linkAccount(Activity activity, String type, boolean change, FlowSdkCallback callback) {
        // Both fields are stored before any check, so isChange and getCallback reflect this call
        // even when it fails early below.
        this.change = change;
        this.callback = callback;

        // 判断是否已登录
        if (!FlowHwSdkManager.getInstance().isLoginSuccess()) {
            LogUtil.d(logTag+"没登录");
            // The callback must not be null: every path in this flow calls it directly, always
            // with code 0 on failure.
            callback.onFinished(0, MyCommon.failCallback("Please login first"));
            return;
        }
        // 判断是否登录（firebase逻辑)
        FirebaseUser user = FlowFirebaseAuth.getInstance().getFirebaseUser();
        // An SDK login without a Firebase user is also treated as not logged in.
        if (user == null){
            LogUtil.d(logTag+"FirebaseUser user 为空");
            callback.onFinished(0, MyCommon.failCallback("Please login first"));
            return;
        }

        // 取已绑定的账号类型
        List<? extends UserInfo> providerData = user.getProviderData();
        // Maps provider ids to short types by substring: "google" gives "gp" and "facebook" gives
        // "fb". For example, [firebase, playgames.google.com] gives ["gp"], so a request for "gp"
        // stops below.
        List<String> loginList = new ArrayList<>();
        for (int i = 0; i < providerData.size(); i++) {
            UserInfo info = providerData.get(i);
            String providerId = info.getProviderId();
            LogUtil.d(logTag+"Provider DisplayName:"+info.getDisplayName());
            LogUtil.d(logTag+"Provider Uid:"+info.getUid());
            LogUtil.d(logTag+"Provider Email:"+info.getEmail());
            LogUtil.d(logTag+"Provider PhotoUrl:"+info.getPhotoUrl());
            LogUtil.d(logTag+"Provider EmailVerified:"+info.isEmailVerified());
            LogUtil.d(logTag+"Provider ProviderId:"+providerId);
            if (providerId.contains("google")) {
                loginList.add("gp");
            } else if (providerId.contains("facebook")) {
                loginList.add("fb");
            }
        }
        // 当前type是否在已关联列表
        if (loginList.contains(type)) {
            // The type must match exactly, so "FB" is not treated as linked here and then falls to
            // the default branch.
            callback.onFinished(0,MyCommon.failCallback("no need to link"));
            return;
        }

        // 未绑定，判断type去哪里关联
        switch (type) {
            // Only the lowercase strings "fb" and "gp" are handled. A null type passes the
            // contains check and then throws NullPointerException here, because a String switch
            // calls hashCode.
            case "fb":
                LogUtil.d(logTag + "link facebook start");
                linkFbAccount(activity, change, callback);
                break;
            case "gp":
                LogUtil.d(logTag + "link google start");
                linkGoogleAccount(activity, change, callback);
                break;
            default:
                // 异常
                LogUtil.d(logTag + "绑定失败,没有该绑定类型,type:" + type);
                // Unknown types are reported as a failure with code 0, and nothing is linked.
                callback.onFinished(0,MyCommon.failCallback("绑定失败,没有该绑定类型"));
                return;
        }
    }

    /**
     * 绑定fb
     * @param activity
     * @param callback
     */
    private void linkFbAccount(Activity activity, boolean change, FlowSdkCallback callback) {
        // Works in two stages. fbLink obtains a Facebook AccessToken, then linkFacebook attaches
        // that credential to the current Firebase user. Only a successful second stage reaches
        // linkFinish.
        FlowFacebookModel.getInstance().fbLink(activity, new FlowSdkFbLoginCallback() {
            @Override
            public void onSuccess(int resultCode, AccessToken accessToken) {
                LogUtil.d(logTag + "link fb login Success");
                FlowFacebookModel.getInstance().linkFacebook(activity, accessToken, new FlowFirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser user) {
                        LogUtil.d(logTag + "link fb  Success");
                        linkFinish(activity,"fb",user, callback);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // What happens on failure depends on two things: the change flag and
                        // whether the error is a user collision. Only change plus a collision
                        // switches accounts; every other combination ends with a failure callback.
                        LogUtil.d(logTag + "link fb  fail exception:" + e.toString());
                        // 是否切换
                        if (change) {
                            // 切换
                            // 是否冲突异常
                            if (e instanceof FirebaseAuthUserCollisionException) {
                                // 账号冲突异常
                                // 业务逻辑登录新账号
                                FlowFacebookModel.getInstance().logout();
                                // In the switch path, Facebook is logged out, signed in again for
                                // a fresh token, Google is logged out, and Firebase signs in with
                                // the Facebook token. This replaces the current Firebase user, and
                                // facebookLogin then logs into the server and answers the
                                // callback. linkFinish and userInfoByLink are not run on this
                                // path.
                                FlowFacebookModel.getInstance().fbLink(activity, new FlowSdkFbLoginCallback() {
                                    @Override
                                    public void onSuccess(int resultCode, AccessToken accessToken) {
                                        // 取消当前账号在firebase逻辑
                                        GoogleLoginModel.getInstance().logout();
                                        // 新账号登录firebase
                                        FlowFirebaseAuth.getInstance().firebaseAuthWithFb(activity, accessToken, new FlowFirebaseAuthCallback() {
                                            @Override
                                            public void onSuccess(FirebaseUser user) {
                                                // 登录服务器
                                                FlowFacebookModel.getInstance().facebookLogin(activity, user, callback);
                                            }

                                            @Override
                                            public void onFail(Exception e) {
                                                LogUtil.e(logTag+"linkFbAccount_isChange_firebaseAuthWithFb", e);
                                                // firebase登录失败
                                                callback.onFinished(0, MyCommon.failCallback("link fail exception:"+e));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(Exception loginError) {
                                        LogUtil.e(logTag+"linkFbAccount_isChange_firebaseAuthWithFb", e);
                                        // fb登录失败
                                        callback.onFinished(0, MyCommon.failCallback("link fail exception:"+loginError));
                                    }
                                });
                            } else {
                                // fb绑定失败
                                callback.onFinished(0, MyCommon.failCallback("link fail exception:"+e));
                            }
                        } else {
                            // 非切换
                            // 是否冲突异常
                            if (e instanceof FirebaseAuthUserCollisionException) {
                                // 账号冲突异常
                                // 异常返回
                                callback.onFinished(0, MyCommon.failCallback("要绑定的账号已绑定过其他账号"));
                            } else {
                                // fb绑定失败
                                callback.onFinished(0, MyCommon.failCallback("link fail exception:"+e));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                LogUtil.d(logTag + "link fb login fail exception:" + e.toString());
                // fb绑定失败
                callback.onFinished(0, MyCommon.failCallback("绑定失败 e:" + e.toString()));
            }
        });
    }

    /**
     * 绑定google
     * @param activity
     * @param callback
     */
    private void linkGoogleAccount(Activity activity, boolean change, FlowSdkCallback callback) {
        // Mirrors the Facebook flow. loginGoogle returns a GoogleSignInAccount, linkGoogle
        // attaches it to the current Firebase user, and success goes to linkFinish with type "gp".
        GoogleLoginModel.getInstance().loginGoogle(activity, new FlowSdkGpLoginCallback() {
            @Override
            public void onSuccess(int resultCode, GoogleSignInAccount googleSignInAccount) {
                LogUtil.d(logTag+"link google login Success");
                GoogleLoginModel.getInstance().linkGoogle(activity, googleSignInAccount, new FlowFirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser user) {
                        LogUtil.d(logTag+"link Google  Success");
                        linkFinish(activity,"gp", user, callback);
                    }

                    @Override
                    public void onFail(Exception e) {
                        LogUtil.d(logTag+"link Google  fail exception:"+e.toString());
                        // 是否换绑
                        if (change) {
                            // 切换
                            // 是否冲突异常
                            if (e instanceof FirebaseAuthUserCollisionException) {
                                // 账号冲突异常
                                // 业务逻辑登录新账号
                                GoogleLoginModel.getInstance().logout();
                                // In the switch path, Google is logged out and signed in again,
                                // Facebook is logged out, and Firebase signs in through Play Games
                                // with the new account. googleLogin then logs into the server and
                                // answers the callback, and linkFinish is not called.
                                GoogleLoginModel.getInstance().loginGoogle(activity, new FlowSdkGpLoginCallback() {
                                    @Override
                                    public void onSuccess(int resultCode, GoogleSignInAccount googleSignInAccount) {
                                        // fb登出firebase逻辑
                                        FlowFacebookModel.getInstance().logout();
                                        // 新账号登录firebase
                                        FlowFirebaseAuth.getInstance().firebaseAuthWithPlayGames(activity, googleSignInAccount, new FlowFirebaseAuthCallback() {
                                            @Override
                                            public void onSuccess(FirebaseUser user) {
                                                // 登录服务器
                                                GoogleLoginModel.getInstance().googleLogin(activity, user, callback);
                                            }

                                            @Override
                                            public void onFail(Exception e) {
                                                LogUtil.e(logTag+"linkGoogleAccount_isChange_firebaseAuthWithPlayGames", e);
                                                // firebase登录失败
                                                callback.onFinished(0, MyCommon.failCallback("link fail exception:"+e));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(Exception loginError) {
                                        LogUtil.e(logTag+"linkGoogleAccount_isChange_firebaseAuthWithPlayGames", e);
                                        // google登录失败
                                        callback.onFinished(0, MyCommon.failCallback("link fail exception:"+loginError));
                                    }
                                });
                            } else {
                                // google绑定失败
                                callback.onFinished(0, MyCommon.failCallback("link fail exception:"+e));
                            }
                        } else {
                            // 非切换
                            // 是否冲突异常
                            if (e instanceof FirebaseAuthUserCollisionException) {
                                // 账号冲突异常
                                // 异常返回
                                callback.onFinished(0, MyCommon.failCallback("要绑定的账号已绑定过其他账号"));
                            } else {
                                // google绑定失败
                                callback.onFinished(0, MyCommon.failCallback("link fail exception:"+e));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                LogUtil.d(logTag+"link google login fail exception:"+e.toString());
                // google绑定失败
                callback.onFinished(0, MyCommon.failCallback("绑定失败 e:" + e.toString()));
            }
        });
    }

    /**
     * providerId is a Firebase provider id such as "facebook.com", not the short "fb" or "gp" used
     * elsewhere in this class.
     */
    public void unLink(Activity activity, String providerId) {
        // Signed out, there is nothing to unlink. The result is only logged and no callback is
        // given.
        if (FlowFirebaseAuth.getInstance().getFirebaseUser() == null) {
            return;
        }
        // The listener is registered with the activity, so the Tasks API drops it when the
        // activity stops. Success or failure is only logged, and the isChange and callback fields
        // are not touched.
        FlowFirebaseAuth.getInstance().getFirebaseAuth().getCurrentUser().unlink(providerId).addOnCompleteListener(activity,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            LogUtil.d(logTag+"unLink Success");
                        } else {
                            LogUtil.d(logTag+"unLink fail");
                            Exception exception = task.getException();
                            LogUtil.d(logTag+"unLink fail exception:"+ exception);
                        }
                    }
                });
    }

    /**
     * Walks the linked user's providers. The entry whose id contains "firebase" supplies the
     * pre-link name and photo. Because oldName and oldPhoto are only set once the loop passes that
     * entry, a provider entry that comes before it sees "" for both.
     */
    final void linkFinish(Activity activity, String type, FirebaseUser user, FlowSdkCallback callback) {
        String oldName = "";
        String oldPhoto = "";
        List<? extends UserInfo> providerData = user.getProviderData();
        for (int i = 0; i < providerData.size(); i++) {
            UserInfo info = providerData.get(i);
            String providerId = info.getProviderId();
            Uri photoUrl = info.getPhotoUrl();
            String displayName = info.getDisplayName();
            String uid = info.getUid();
            // Stays "" when the provider has no photo, and that empty string is what
            // updatePhotoUrl then receives.
            String photoStr = "";
            if (photoUrl != null) {
                photoStr = photoUrl.toString();
            }
            LogUtil.d(logTag+"Provider-----------------------------------------------------");
            LogUtil.d(logTag+"Provider DisplayName:"+info.getDisplayName());
            LogUtil.d(logTag+"Provider Uid:"+info.getUid());
            LogUtil.d(logTag+"Provider Email:"+info.getEmail());
            LogUtil.d(logTag+"Provider PhotoUrl:"+info.getPhotoUrl());
            LogUtil.d(logTag+"Provider EmailVerified:"+info.isEmailVerified());
            LogUtil.d(logTag+"Provider ProviderId:"+providerId);
            LogUtil.d(logTag+"Provider phonenum:"+info.getPhoneNumber());
            //保存gp的临时中间信息，为了后面更新到 firebase user
            if (providerId.contains("firebase")) {
                oldName = displayName;
                oldPhoto = photoStr;
            }
            // Only the entry matching the type just linked is reported and copied. For example,
            // linking "fb" while "gp" is already present skips the gp entry and handles the
            // facebook entry.
            if (providerId.contains("playgames.google.com")) {
                if(type.equals("gp")) {
                    FlowAnalytics.getInstance().link("gp", photoStr, displayName, uid, info.getEmail(), info.getPhoneNumber());
                    updateDisplayName(user, displayName, oldName);
                    // The provider photo is applied only when the earlier photo was empty or the
                    // literal text "null", so an existing photo is kept.
                    if (TextUtils.isEmpty(oldPhoto)||oldPhoto.equals("null")) {
                        updatePhotoUrl(user, photoStr);
                    }

                }
            }
            if (providerId.contains("facebook")) {
                if(type.equals("fb")){
                    FlowAnalytics.getInstance().link("fb",photoStr, displayName, uid, info.getEmail(), info.getPhoneNumber());
                    updateDisplayName(user,displayName, oldName);
                    if (TextUtils.isEmpty(oldPhoto)||oldPhoto.equals("null")) {
                        updatePhotoUrl(user, photoStr);
                    }
                }
            }
        }

        LogUtil.d(logTag+"link Finish");
        // 关联结束
        try{
            // Success is reported with code 1 and {"ret":1,"msg":"link success"} before the server
            // sync starts. The caller does not wait for userInfoByLink, and sync failures never
            // change the reported result.
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("ret", 1);
            jsonObject.put("msg", "link success");
            callback.onFinished(1, jsonObject);
        }catch (Throwable e){
            e.printStackTrace();
        }
        // 关联结束同步信息
        userInfoByLink(activity, type, "", oldName, oldPhoto);
    }

    /**
     * idToken is sent as the id_token parameter, and name and pic are the pre-link profile
     * values that are reused for the leaderboard update.
     */
    private void userInfoByLink(Activity activity, String type, String idToken, String name, String pic){
        // This time value is sent with the request, and the same value is compared against the
        // timestamp in the returned payload.
        long unixTime = TimeUtil.unixTime();
        String projectId = FlowFirebaseAnalytics.getInstance().getProjectId();
        // 关联结束同步信息给服务器
        SdkApi.getInstance().getUserInfo(activity, idToken, type, projectId, unixTime, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int checkCode, Call call, Response response, Object o) {
                // A null or empty body is only logged. No token is saved and no exit page is
                // shown.
                if (o == null) {
                    LogUtil.d(logTag+"data is null");
                    return;
                }
                String data = String.valueOf(o);
                if (TextUtils.isEmpty(data)) {
                    LogUtil.d(logTag+"data is empty");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt returns 0 when "ret" is missing, so a missing ret counts as a
                    // failure.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret != 1) {
                        LogUtil.d(logTag+"ret is fail msg:"+msg);
                        LogUtil.e(logTag+"_userInfoByLink_fail", new Throwable(msg));
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    if (content == null) {
                        LogUtil.d(logTag+"_content_is_null");
                        return;
                    }
                    String finToken = content.optString("token");
                    String payload = content.optString("data");

                    // The payload is decoded and split on the literal "_^"; the caret is escaped
                    // because split takes a regex.
                    payload = FmdszUtils.getFmdszUtils().decode(payload);
                    String[] split = payload.split("_\\^");
                    String sysData = split[1];
                    // The second segment holds a comma list: item 0 must equal the request time
                    // and item 1 must be "1". For example, unixTime 1000 with segment "1000,1"
                    // saves the token. A payload without the separator throws, and the outer catch
                    // then skips both saving and the exit page.
                    String[] splits = sysData.split(",");
                    // 关联fb时同步fb好友的排行榜信息
                    try {
                        // The leaderboard URL is built from the scheme, the app's API region and
                        // the API host.
                        String leaderboardUrl = SdkUrlApi.scheme + FlowHwSdkManager.getInstance().getFlowAppApiRegion() + SdkUrlApi.apiHost
                                + "/proxygo/sdk/leaderboard/user";
                        // Only a Facebook link syncs the friend leaderboard. The sync is
                        // asynchronous and has its own try, so a failure there does not skip the
                        // timestamp check below.
                        if (type.equals("fb")) {
                            AccessToken accessToken = FlowFacebookModel.getInstance().getAccessToken();
                            FlowFacebookModel.getInstance().getFbFriendList(accessToken, new FlowSdkCallback() {
                                @Override
                                public void onFinished(int code, JSONObject friendData) {
                                    if (code == 1) {
                                        // name is the pre-link display name from linkFinish. When
                                        // it starts with "FLOW!APP", the part after the first
                                        // comma is used; for example, "FLOW!APP,Ann" gives "Ann".
                                        // Otherwise the nickname is "".
                                        String nickName = !TextUtils.isEmpty(name) && name.startsWith("FLOW!APP") ? name.split(",", 2)[1] : "";
                                        LoginManager.getInstance().updateUserInfo(nickName, pic, friendData.optJSONArray("list"), leaderboardUrl,
                                                projectId, FlowLeaderboardScore.getInstance().getScore());
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // 校验返回数据中的时间戳和状态
                    if (splits[0].equals(String.valueOf(unixTime)) && splits[1].equals("1")) {
                        // 这里把token存下来
                        SpUtil.getInstance().saveSp(activity, "login_token", "login_token", finToken);
                    } else {
                        // 校验不通过，弹出退出页面
                        LoginManager.getInstance().showExitFragment(activity);
                    }
                } catch (Throwable e) {
                    // Catches parse and decode errors. Nothing is saved, and nothing further is
                    // reported, because the caller was already told the link succeeded.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int checkCode, Call call, String errorMessage) {
                // 绑定失败
                LogUtil.d(logTag+"userInfoByLink err,msg:"+errorMessage);
            }
        });
    }


    // fb link 登录会更新names和photourl,这里把之前的gp用户names和photourl更新上去
    private void updateDisplayName(FirebaseUser user, String newName, String oldName) {
        // A name is written only when oldName has no non-empty second comma segment, and the new
        // name is oldName+newName. Because split drops trailing empty strings, "FLOW!APP," plus
        // "Ann" becomes "FLOW!APP,Ann", while "FLOW!APP,Bob" yields tmpName "Bob" and is left
        // unchanged. An empty oldName with "Ann" gives "Ann".
        try{
            LogUtil.d(logTag+"start updateDisplayName");
            String[] split = oldName.split(",");
            String tmpName = "";
            // The outer check rules out the single-segment case, and the inner check guards the
            // index.
            if (split.length != 1) {
                if (split.length >= 2) {
                    tmpName = split[1];
                }
            }
            if (TextUtils.isEmpty(tmpName)) {
                oldName = oldName+newName;
                LogUtil.d(logTag+"start updateDisplayName displayName:"+oldName);

                UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                        .setDisplayName(oldName)
                        .build();
                // The update runs asynchronously and its outcome is only logged. linkFinish
                // continues without waiting, so the success callback may fire before the name is
                // saved.
                user.updateProfile(profileUpdates)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    LogUtil.d(logTag+"Success");
                                } else {
                                    LogUtil.d(logTag+"Fail");
                                    Exception exception = task.getException();
                                    if (exception != null) {
                                        LogUtil.e(logTag+"_link_update_displayName_exception",exception);
                                    } else {
                                        LogUtil.e(logTag+"_link_update_displayName_exception:", new Throwable("link_update_displayName_exception"));
                                    }
                                }
                            }
                        });
            }
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.e(logTag+"_link_update_displayName_exception", e);
        }

    }
    // fb link 登录会更新names和photourl,这里把之前的gp用户names和photourl更新上去
    private void updatePhotoUrl(FirebaseUser user, String newPhoto) {
        try{
            // This runs even when the provider had no photo, in which case newPhoto is "" and is
            // parsed as-is.
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setPhotoUri(Uri.parse(newPhoto))
                    .build();
            LogUtil.d(logTag+"start updatePhotoUrl PhotoUrl:"+newPhoto);
            // The update is asynchronous and only logged. Exceptions thrown while building the
            // request are caught below and also only logged.
            user.updateProfile(profileUpdates)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                LogUtil.d(logTag+"Success");
                            } else {
                                LogUtil.d(logTag+"Fail");
                                Exception exception = task.getException();
                                if (exception != null) {
                                    LogUtil.e(logTag+"_link_update_photo_exception",exception);
                                } else {
                                    LogUtil.e(logTag+"_link_update_photo_exception:", new Throwable("link_update_photo_exception"));
                                }
                            }
                        }
                    });
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.e(logTag+"_link_update_photo_exception", e);
        }


    }
}
