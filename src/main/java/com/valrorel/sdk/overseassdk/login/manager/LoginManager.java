/*
 * Drives sign-in for the SDK: customLogin, sdkLogin and customLoginToken pick a route (Google,
 * Facebook, anonymous Firebase guest, a stored server token, or the CustomLogin dialog), and the
 * Firebase routes shown here end in tokenLogin, which derives an "f:" uid and an "x:" sid, saves
 * both to shared preferences and builds the login result. tokenLogin then fetches a Firebase ID
 * token and calls getUserInfo, which can replace the stored token, API region, country, invite
 * link and Firebase display name, push profile data to a leaderboard endpoint and close the app
 * when its response check fails. FlowHwSdkManager.isUseRegion() decides whether the caller hears
 * back from tokenLogin or from getUserInfo. One eagerly created instance holds the Activity from
 * the first init call, which later steps use for the app id and preference writes, plus the cached
 * name, photo URL and uids read by logout, getUserInfo() and the profile updates.
 */
package com.valrorel.sdk.overseassdk.login.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.bn.bnnative.BnFmdsz;
import com.facebook.AccessToken;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.login.model.FlowFacebookModel;
import com.valrorel.sdk.overseassdk.login.model.FlowFirebaseAuth;
import com.valrorel.sdk.overseassdk.login.model.GoogleLoginModel;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.statistics.FlowLeaderboardScore;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowFirebaseAuthCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.fragment.CustomLogin;
import com.valrorel.sdk.overseassdk.ui.fragment.FlowNoticeFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.LoginExceptionSupportFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.QuitFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton login coordinator. init must run before tokenLogin or firebaseAnonymouslyLogin,
 * because both read the app id through the stored activity field rather than the Activity passed
 * to them.
 */
public class LoginManager {
    private final static String TAG="[LoginManager]";
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same cached state.
     */
    private final static LoginManager instance = new LoginManager();
    /**
     * Static and shared by all callers. tokenLogin sets it through setUid, and logout overwrites
     * it with the stored login_uid when the account is a guest. It is "" until one of those runs.
     */
    private static String uid="";
    /**
     * Set only once, by the first init call with a non-null Activity. tokenLogin, getUserInfo and
     * firebaseAnonymouslyLogin use it for the app id and preference writes even when a different
     * Activity is passed in.
     */
    Activity activity;

    /**
     * Used as the value for empty JSON fields, for the token when a Firebase ID token could not be
     * fetched, and to blank the stored uid and token on logout.
     */
    private String emptyString = "";

    /**
     * displayName Data
     */
    String displayName = "";
    /**
     * User avatar
     */
    String photoUrl="";
    // auth Trace
    private  Trace authTrace;

    //Third party UID
    private String thirdUid = "";

    /**
     * Returns the static uid, in the "f:"-prefixed form tokenLogin builds, or "" before any login.
     */
    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public void setUid(String uid) {
        LoginManager.uid = uid;
    }

    public static LoginManager getInstance(){
        return instance;
    }
    /**
     * Guarded by the activity field, so the Google and Facebook models are initialized and the
     * Firebase auth-state listener is added only once. If a null Activity is passed, the field
     * stays null and the next call tries again.
     */
    public void init(Activity activity){
        if(this.activity == null){
            this.activity = activity;
            GoogleLoginModel.getInstance().init(activity);
            FlowFacebookModel.getInstance().init(activity);
            FlowFirebaseAuth.getInstance().addAuthStateListener();
        }
    }

    /**
     * Customized Login
     */
    public void customLoginToken(Activity activity,FlowLoginCallback callback){
        // Reuses whatever Firebase user is already signed in. Without one the caller gets code 0
        // right away. Otherwise tokenLogin runs with type "6", which getLoginEventToLoginType
        // reports as "firebase".
        FirebaseUser firebaseUser  = FlowFirebaseAuth.getInstance().getFirebaseUser();
        if(firebaseUser==null){
            callback.onLoginFinished(0,MyCommon.failCallback( UIManager.getText("flow_os_sign_in_fail")));
        }else {
            tokenLogin(activity, "6", firebaseUser,callback);
        }
    }

    /**
     * Customized Login
     * @param loginType
     * @param callback
     */
    public void customLogin(Activity activity,String loginType,FlowLoginCallback callback){
        // The codes match getLoginEventToLoginType: "2" Google, "3" Facebook, "4" anonymous guest,
        // "7" login with the stored server token sent as "ftoken". Any other code opens the
        // CustomLogin dialog. loginType must not be null, since a switch on a null String throws
        // NullPointerException.
        switch (loginType){
            case "2":
                GoogleLoginModel.getInstance().login(activity,true,callback);
                break;
            case "3":
                FlowFacebookModel.getInstance().fbLogin(activity,callback);
                break;
            case "4":
                firebaseAnonymouslyLogin(activity,"4",callback);
                break;
            case "7":
                serviceTokenLogin(activity,TimeUtil.unixTime(),"ftoken",callback);
                break;
            default:
                showLogin(activity,callback);
                break;
        }
    }

    public void sdkLogin(Activity activity,FlowLoginCallback callback){
        SpUtil.getInstance().getSpData(activity,"login_uid","login_uid");
        FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
        // With RECORDING_SCREEN set to "1", login is allowed only on the device whose id equals
        // FlowHwSdkManager's white device id. That branch always returns, so the APP_PARAM_1 rules
        // below never apply to it.
        String recordingScreen= MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
        if(recordingScreen.equals("1")){
            // Recording
            try {
                String deviceId = DeviceInfoModel.getInstance().getDeviceID(activity);
                // A mismatch answers code 0 with the localized sign-in failure text and logs both
                // ids. A match goes on to anonymous login with type "5", which is still reported
                // as "guest".
                if(!deviceId.equals(FlowHwSdkManager.getInstance().getWhiteDeviceId())){
                    LogUtil.d(TAG+" login WhiteDeviceId not match WhiteDeviceId:"+FlowHwSdkManager.getInstance().getWhiteDeviceId() +",DeviceID:"+ deviceId);
                    LogUtil.e("白名单设备id与设备id不匹配",new Throwable(" login WhiteDeviceId not match WhiteDeviceId:"+FlowHwSdkManager.getInstance().getWhiteDeviceId() +",DeviceID:"+ deviceId));
                    callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
                    return;
                }
                LogUtil.d(TAG+" firebaseAnonymouslyLogin start");
                firebaseAnonymouslyLogin(activity,"5",callback);
            }catch (Throwable e){
                // An exception while reading the device id or starting the guest login is only
                // printed; the callback is not called from this branch.
                e.printStackTrace();
            }
            return;
        }else {
            // Outside recording mode, a Firebase session that is still signed in wins over the
            // channel settings and is finished through customLoginToken.
            if(firebaseUser!=null){
                customLoginToken(activity,callback);
                return;
            }
        }
        // APP_PARAM_1 is read as "<anything>^<options>", with options as a comma list. "^gp"
        // splits to ["", "gp"] and starts Google login, "x^guest" starts guest login, and
        // "x^gp,fb" opens the dialog. An empty value, a value without "^", "x^" (trailing empty
        // piece dropped, length 1) or "a^b^c" (length 3) all fall back to guest login.
        String APP_PARAM_1 = MyCommon.getChannelXml(activity, "APP_PARAM_1");
        // is null
        if(TextUtils.isEmpty(APP_PARAM_1)){
            firebaseAnonymouslyLogin(activity,"4",callback);
            return;
        }
        String[] paramAry = APP_PARAM_1.split("\\^");
        if(paramAry.length!=2){
            // 游客登录
            firebaseAnonymouslyLogin(activity,"4",callback);
            return;
        }else {
            String loginParam = paramAry[1];
            String[] loginParamAry = loginParam.split(",");

            // Only a list with exactly one entry selects a single route directly. Two or more
            // entries, or one unknown entry, let the user choose in the dialog.
            if(loginParamAry.length==1&&loginParamAry[0].equals("gp")){
                GoogleLoginModel.getInstance().login(activity,true,callback);
                return;
            }else if(loginParamAry.length==1&&loginParamAry[0].equals("guest")){
                firebaseAnonymouslyLogin(activity,"4",callback);
                return;
            }else {
                showLogin(activity,callback);
            }
        }
    }
    /**
     * Shows the CustomLogin dialog, which receives the login callback and answers it itself. If
     * showing fails, the error is logged and the callback is not called.
     */
    private void showLogin(Activity activity,FlowLoginCallback callback){
        try {
            CustomLogin login = new CustomLogin();
            login.disableBackPress(false);
            login.setCallBack(callback);
            login.showAllowingStateLoss(activity.getFragmentManager(), "");
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.e("LoginManager_login",e);
        }
    }
    /**
     * Signs in to Firebase with a custom token from the server. On success it continues as type
     * "7" ("ftoken") whatever route started the chain, so a restored guest is reported as ftoken
     * at this stage. On failure the caller gets code 0.
     */
    private void firebaseCustomLogin(Activity activity,String customToken, FlowLoginCallback callback){
        LogUtil.d(TAG+"firebaseCustomLogin start");
        FlowFirebaseAuth.getInstance().firebaseSignInWithCustomToken(activity, customToken, new FlowFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser firebaseUser) {
                LogUtil.d(TAG+"firebaseCustomLogin success");
                tokenLogin(activity,"7",firebaseUser,callback);
            }

            @Override
            public void onFail(Exception e) {
                LogUtil.d(TAG+" firebaseTestLogin onFail:"+e.toString());
                LogUtil.e("firebaseCustomLogin Fail",e);
                callback.onLoginFinished(0,MyCommon.failCallback( UIManager.getText("flow_os_sign_in_fail")));
            }
        });
    }
    /**
     * Guest login in two modes, chosen by first_guest_uid, which logout saves for guest accounts.
     * With no stored id, a new anonymous Firebase user is created and passed to tokenLogin under
     * the caller's type ("4" or "5"). With a stored id, a login token is rebuilt from it and the
     * server token login runs instead, so no new anonymous Firebase user is created.
     */
    public void firebaseAnonymouslyLogin(Activity activity,String loginType,FlowLoginCallback callback){
        String guestId = SpUtil.getInstance().getSpData(activity, "first_guest_uid", "first_guest_uid");
        if(TextUtils.isEmpty(guestId)){
            // No stored guest id: sign in anonymously with Firebase
            FlowFirebaseAuth.getInstance().firebaseSignInAnonymously(activity,new FlowFirebaseAuthCallback() {
                @Override
                public void onSuccess(FirebaseUser firebaseUser) {
                    tokenLogin(activity,loginType,firebaseUser,callback);
                }
                @Override
                public void onFail(Exception e) {
                    LogUtil.d(TAG+" firebaseAnonymouslyLogin onFail msg:"+e.toString());
                    LogUtil.e(TAG+" firebaseAnonymouslyLogin onFail",e);
                    callback.onLoginFinished(0, MyCommon.failCallback( UIManager.getText("flow_os_sign_in_fail")));
                }
            });
        }else {
            // Stored guest id: build a login token from it and log in through the server
            String communicateCode = "" + System.currentTimeMillis();
            // Built the same way as the sid in tokenLogin: "<guestId>&<app id>" is passed to
            // textEncode with the current millisecond time as a string, and the result is prefixed
            // with "x:". The app id comes from the stored activity, so init must have run.
            String xml_appid=MyCommon.getAppID(this.activity);
            String bncode = guestId+"&"+xml_appid;
            BnFmdsz bnFmdsz = new BnFmdsz();
            String bnEncodeStr = bnFmdsz.textEncode(this.activity, bncode, communicateCode);
            String sid = "x" + ":" + bnEncodeStr;
            // Written before the request because serviceTokenLogin reads the token back from the
            // login_token preference, not from a parameter.
            SpUtil.getInstance().saveSp(activity,"login_token","login_token",sid);
            serviceTokenLogin(activity,TimeUtil.unixTime(),"ftoken",callback);
        }
    }
    private List<ReviewInfo> reviewInfos = new ArrayList<>();
    /**
     * Turns a signed-in Firebase user into the SDK login result. firebaseUser must be non-null:
     * its getters run before the try block, so a null user throws to the caller rather than
     * producing a code-0 answer.
     */
    public void tokenLogin(Activity activity,String loginType,FirebaseUser firebaseUser,FlowLoginCallback callback){
        LogUtil.d(TAG+"tokenLogin flowFirebaseTrace start");
        try {
            // Creating or starting the performance trace may fail; that is only logged, and login
            // goes on without it.
            authTrace =  FirebasePerformance.getInstance().newTrace("flow_firebase_auth_trace");
            authTrace.start();
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.d(TAG+"tokenLogin flowFirebaseTrace err :"+e.getMessage());
        }

        LogUtil.d("[LoginManager]tokenLogin start");
        String name = firebaseUser.getDisplayName();
        String email = firebaseUser.getEmail();
        Uri photoUrl = firebaseUser.getPhotoUrl();
        LogUtil.d("[LoginManager]Firebase displayName:" + name);
        LogUtil.d("[LoginManager]Firebase email:" + email);
        LogUtil.d("[LoginManager]Firebase photoUrl:" + photoUrl);
        LogUtil.d("[LoginManager]Firebase uid:" + firebaseUser.getUid());
        LogUtil.d("[LoginManager]Firebase ProviderId:"+firebaseUser.getProviderId());
        // This local shadows the thirdUid field. The loop below sets both, and the local value
        // goes into the analytics events.
        String thirdUid = emptyString;
        List<? extends UserInfo> data = firebaseUser.getProviderData();
        // Every provider entry whose id is not "firebase" overwrites the third-party uid, so with
        // several linked providers the last one in the list wins. If there is none, the local
        // value stays empty.
        for (int i = 0; i < data.size(); i++) {
            UserInfo userInfo = data.get(i);
            String providerId = userInfo.getProviderId();
            LogUtil.d("[LoginManager]Provider DisplayName:" + userInfo.getDisplayName());
            LogUtil.d("[LoginManager]Provider Uid:" + userInfo.getUid());
            LogUtil.d("[LoginManager]Provider Email:" + userInfo.getEmail());
            LogUtil.d("[LoginManager]Provider PhotoUrl:"+userInfo.getPhotoUrl());
            LogUtil.d("[LoginManager]Provider EmailVerified:"+userInfo.isEmailVerified());
            LogUtil.d("[LoginManager]Provider ProviderId:"+userInfo.getProviderId());
            if (!providerId.equals("firebase")) {
                LogUtil.d("[LoginManager] third_id:" + userInfo.getUid());
                thirdUid = userInfo.getUid();
                setThirdUid(thirdUid);
            }
        }

        try {
            String uid = firebaseUser.getUid();
            // The server-facing uid is "f:" plus the URL-encoded Firebase uid, so "ab/c" becomes
            // "f:ab%2Fc". An id that already starts with "f:" is kept as it is, so the prefix is
            // never doubled.
            if(!uid.startsWith("f:")){
                uid = "f:"+ URLEncoder.encode(uid, "utf-8");
            }
            // The sid is "x:" plus textEncode of "<uid>&<app id>" with the current millisecond
            // time, the same shape firebaseAnonymouslyLogin stores for a returning guest.
            String communicateCode = "" + System.currentTimeMillis();
            String xml_appid=MyCommon.getAppID(this.activity);
            String bncode = uid+"&"+xml_appid;
            BnFmdsz bnFmdsz = new BnFmdsz();
            String bnEncodeStr = bnFmdsz.textEncode(this.activity, bncode, communicateCode);
            String sid = "x" + ":" + bnEncodeStr;
            // This object goes to the caller only when region mode is off. It carries ret, msg,
            // uid, displayName, photoUrl, regtime (when metadata exists) and sid.
            JSONObject json = new JSONObject();
            json.put("ret",1);
            json.put("msg","success");
            json.put("uid",uid);

            int noDisplayName = 0;
            // The login type name used as the tag in the Firebase display name, for example "4"
            // gives "guest", so the tag reads "FLOW!APP@#guest,".
            String gamePre=getLoginEventToLoginType(loginType);
            // Full Firebase display name: "FLOW!APP@#<type>[|country|region],<name>"
            String flowName;
            // With no Firebase display name, the tag alone, for example "FLOW!APP@#gp,", is
            // written back to Firebase and the result carries an empty displayName.
            if(TextUtils.isEmpty(name)){
                // noDisplayName=1 marks the case where Firebase had no display name. The sign-up
                // event then goes through AnalyticsUtils instead of FlowAnalytics.
                noDisplayName=1;
                flowName="FLOW!APP@#"+gamePre+",";
                updateFirebaseDisplayName(firebaseUser,flowName);
                json.put("displayName","");
                name="";
            }else {
                // An already-tagged name may carry "type|country|region" before the first comma.
                // "FLOW!APP@#gp|US|r1,Ann" gives "gp|US|r1", so the API region is set to "r1"
                // before any request, and the visible name becomes "Ann".
                if(name.contains("FLOW!APP@#")){
                    String[] firebaseDisplayAry = getDisplayFlowAppData(name).split("\\|");
                    if(firebaseDisplayAry.length>2){
                        String apiRegion = firebaseDisplayAry[2];
                        IntenetUtil.setApiRegion(apiRegion);
                    }
                    flowName = name;
                    // Only the second comma piece is kept: "FLOW!APP@#gp,Ann,Lee" gives "Ann", and
                    // "FLOW!APP@#gp," (trailing empty piece dropped) gives "".
                    if(name.split(",").length>=2) {
                        name=name.split(",")[1];
                    }else {
                        name="";
                    }
                }else {
                    // An untagged name is tagged and written back: "Ann" on a Facebook login ("3")
                    // becomes "FLOW!APP@#fb,Ann" in Firebase, while the result keeps "Ann".
                    flowName="FLOW!APP@#"+gamePre+","+name;
                    updateFirebaseDisplayName(firebaseUser,flowName);
                }
                json.put("displayName",name);
            }
            // A null photo, an empty one or the literal text "null" becomes an empty Uri, so the
            // later ""+photoUrl conversions in the analytics calls produce "" instead of "null".
            if(photoUrl==null){
                json.put("photoUrl",emptyString);
                photoUrl = Uri.parse("");
            }else {
                if(TextUtils.isEmpty(photoUrl.toString())||photoUrl.toString().equals("null")){
                    json.put("photoUrl",emptyString);
                    photoUrl = Uri.parse("");
                }else {
                    json.put("photoUrl",photoUrl.toString());
                }

            }

            // Stored through the activity field. The uid also becomes the Firebase Analytics user
            // id and the shared static uid that getUid returns.
            SpUtil.getInstance().saveSp(this.activity, "login_uid","login_uid", uid);
            SpUtil.getInstance().saveSp(this.activity, "login_token","login_token", sid);
            FlowFirebaseAnalytics.getInstance().setUserId(uid);
            LoginManager.getInstance().setUid(uid);
            FirebaseUserMetadata metadata = firebaseUser.getMetadata();
            if(metadata!=null){
                long regtime =	metadata.getCreationTimestamp();
                json.put("regtime", regtime);
                // The window is 1000*60*60*24 = 86,400,000 ms, which fits in an int. An account
                // created less than a day before this login sends a sign-up event in addition to
                // the login event.
                if((System.currentTimeMillis()-regtime)<(1000*60*60*24)){
                    // Registered less than 24 hours ago: report the sign-up event
                    LogUtil.d(TAG+"upload sign up start");
                    // The sign-up type is read from the tag: "FLOW!APP@#gp|US|r1,Ann" splits to
                    // "FLOW!APP@#gp|US|r1", then "gp|US|r1", then "gp". flowName always holds "@#"
                    // here, because it is either built with the tag or contains it.
                    String temp = flowName.split(",")[0].split("@#")[1];
                    String signUpType = temp;
                    if(temp.contains("|")) {
                        signUpType = temp.split("\\|")[0];
                    }
                    // Accounts that had no display name report sign-up through AnalyticsUtils;
                    // named accounts report through FlowAnalytics.
                    if(noDisplayName==1) {
                        AnalyticsUtils.getInstance().signUpEvent(signUpType,thirdUid,
                                ""+regtime,""+photoUrl,name,DeviceInfo.getDeviceLanguage());
                    }else {
                        FlowAnalytics.getInstance().signUp(signUpType,thirdUid,
                                ""+regtime,""+photoUrl,name,DeviceInfo.getDeviceLanguage());
                    }
                }
                // Sent on each login that has metadata, whatever the account age, with the visible
                // name, the photo text and the creation time as a string.
                AnalyticsUtils.getInstance().loginEvent(getLoginEventToLoginType(loginType),thirdUid,
                        name, photoUrl+"",DeviceInfo.getDeviceLanguage(),regtime+"");
            }
            // With a null callback, nothing is reported and neither the token fetch nor the
            // user-info request runs, although the uid and sid are already saved.
            if(callback!=null){
                try {
                    if(authTrace!=null){
                        authTrace.incrementMetric("flow_firebase_auth_success",1L);
                    }
                }catch (Throwable e1){
                    e1.printStackTrace();
                }
                json.put("sid",sid);
                // With region mode off, the caller gets this local result now. The getUserInfo
                // request below still runs for its side effects, but that method reports to the
                // callback only in region mode.
                if(!FlowHwSdkManager.getInstance().isUseRegion()){
                    callback.onLoginFinished(1,json);
                }
                // Copied into a final local because uid is reassigned above, and the anonymous
                // callback can capture only effectively final variables.
                String finalUid = uid;
                // Both outcomes continue to getUserInfo: a failed ID-token fetch sends an empty
                // token instead of stopping the login.
                getTokenId(firebaseUser, new FlowSdkCallback() {
                    @Override
                    public void onFinished(int ret, JSONObject result) {
                        // Taken just before the request and passed along; getUserInfo later
                        // requires the decoded response to echo this exact value.
                        long requestTime = TimeUtil.unixTime();
                        if(ret==1){
                            String token = result.optString("token");
                            // get UserInfo
                            getUserInfo(activity,requestTime,loginType, FlowFirebaseAnalytics.getInstance().getProjectId(),token, finalUid,callback);
                        }else {
                            getUserInfo(activity,requestTime,loginType, FlowFirebaseAnalytics.getInstance().getProjectId(),emptyString, finalUid,callback);
                        }
                    }
                });
            }
        }catch (Throwable e){
            // Any exception in the block above, from URL encoding, JSON or preferences, counts as
            // a failed auth on the trace and answers code 0 with the exception message.
            e.printStackTrace();
            try {
                if(authTrace!=null){
                    authTrace.incrementMetric("flow_firebase_auth_fail",1L);
                }
            }catch (Throwable e1){
                e1.printStackTrace();
            }
            callback.onLoginFinished(0,MyCommon.failCallback(e.getMessage()));
        }
        // Runs on both the success and failure paths, so the trace ends before the token fetch and
        // user-info request complete.
        try {
            if(authTrace!=null){
                authTrace.stop();
            }
        }catch (Throwable e){
        }
    }
    /**
     * Fetches the server-side user info after login and reports the result to a login callback.
     */
    public void getUserInfo(Activity activity,long requestTime,String loginType,String projectId,String token,String uid,FlowLoginCallback callback){
        // Sends the ID token, the login type name and the Firebase project id. Every answer to the
        // callback from this method, success or failure, is guarded by isUseRegion(), so with
        // region mode off it only applies side effects.
        SdkApi.getInstance().getUserInfo(activity,token, getLoginEventToLoginType(loginType), projectId, requestTime, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int id, Call call, Response response, Object o) {
                String data = String.valueOf(o);
                // String.valueOf(null) yields "null", not "", so a null body skips this check and
                // fails in the JSON parse below, which lands in the catch.
                if(TextUtils.isEmpty(data)){
                    LogUtil.e("getUserInfo",new Throwable("data is Empty"));
                    if(FlowHwSdkManager.getInstance().isUseRegion()){
                        callback.onLoginFinished(0,MyCommon.failCallback("login fail"));
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject result = new JSONObject();
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");
                    if(ret==0){
                        if(FlowHwSdkManager.getInstance().isUseRegion()){
                            callback.onLoginFinished(0,MyCommon.failCallback(msg));
                        }
                        return;
                    }
                    JSONObject content = json.optJSONObject("content");
                    if(content==null){
                        if(FlowHwSdkManager.getInstance().isUseRegion()){
                            callback.onLoginFinished(0,MyCommon.failCallback(msg));
                        }
                        return;
                    }
                    // The server token replaces the sid tokenLogin stored, so the next
                    // serviceTokenLogin sends this value.
                    String p_token = content.optString("token");
                    String avatar_url = content.optString("avatar_url");
                    String reg_time = content.optString("reg_time");
                    result.put("regtime",reg_time);
                    SpUtil.getInstance().saveSp(LoginManager.this.activity, "login_token","login_token", p_token);
                    // country
                    String country = content.optString("country");
                    String api_region = content.optString("api_region");
                    String display_name = content.optString("display_name");

                    // Region and country are applied before the data check below, so they persist
                    // even when that check later closes the app.
                    IntenetUtil.setApiRegion(api_region);
                    setCountry(country);

                    String invite_info = content.optString("invite_info");
                    if(!TextUtils.isEmpty(invite_info)){
                        // invite_info is "<description>_^<url>", split into at most two parts. The
                        // url gets "c=" plus the URL-encoded "<api region>.<encoded uid>", joined
                        // with "?" when it has no query and with "&" when it has one, so "u"
                        // becomes "u?c=…" and "u?a=1" becomes "u?a=1&c=…".
                        String[] invite_infoAry = invite_info.split("_\\^",2);
                        if(invite_infoAry.length==2){
                            String invite_url = invite_infoAry[1];
                            LogUtil.d("[LoginManager]Invite_desc:"+invite_infoAry[0]);
                            LogUtil.d("[LoginManager]Invite_url:"+invite_url);
                            FlowInviteUtils.setInvite_desc(invite_infoAry[0]);
                            if(!invite_url.contains("?")){
                                invite_url=invite_url+"?";
                            }else {
                                invite_url=invite_url+"&";
                            }
                            invite_url=invite_url+"c="+ URLEncoder.encode(api_region+"."+FmdszUtils.getFmdszUtils().encode(uid));
                            FlowInviteUtils.setInvite_url(invite_url);
                        }
                    }

                    // The server name has the form "<tag>,<name>", split at the first comma only.
                    // When the tag holds just the type, the Firebase name is rewritten with
                    // country and region: with country "US" and region "r1", "FLOW!APP@#gp,Ann"
                    // becomes "FLOW!APP@#gp|US|r1,Ann". A tag that already has "|" parts is left
                    // as it is. A name without a comma is used unchanged.
                    if(!TextUtils.isEmpty(display_name)){
                        String[] nameParts = display_name.split(",",2);
                        if(nameParts.length==2){
                            display_name = nameParts[1];
                            result.put("displayName",nameParts[1]);
                            String fireBaseName = nameParts[0];
                            String[] flowAppNameAry = fireBaseName.split("@#",2);
                            if(flowAppNameAry.length==2){
                                String gameType = flowAppNameAry[1];
                                String[] gameTypeAry = gameType.split("\\|");
                                if(gameTypeAry.length==1){
                                    fireBaseName="FLOW!APP@#"+gameTypeAry[0]+"|"+country+"|"+api_region+","+nameParts[1];
                                    FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
                                    updateFirebaseDisplayName(firebaseUser,fireBaseName);
                                }
                            }
                        }
                    }

                    // A non-empty notice opens FlowNoticeFragment. is_force_notice falls back to 0
                    // when the field is missing, because optInt supplies that default.
                    String notice = content.optString("notice");
                    int is_force_notice = content.optInt("is_force_notice");
                    if(!TextUtils.isEmpty(notice)){
                        showNoticeFragment(activity,notice,is_force_notice);
                    }
                    // These fields feed getUserInfo() and the leaderboard update, and they are set
                    // before the data check.
                    displayName=display_name;
                    photoUrl =avatar_url;
                    // decode
                    String decodeData = FmdszUtils.getFmdszUtils().decode(content.optString("data"));
                    String[] decodeData_ary = decodeData.split("_\\^");
                    String timeAndStatus = decodeData_ary[1];
                    String[] content_ary = timeAndStatus.split(",");
                    try {
                        // The leaderboard URL is scheme + current API region + host. For Facebook
                        // logins ("3") the friend list is sent along once it arrives. Other logins
                        // send no list. This runs before the data check, so the profile is posted
                        // even when the check then closes the app.
                        String leaderboardUrl = SdkUrlApi.scheme+FlowHwSdkManager.getInstance().getFlowAppApiRegion()+ SdkUrlApi.apiHost+"/proxygo/sdk/leaderboard/user";
                        if(loginType.equals("3")){
                            AccessToken accessToken = FlowFacebookModel.getInstance().getAccessToken();
                            FlowFacebookModel.getInstance().getFbFriendList(accessToken, new FlowSdkCallback() {
                                @Override
                                public void onFinished(int ret, JSONObject json) {
                                    if(ret==1){
                                        // update userInfo
                                        JSONArray list = json.optJSONArray("list");
                                        updateUserInfo(displayName,photoUrl,list,leaderboardUrl,projectId, FlowLeaderboardScore.getInstance().getScore());
                                    }
                                }
                            });
                        }else {
                            // update UserInfo
                            updateUserInfo(displayName,photoUrl,null,leaderboardUrl,projectId, FlowLeaderboardScore.getInstance().getScore());
                        }
                    }catch (Throwable throwable){
                        throwable.printStackTrace();
                    }

                    // decodeData and requestTime
                    if(!content_ary[0].equals(""+requestTime)||!content_ary[1].equals("1")){
                        // Ban users
                        showExitFragment(activity);
                        return;
                    }

                    // The result holds the server token as sid, the region, the country and the
                    // visible name and photo from the server.
                    result.put("ret",ret);
                    result.put("msg",msg);
                    result.put("uid",uid);
                    result.put("sid",p_token);
                    result.put("api_region",api_region);
                    result.put("country",country);
                    result.put("displayName",display_name);
                    result.put("photoUrl",avatar_url);
                    // A creation time from the current Firebase user's metadata overrides the
                    // server's reg_time. The server value is kept only when there is no user or no
                    // metadata.
                    FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
                    if(firebaseUser!=null){
                        FirebaseUserMetadata metadata = firebaseUser.getMetadata();
                        if(metadata!=null){
                            reg_time=""+ metadata.getCreationTimestamp();
                        }
                    }
                    result.put("regtime",reg_time);
                    if(FlowHwSdkManager.getInstance().isUseRegion()){
                        callback.onLoginFinished(1,result);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    if(FlowHwSdkManager.getInstance().isUseRegion()){
                        callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
                    }
                    LogUtil.e("getUserInfo",e);
                }
            }

            @Override
            public void onFailure(int id, Call call, String e) {
                LogUtil.e("getUserInfo",new Throwable(e));
                if(FlowHwSdkManager.getInstance().isUseRegion()){
                    callback.onLoginFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
                }
            }
        });
    }

    /**
     * Fetches the server-side user info and reports failures to an SDK callback.
     */
    public void getUserInfo(Activity activity,long requestTime,String loginType,String projectId,String token,String uid,FlowSdkCallback callback){
        // Same request and side effects as the login variant, with three differences: the cached
        // name and photo fields are not set, the Firebase display name is not rewritten, and the
        // leaderboard is updated only for Facebook logins, using the existing cached fields. The
        // callback is used only for failures in region mode; success never produces an answer.
        SdkApi.getInstance().getUserInfo(activity,token, getLoginEventToLoginType(loginType), projectId, requestTime, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int id, Call call, Response response, Object o) {
                String data = String.valueOf(o);
                if(TextUtils.isEmpty(data)){
                    LogUtil.e("getUserInfo",new Throwable("data is Empty"));
                    if(FlowHwSdkManager.getInstance().isUseRegion()){
                        callback.onFinished(0,MyCommon.failCallback("login fail"));
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject result = new JSONObject();
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");
                    if(ret==0){
                        if(FlowHwSdkManager.getInstance().isUseRegion()){
                            callback.onFinished(0,MyCommon.failCallback(msg));
                        }
                        return;
                    }
                    JSONObject content = json.optJSONObject("content");
                    if(content==null){
                        if(FlowHwSdkManager.getInstance().isUseRegion()){
                            callback.onFinished(0,MyCommon.failCallback(msg));
                        }
                        return;
                    }
                    String p_token = content.optString("token");
                    content.optString("avatar_url");
                    String reg_time = content.optString("reg_time");
                    result.put("regtime",reg_time);
                    // The stored login token is replaced here exactly as in the login variant.
                    SpUtil.getInstance().saveSp(LoginManager.this.activity, "login_token","login_token", p_token);
                    // country
                    String country = content.optString("country");
                    String api_region = content.optString("api_region");
                    String display_name = content.optString("display_name");

                    // Region and country are applied before the data check, as in the login
                    // variant.
                    IntenetUtil.setApiRegion(api_region);
                    setCountry(country);

                    String invite_info = content.optString("invite_info");
                    if(!TextUtils.isEmpty(invite_info)){
                        // Builds the invite link with the same "<description>_^<url>" format and
                        // "c=" parameter as the login variant.
                        String[] invite_infoAry = invite_info.split("_\\^",2);
                        if(invite_infoAry.length==2){
                            String invite_url = invite_infoAry[1];
                            LogUtil.d("[LoginManager]Invite_desc:"+invite_infoAry[0]);
                            LogUtil.d("[LoginManager]Invite_url:"+invite_url);
                            FlowInviteUtils.setInvite_desc(invite_infoAry[0]);
                            if(!invite_url.contains("?")){
                                invite_url=invite_url+"?";
                            }else {
                                invite_url=invite_url+"&";
                            }
                            invite_url=invite_url+"c="+ URLEncoder.encode(api_region+"."+FmdszUtils.getFmdszUtils().encode(uid));
                            FlowInviteUtils.setInvite_url(invite_url);
                        }
                    }

                    if(!TextUtils.isEmpty(display_name)){
                        String[] nameParts = display_name.split(",",2);
                        if(nameParts.length==2){
                            result.put("displayName",nameParts[1]);
                        }
                    }

                    String notice = content.optString("notice");
                    int is_force_notice = content.optInt("is_force_notice");
                    // A non-empty notice is shown the same way as in the login variant.
                    if(!TextUtils.isEmpty(notice)){
                        showNoticeFragment(activity,notice,is_force_notice);
                    }
                    // update UserInfo
                    try {
                        String leaderboardUrl = SdkUrlApi.scheme+FlowHwSdkManager.getInstance().getFlowAppApiRegion()+ SdkUrlApi.apiHost+"/proxygo/sdk/leaderboard/user";
                        // Only Facebook logins update the leaderboard here; other types send
                        // nothing from this variant.
                        if(loginType.equals("3")){
                            AccessToken accessToken = FlowFacebookModel.getInstance().getAccessToken();
                            FlowFacebookModel.getInstance().getFbFriendList(accessToken, new FlowSdkCallback() {
                                @Override
                                public void onFinished(int ret, JSONObject json) {
                                    if(ret==1){
                                        // update userInfo
                                        JSONArray list = json.optJSONArray("list");
                                        updateUserInfo(displayName,photoUrl,list,leaderboardUrl,projectId, FlowLeaderboardScore.getInstance().getScore());
                                    }
                                }
                            });
                        }
                    }catch (Throwable throwable){
                        throwable.printStackTrace();
                    }
                    // decode
                    String decodeData = FmdszUtils.getFmdszUtils().decode(content.optString("data"));
                    String[] decodeData_ary = decodeData.split("_\\^");
                    String timeAndStatus = decodeData_ary[1];
                    String[] content_ary = timeAndStatus.split(",");

                    // decodeData and requestTime
                    if(!content_ary[0].equals(""+requestTime)||!content_ary[1].equals("1")){
                        // Ban users
                        showExitFragment(activity);
                        return;
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    if(FlowHwSdkManager.getInstance().isUseRegion()){
                        callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
                    }
                    LogUtil.e("getUserInfo",e);
                }
            }

            @Override
            public void onFailure(int id, Call call, String e) {
                LogUtil.e("getUserInfo",new Throwable(e));
                if(FlowHwSdkManager.getInstance().isUseRegion()){
                    callback.onFinished(0,MyCommon.failCallback(UIManager.getText("flow_os_sign_in_fail")));
                }
            }
        });
    }


    /**
     * Returns the text before the first comma with every "FLOW!APP@#" removed:
     * "FLOW!APP@#gp|US|r1,Ann" gives "gp|US|r1". A name without a comma is used whole.
     */
    public String getDisplayFlowAppData(String displayName){
        String[] nameAry = displayName.split(",");
        return nameAry[0].replace("FLOW!APP@#","");
    }

    /**
     * Updates the Firebase display name asynchronously, with up to three attempts. Failures raise
     * profileRetryCount and the method calls itself until the count passes 2, then the count
     * resets and the error is logged. firebaseUser must be non-null, because updateProfile is
     * called on it outside any try.
     */
    public void updateFirebaseDisplayName(FirebaseUser firebaseUser, String name) {
        firebaseUser.updateProfile(new UserProfileChangeRequest.Builder()
                        .setDisplayName(name)
                        .build())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            LogUtil.d("[LoginManager]User profile updated displayName Success");
                            // The count also resets on success, so a later update starts with its
                            // full set of retries.
                            profileRetryCount = 0;
                        }else {
                            LogUtil.d("[LoginManager]User profile updated displayName Fail");
                            Exception err =  task.getException();
                            profileRetryCount++;
                            if(profileRetryCount<=2){
                                updateFirebaseDisplayName(firebaseUser, name);
                            }else {
                                profileRetryCount = 0;
                                if(err!=null){
                                    LogUtil.e("[LoginManager] User profile updated displayName Fail",err);
                                }else {
                                    LogUtil.e("[LoginManager] User profile updated displayName Fail",new Throwable("task is Successful is false"));
                                }
                            }
                        }
                    }
                });
    }
    /**
     * Retry count for both profile update methods. The count is shared, so retries from
     * overlapping updates add to the same number.
     */
    int profileRetryCount=0;
    /**
     * Like updateFirebaseDisplayName, but also sets the photo URI and wraps the call in try. A
     * null url makes Uri.parse throw inside the try, which is only logged; an empty url gives an
     * empty Uri.
     */
    public void updateFirebaseDisplayNameAndPhotoUrl(FirebaseUser firebaseUser, String name, String url){
        try {
            firebaseUser.updateProfile(new UserProfileChangeRequest.Builder()
                            .setDisplayName(name)
                            .setPhotoUri(Uri.parse(url))
                            .build())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                LogUtil.d("[LoginManager]User profile updated displayName Success");
                                profileRetryCount = 0;
                            }else {
                                LogUtil.d("[LoginManager]User profile updated displayName Fail");
                                Exception err =  task.getException();
                                profileRetryCount++;
                                if(profileRetryCount<=2){
                                    updateFirebaseDisplayNameAndPhotoUrl(firebaseUser,name,url);
                                }else {
                                    profileRetryCount = 0;
                                    if(err!=null){
                                        LogUtil.e("[LoginManager] User profile updated updateFirebaseDisplayNameAndPhotoUrl Fail",err);
                                    }else {
                                        LogUtil.e("[LoginManager] User profile updated updateFirebaseDisplayNameAndPhotoUrl Fail",new Throwable("task is Successful is false"));
                                    }
                                }
                            }
                        }
                    });
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.e("[LoginManager]updateFirebaseDisplayNameAndPhotoUrl err",e);
        }
    }
    /**
     * Reading the type needs a Firebase name with a comma. Without one, as with a null user, only
     * the guest step is skipped, not the sign-out.
     */
    public void logout(Activity activity,FlowSdkCallback callback){
        try {
            FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
            // A null user or a null display name throws here, and the catch skips straight to the
            // sign-out below.
            String displayName = firebaseUser.getDisplayName();
            String[] displayNameAry = displayName.split(",",2);
            if(displayNameAry.length<2){
                LogUtil.d("[LoginManager]logout displayNameAry length:"+displayNameAry.length+",displayName:"+displayName);
                LogUtil.e("logoutErr",new Throwable("[LoginManager]logout displayNameAry length:"+displayNameAry.length+",displayName:"+displayName));
                throw new Exception("[LoginManager]logout displayName has no type");
            }
            // The type is the first "|" piece of the tag: "FLOW!APP@#guest|US|r1,Ann" gives
            // "guest".
            String type = displayNameAry[0].split("\\|")[0].replace("FLOW!APP@#","");

            // For a guest, the current login_uid is saved as first_guest_uid, so the next
            // firebaseAnonymouslyLogin rebuilds a token for that same account instead of creating
            // a new anonymous user. The static uid is updated to the same value.
            if(type.equals("guest")){
                // guest log out
                uid = SpUtil.getInstance().getSpData(activity,"login_uid","login_uid");
                SpUtil.getInstance().saveSp(activity, "first_guest_uid","first_guest_uid", uid);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        // Signs out of Google, Facebook and Firebase and blanks the stored uid and token. The
        // callback gets code 1 only if every step succeeds; if one throws, the error is printed
        // and no answer is sent.
        try {
            GoogleLoginModel.getInstance().logout();
            FlowFacebookModel.getInstance().logout();
            FlowFirebaseAuth.getInstance().logOut();
            SpUtil.getInstance().saveSp(activity, "login_uid","login_uid", emptyString);
            SpUtil.getInstance().saveSp(activity, "login_token","login_token", emptyString);
            JSONObject json = new JSONObject();
            json.put("ret",1);
            json.put("msg","success");
            callback.onFinished(1,json);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /***
     * Forwards activity results to the Facebook and Google login models
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // The Facebook model gets each result, through its share handler when a share is in
        // progress and through its login handler otherwise. The Google model then receives the
        // same result. Exceptions are only printed.
        try {
            if(FlowFacebookModel.getInstance()!=null) {
                if (!FlowFacebookModel.getInstance().isShare()) {
                    FlowFacebookModel.getInstance().onActivityResult(requestCode, resultCode, intent);
                } else {
                    FlowFacebookModel.getInstance().onShareActivityResult(requestCode, resultCode, intent);
                }
            }
            if(GoogleLoginModel.getInstance()!=null) {
                GoogleLoginModel.getInstance().onActivityResult(requestCode, resultCode, intent);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * Maps login codes to the names used in Firebase display tags, analytics and server requests.
     * "4" and "5" both become "guest", and an unknown code gives "". A null code throws, as with
     * any String switch.
     */
    public String getLoginEventToLoginType(String loginType){
        switch (loginType){
            case "4":
            case "5":
                return "guest";
            case "6":
                return "firebase";
            case "2":
                return "gp";
            case "3":
                return "fb";
            case "7":
                return "ftoken";
        }
        return "";
    }

    /**
     * getIdToken(true) forces a refresh. A failure retries while tokenRetryCount is below 2, three
     * attempts in all. The shared counter is reset on success and after the last retry.
     */
    public void getTokenId(FirebaseUser user, FlowSdkCallback callback){
        // A null user answers code 0 at once, without a Firebase call.
        if(user==null){
            callback.onFinished(0,MyCommon.failCallback("user为空"));
            return;
        }
        LogUtil.d("[LoginManager]getTokenId start");
        user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()){
                            tokenRetryCount=0;
                            LogUtil.d("[LoginManager]getTokenId success");
                            // The token goes under "token", the key tokenLogin reads before
                            // calling getUserInfo.
                            String idToken = task.getResult().getToken();
                            JSONObject json = new JSONObject();
                            try {
                                json.put("token",idToken);
                                callback.onFinished(1,json);
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                        }else{
                            if(tokenRetryCount<2){
                                LogUtil.d("[LoginManager]getTokenId 重试,重试次数:"+tokenRetryCount);
                                tokenRetryCount++;
                                getTokenId(user,callback);
                                return;
                            }
                            tokenRetryCount=0;
                            Exception e = task.getException();
                            if(e!=null){
                                LogUtil.e(TAG+"_getFirebaseToken",e);
                                callback.onFinished(0,MyCommon.failCallback(e.toString()));
                            }else {
                                LogUtil.e(TAG+"_getFirebaseToken",new Throwable("exception is null"));
                                callback.onFinished(0,MyCommon.failCallback("getTokenId isSuccessful is false"));
                            }
                        }
                    }
                });
    }
    private int tokenRetryCount=0;


    /**
     * 获取登录参数
     */
    public String getLoginParam(){
        // Reads the options after "^" in APP_PARAM_1 from the application context, so it works
        // before init. "a^ gp,fb " gives "gp,fb", while "^", "a^" and a value without "^" give "".
        // sdkLogin reads the same segment without trimming.
        String APP_PARAM_1 = MyCommon.getChannelXml(FlowOverseasApplication.getApp(), "APP_PARAM_1");
        if(!TextUtils.isEmpty(APP_PARAM_1)&&!APP_PARAM_1.equals("^")&&APP_PARAM_1.indexOf("^")!=-1){
            String[] otherParamAry = APP_PARAM_1.split("\\^");
            if(otherParamAry.length>1){
                return otherParamAry[1].trim();
            }
        }
        return "";
    }

    /**
     * Logs in with the stored login token through the server, then signs in to Firebase with the returned custom token
     * @param activity
     * @param requestTime
     * @param callback
     */
    public void serviceTokenLogin(Activity activity,long requestTime,String loginType,FlowLoginCallback callback){
        // Result codes: 2 when there is no stored token, the body is empty, ret is 0 or content is
        // missing; 0 on a parse exception or a network failure. If ret is neither 0 nor 1, no
        // branch runs and the callback is not answered.
        String token = SpUtil.getInstance().getSpData(activity, "login_token", "login_token");
        if(TextUtils.isEmpty(token)){
            LogUtil.e("serviceTokenLogin",new Throwable("无 token 调用token登录,直接返回失败"));
            callback.onLoginFinished(2,MyCommon.failCallback("login Fail"));
            return;
        }
        SdkApi.getInstance().tokenLogin(activity,token, loginType, requestTime, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int id, Call call, Response response, Object o) {
                String data = String.valueOf(o);
                if(TextUtils.isEmpty(data)){
                    LogUtil.e(TAG+"serviceTokenLogin",new Throwable("data is null"));
                    callback.onLoginFinished(2,MyCommon.failCallback("loginFail"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");
                    if(ret==0){
                        callback.onLoginFinished(2,MyCommon.failCallback(msg));
                        return;
                    }else if(ret==1){
                        JSONObject content = json.optJSONObject("content");
                        if(content==null){
                            LogUtil.e(TAG+"serviceTokenLogin",new Throwable("content is null data:"+data));
                            callback.onLoginFinished(2,MyCommon.failCallback("loginFail"));
                            return;
                        }
                        // A missing firebase_custom_token is passed on as "", and
                        // firebaseCustomLogin's failure path then answers the caller.
                        String customToken = content.optString("firebase_custom_token","");
                        firebaseCustomLogin(activity,customToken,callback);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    callback.onLoginFinished(0,MyCommon.failCallback("loginFail"));
                    LogUtil.e(TAG+"serviceTokenLogin",e);
                }
            }

            @Override
            public void onFailure(int id, Call call, String e) {
                callback.onLoginFinished(0,MyCommon.failCallback(e));
                LogUtil.e(TAG+"serviceTokenLogin",new Throwable(e));
            }
        });
    }


    /**
     * Shows the login-exception support dialog; the Activity finishes and the process is killed
     * 5 s after this call, whatever happens to the error report below. A new Handler() binds to
     * the calling thread's Looper.
     */
    public void showExitFragment(Activity activity){
        // With a null Activity nothing happens: no dialog, no kill timer and no error report.
        if(activity==null){
            return;
        }
        try {
            LoginExceptionSupportFragment custom = new LoginExceptionSupportFragment();
            custom.disableBackPress(false);
            custom.showAllowingStateLoss(activity.getFragmentManager(), "");
        }catch (Throwable e){
            e.printStackTrace();
        }

        // Scheduled even if showing the dialog failed, so the shutdown does not depend on the UI.
        // The pid check skips the kill only for a pid of 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
                int myPid = android.os.Process.myPid();
                if(myPid!=0){
                    android.os.Process.killProcess(myPid);
                }
            }
        },5000L);

        try {
            JSONObject err = new JSONObject();
            // The report holds the package name and the signing certificate's MD5 text, and is
            // sent both as a FlowAnalytics error event and as a Firebase custom "error" event.
            String msg = "异常 p:" + MyCommon.getPackageName(FlowOverseasApplication.getApp())+",s:"+ DeviceInfoModel.getInstance().getSignMd5Str(FlowOverseasApplication.getApp());
            err.put("name","uploadErrParam2");
            err.put("msg",msg);
            FlowAnalytics.getInstance().errEvent("uploadErrParam2",msg);
            FlowFirebaseAnalytics.getInstance().uploadCustomEvent("error",err.toString());
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
    /**
     * Passes the notice text and the force flag to FlowNoticeFragment under the keys "content" and
     * "is_force_notice". A null Activity or a show failure means no notice appears.
     */
    public void showNoticeFragment(Activity activity,String notice,int is_force_notice){
        if(activity==null){
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("content",notice);
            bundle.putInt("is_force_notice",is_force_notice);
            FlowNoticeFragment custom = new FlowNoticeFragment();
            custom.disableBackPress(false);
            custom.setBundleInfo(bundle);
            custom.showAllowingStateLoss(activity.getFragmentManager(), "");
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Stored in the application-context preferences, so getCountry and getUserInfo() can read it
     * without an Activity.
     */
    public void setCountry(String country){
        try {
            SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(), "country","country", country);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * Returns whatever the preference holds. "" is returned here only when reading throws.
     */
    public String getCountry(){
        try {
            return SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "country","country");
        }catch (Throwable e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Opens QuitFragment in its "quiteView" mode and passes its result code and JSON to the caller
     * unchanged. If showing fails, the callback is never called.
     */
    public void showExitView(Activity activity, FlowSdkCallback callback){
        try {
            QuitFragment quitFragment = new QuitFragment();
            quitFragment.setViewType("quiteView");
            quitFragment.disableBackPress(false);
            quitFragment.setCallBack(new FlowSdkCallback() {
                @Override
                public void onFinished(int ret, JSONObject json) {
                    callback.onFinished(ret,json);
                }
            });
            quitFragment.showAllowingStateLoss(activity.getFragmentManager(), "");
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /***
     * Google Pop-up Rating Box
     * @param activity
     */
    public void showGoogleReview(Activity activity,FlowSdkCallback callback){
        // Both steps use Play Core tasks. If either fails, the callback gets code 0 with "fail".
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // The first task requests review info and the second launches the review flow with it; the
        // callback is answered only when the launch task completes.
        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    LogUtil.d("[LoginManager]ReviewInfo content:"+reviewInfo.describeContents());
                    com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.play.core.tasks.Task<Void> task) {
                            try {
                                JSONObject obj = new JSONObject();
                                // Code 1 reports only that the launch task succeeded. If building
                                // the JSON throws, the error is swallowed and the callback gets no
                                // answer.
                                if(task.isSuccessful()){
                                    LogUtil.d("[LoginManager]launchReviewSuccess");
                                    obj.put("ret",1);
                                    obj.put("msg","success");
                                    callback.onFinished(1,obj);
                                }else {
                                    LogUtil.e("[LoginManager]launchReviewFlowException",task.getException());
                                    obj.put("ret",0);
                                    obj.put("msg","fail");
                                    callback.onFinished(0,obj);
                                }
                            }catch (Throwable e){

                            }

                        }
                    });
                } else {
                    LogUtil.e("[LoginManager]showGoogleRequestReviewException",task.getException());
                    callback.onFinished(0,MyCommon.failCallback("fail"));
                }
            }
        });
    }

    /**
     * getUserInfo
     */
    public  String getUserInfo(){
        // Returns the cached displayName and photoUrl fields plus the stored country as a JSON
        // string. The fields are "" until the login variant of getUserInfo or the setters fill
        // them; "" is returned only if building the JSON fails.
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("displayName",displayName);
            jsonData.put("photoUrl",photoUrl);
            String country = getCountry();
            jsonData.put("country",country);
            return jsonData.toString();
        }catch (Throwable e){
        }
        return emptyString;
    }
    /**
     * update UserInfo
     */
    public void updateUserInfo(String data, String url){
        // data must be a JSON object with displayName and photoUrl. Empty or unparsable data is
        // logged, and nothing is sent.
        try {
            if(TextUtils.isEmpty(data)){
                throw new Exception("updateUserInfo 传进来的data 为空");
            }
            JSONObject jsonData = new JSONObject(data);
            String displayName = jsonData.optString("displayName");
            String photoUrl = jsonData.optString("photoUrl");
            // 更新FirebaseDisplayName
            FirebaseUser firebaseUser = FlowFirebaseAuth.getInstance().getFirebaseUser();
            if(firebaseUser!=null){
                String firebaseDisplayName = firebaseUser.getDisplayName();
                if(firebaseDisplayName!=null&&!TextUtils.isEmpty(firebaseDisplayName)){
                    // Only a tagged Firebase name is updated: the tag is kept and the part after
                    // the first comma is replaced, so "FLOW!APP@#gp|US|r1,Ann" with "Bo" becomes
                    // "FLOW!APP@#gp|US|r1,Bo", and the photo is set as well. An untagged name or a
                    // missing user leaves Firebase unchanged.
                    if(firebaseDisplayName.startsWith("FLOW!APP@#")){
                        String[] firebaseDisplayNameAry = firebaseDisplayName.split(",",2);
                        firebaseDisplayName = firebaseDisplayNameAry[0]+","+displayName;
                        updateFirebaseDisplayNameAndPhotoUrl(firebaseUser,firebaseDisplayName,photoUrl);
                    }
                }
            }

            // The server update is sent whether or not Firebase was changed. The cached fields
            // read by getUserInfo() stay as they were, because the local names shadow them.
            updateUserInfo(displayName,photoUrl,null,url, FlowFirebaseAnalytics.getInstance().getProjectId(), FlowLeaderboardScore.getInstance().getScore());
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.e("[LoginManager]updateUserInfo err",e);
        }
    }
    /**
     * update UserInfo
     */
    public void updateUserInfo(String displayName,String photoUrl,JSONArray thirdUidList,String url,String projectId,long score){
        // Posts the profile, the optional third-party uid list, the project id and the leaderboard
        // score. An empty body, ret 0 or any ret other than 1 is only logged.
        SdkApi.getInstance().updateUserInfo(displayName,photoUrl,thirdUidList,url,projectId,score,new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int id, Call call, Response response, Object o) {
                LogUtil.d("[LoginManager]updateUserInfo Success");
                try {
                    if(o==null){
                        throw new Exception("[LoginManager]updateUserInfo 请求成功 返回data 为null");
                    }
                    JSONObject responseJson = new JSONObject(String.valueOf(o));
                    int ret = responseJson.optInt("ret");
                    String msg = responseJson.optString("msg");
                    if(ret==0){
                        throw new Exception("[LoginManager]updateUserInfo请求成功,ret=0,msg:"+msg);
                    }else if(ret==1){
                        JSONObject content = responseJson.optJSONObject("content");
                        if(content==null){
                            return;
                        }
                        // A non-empty redirect_api_region resends the same data to scheme + region
                        // + "-" + host + the leaderboard path. Each redirected response can itself
                        // ask for another redirect.
                        String redirectApiRegion = content.optString("redirect_api_region");
                        if(!TextUtils.isEmpty(redirectApiRegion)){
                            String redirectUrl = SdkUrlApi.scheme+redirectApiRegion+"-"+SdkUrlApi.apiHost+"/proxygo/sdk/leaderboard/user";
                            LoginManager.this.updateUserInfo(displayName,photoUrl,thirdUidList,redirectUrl,projectId,score);
                        }
                    }else {
                        throw new Exception("[LoginManager]updateUserInfo请求成功,ret非0与1,msg:"+msg);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    LogUtil.e("[LoginManager]updateUserInfo 请求成功处理 err",e);
                }
            }

            @Override
            public void onFailure(int id, Call call, String e) {
                // Request failures are only logged; nothing is reported to any caller.
                LogUtil.e("[LoginManager]updateUserInfo err",new Throwable(e));
            }
        });
    }
}
