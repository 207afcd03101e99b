/*
 * Wraps the Facebook Android SDK for login, account linking, friend-list fetching and Messenger,
 * game-request and image sharing, and turns a Firebase user signed in through Facebook into this
 * SDK's login result. init registers one login callback on the Facebook LoginManager. fbLogin and
 * fbLink both start the same Facebook login, and the linkMode flag set by fbLink decides where the
 * result goes: to fbLoginCallback with the raw access token, or on through firebaseAuthWithFb and
 * the private facebookLogin to loginCallback. The host activity must pass its activity results to
 * onActivityResult for login and to onShareActivityResult for sharing, because each
 * CallbackManager only sees results handed to it. All state sits in one shared instance, so
 * callbacks, traces, the friend list and the activity carry over between calls.
 */
package com.valrorel.sdk.overseassdk.login.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bn.bnnative.BnFmdsz;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowFirebaseAuthCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkFbLoginCallback;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field belongs to the single instance from getInstance, so starting a second login before
 * the first one finishes replaces the first one's callbacks and traces.
 */
public class FlowFacebookModel {
    private static  final  String TAG="[FlowFacebookModel]";
    /**
     * Created when the class loads and never replaced, so every caller shares the same fields.
     */
    private static   FlowFacebookModel instance = new FlowFacebookModel();
    //android客户端的回调执行类
    private CallbackManager callbackManager;
    //分享用的回调
    private CallbackManager shareCallbackManager;
    /**
     * Set by init and fbLink. The Firebase step and the private facebookLogin read it, so fbLogin
     * relies on a value stored earlier by one of those two.
     */
    private Activity activity;
    /**
     * Receives the result of the fbLogin path. It is not cleared after a login finishes, so later
     * Firebase results still reach the last callback given.
     */
    private FlowLoginCallback  loginCallback =null;

    /**
     * Used only while linkMode is true, and set by fbLink.
     */
    private FlowSdkFbLoginCallback fbLoginCallback=null;
    /**
     * Set to true by fbLink. Each of the three login callbacks resets it to false before handing
     * the result to fbLoginCallback, so only one login result is routed to the link path.
     */
    private boolean linkMode=false;
    /**
     * The three share methods set this to true, and fbLogin and fbLink set it to false. isShare
     * exposes it to callers.
     */
    private boolean sharing=false; //是否正在分享
    /**
     * Stays null until a friends request returns at least one row. After that it holds the user's
     * own id first, followed by the friend ids.
     */
    private JSONArray friendList=null;
    /**
     * A new trace is created and started by each fbLogin call. The non-link login callbacks stop
     * it.
     */
    private Trace loginTrace ;
    /**
     * Created in firebaseAuthWithFb. It is stopped either in that method's failure handler or at
     * the start of the private facebookLogin.
     */
    private Trace firebaseAuthTrace;
    public boolean isShare() {
        return sharing;
    }

    public static FlowFacebookModel getInstance() {
        return instance;
    }

    /**
     * Must run before fbLogin or fbLink. Without it, onActivityResult has no manager to pass
     * results to, so no login callback ever fires. Each call creates a new manager and registers
     * the callback again.
     */
    public void init(Activity act){
        activity=act;
        callbackManager = CallbackManager.Factory.create();

        try {
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // The profile is read only for logging and plays no part in the
                            // result.
                            Profile profile=  Profile.getCurrentProfile();
                            if (profile!=null){
                                LogUtil.d(TAG+"Facebook , profile != null");
                            }
                            // In link mode the access token goes straight back to the caller with
                            // status 1. No Firebase sign-in happens and no trace is touched.
                            if (linkMode){
                                linkMode=false;
                                fbLoginCallback.onSuccess(1,loginResult.getAccessToken());

                            }else{
                                // A normal login records success on loginTrace and stops it before
                                // the Firebase sign-in starts, so the trace measures only the
                                // Facebook step.
                                loginTrace.incrementMetric("flow_fb_login_success", 1);
                                loginTrace.stop();
                                firebaseAuthWithFb(loginResult.getAccessToken());

                            }
                        }
                        @Override
                        public void onCancel() {
                            if (linkMode){
                                linkMode=false;
                                fbLoginCallback.onFail(new Exception("cancel login"));
                            }else{
                                // A cancelled login is reported to loginCallback with status 0 and
                                // the failure message "login cancel".
                                loginTrace.incrementMetric("flow_fb_login_cancel", 1);
                                loginTrace.stop();
                                if (loginCallback!=null){
                                    loginCallback.onLoginFinished(0, MyCommon.failCallback("login cancel"));
                                }
                            }

                        }

                        @Override
                        public void onError(FacebookException exception) {
                            LogUtil.e(TAG+"fb callback  err",exception);
                            if (linkMode){
                                linkMode=false;
                                fbLoginCallback.onFail(exception);
                            }else{
                                loginTrace.incrementMetric("flow_fb_login_fail", 1);
                                loginTrace.stop();
                                if (loginCallback!=null){
                                    loginCallback.onLoginFinished(0,MyCommon.failCallback(exception.getMessage()));
                                }
                            }

                        }
                    });


        }catch (Throwable throwable){
            throwable.printStackTrace();
        }


    }

    /**
     * 获取当前的 facebook AccessToken
     */
    public AccessToken getAccessToken(){
        // Returns whatever token the Facebook SDK currently holds, which can be null when nobody
        // is logged in.
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Returns the list cached by the last friends request that returned rows, or null if none has.
     */
    public JSONArray getFbFriendList(){
        return this.friendList;
    }

    /**
     * Reports status 0 with null data when the token is null or the friends parameter is not "1".
     * Otherwise it sends an asynchronous Graph friends request and reports through callback once
     * the request completes.
     */
    public void getFbFriendList(AccessToken accessToken, FlowSdkCallback callback){
        if (accessToken==null){
            callback.onFinished(0,null);
            return;
        }
        if (!FlowHwSdkManager.getInstance().getFlowAppParamEntity().getFbUserFriendsParam().equals("1")){
            callback.onFinished(0,null);
            return;
        }
        LogUtil.d(TAG+"getFbFriendList start");


        // This callback runs when the Graph request completes, after getFbFriendList has already
        // returned.
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {

            @Override

            public void onCompleted(JSONArray jsonArray, GraphResponse response){
                LogUtil.d(TAG+"testRequest getFbFriendList jsonArray:"+jsonArray);
                if (jsonArray!=null){
                    if (jsonArray.length()>0){
                        try {
                            // The cached list is replaced only when the response has at least one
                            // row. Example: user id "u" with rows {id:"a"}, {id:""}, {id:"b"}
                            // gives ["u","a","b"], which is reported with status 1 as
                            // {"list":[...]}.
                            friendList=new JSONArray();
                            String fbuid=accessToken.getUserId();
                            friendList.put(fbuid);
                            LogUtil.d(TAG+"getFbFriendList fbuid:"+fbuid);

                            for (int i =0;i<jsonArray.length();i++){
                                JSONObject obj=jsonArray.optJSONObject(i);
                                if (obj!=null){
                                    String friendid=obj.optString("id");
                                    if (!TextUtils.isEmpty(friendid)){
                                        friendList.put(friendid);
                                    }
                                }
                            }

                            callback.onFinished(1,new JSONObject().put("list",friendList));
                            return;

                        }catch (Throwable t){

                            t.printStackTrace();
                            LogUtil.e(TAG+"getFbFriendList onCompleted err",t);
                        }
                    }
                }
                // A null or empty response, or an exception, ends here with status 0. An exception
                // thrown after the new array was assigned leaves friendList partly filled.
                callback.onFinished(0,null);
            }
        });
        Bundle parameters = new Bundle();
        // Asks for at most 50 friends. Only this first page of the response is read, since no
        // further page is requested.
        parameters.putString("limit","50");
        parameters.putString("fields", "id,name,picture,link,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
    /**
     * On API 24 and above the file is wrapped through FileProvider with the authority
     * "<package>.fileprovider", and null is returned if that throws. Older versions get a plain
     * file URI.
     */
    public static Uri getUri(Context context, String path) {
        Uri fileUri = null;
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     *  facebook messager 分享
     */
    public void fbMessenger(Activity activity,String title,String url,FlowSdkCallback callback){
        // The flag is set before anything else, so it is already true even if the dialog cannot be
        // shown.
        sharing=true;
        try {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            MessageDialog shareDialog = new MessageDialog(activity);
            // One share manager is created lazily and shared by all three share dialogs. Its
            // results arrive only through onShareActivityResult.
            if (shareCallbackManager==null){
                shareCallbackManager=  CallbackManager.Factory.create();
            }
            shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // On success, an invite event tagged "fb" is logged, then the caller gets
                    // status 1 with {"ret":1,"msg":"success"}.
                    FlowAnalytics.getInstance().inviteEvent("fb");
                    try {
                        JSONObject json = new JSONObject();
                        json.put("ret", 1);
                        json.put("msg", "success");
                        callback.onFinished(1, json);
                        return;
                    }catch (Throwable t){
                        t.printStackTrace();
                    }

                }

                @Override
                public void onCancel() {
                    LogUtil.d(TAG+"fbMessenger onCancel");
                    callback.onFinished(0,MyCommon.failCallback("invite cancel"));
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtil.d(TAG+"fbMessenger onError e:"+error);
                    LogUtil.e(TAG+"fbMessenger onError e",error);
                    callback.onFinished(0, MyCommon.failCallback("invite err"));
                }
            });
            // When the Messenger dialog cannot show this content, the caller gets status 0 with a
            // message asking the user to install or update Messenger, and no dialog is opened.
            if (!shareDialog.canShow(content)){
                LogUtil.e("fbMessenger err",new Throwable("请安装Messenger应用或者把Messenger更新到最新版本"));
                callback.onFinished(0,MyCommon.failCallback("请安装Messenger应用或者把Messenger更新到最新版本"));
                return;
            }
            shareDialog.show(content);

        }catch (Throwable throwable){
            // Exceptions thrown while building or showing the dialog are only logged here, and the
            // callback is not called.
            throwable.printStackTrace();
            LogUtil.e(TAG+"fbMessenger err",throwable);
        }

    }

    /**
     *   发出游戏邀请
     */
    public void invitationFriends(Activity activity){
        // The dialog's outcome is only logged and nothing reports back to the caller. The request
        // is sent with an empty message.
        sharing=true;
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        if (shareCallbackManager==null){
            shareCallbackManager=  CallbackManager.Factory.create();
        }

        requestDialog.registerCallback(shareCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                LogUtil.d(TAG+"invitationFriends onSuccess");
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG+"invitationFriends onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.d(TAG+"invitationFriends onError");

            }
        });
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("")
                .build();

        requestDialog.show(content);

    }

    /**
     * 多图片分享
     * @param activity
     * @param array 每项含 img_url
     */
    public void shareImage(Activity activity, JSONArray array){
        // Each array entry gives one photo from its img_url. Entries without img_url are skipped,
        // and every photo gets the same fixed caption.
        sharing=true;
        // A null or empty array returns before any dialog is built, but the sharing flag has
        // already been set to true.
        if (array==null || array.length()<=0){
            return;
        }

        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        for (int i=0;i<array.length();i++){
            JSONObject json=array.optJSONObject(i);
            String img = json.optString("img_url");
            if (!TextUtils.isEmpty(img)){
                builder.addMedium(
                        new SharePhoto.Builder()
                                .setImageUrl(Uri.parse(img))
                                .setCaption("testCaption")
                                .build()
                );
            }
        }

        ShareMediaContent content = builder.build();
        ShareDialog shareDialog = new ShareDialog(activity);
        if (shareCallbackManager==null){
            shareCallbackManager=  CallbackManager.Factory.create();
        }
        // Share outcomes here are only logged. The log text says "shareLink" even though this is
        // the image share.
        shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.d(TAG+"shareLink onSuccess");

            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG+"shareLink onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.d(TAG+"shareLink onError e:"+e.getMessage());
            }
        });

        // The dialog opens only if AUTOMATIC mode can show the content. Otherwise the method
        // returns silently.
        if (shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC)) {
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }




    /**
     * The link callback and linkMode are stored before the login starts, so the callback
     * registered in init sends the result to fbLoginCallback. The user_friends permission is added
     * only when the friends parameter is "1".
     */
    public void fbLink(final Activity activity, FlowSdkFbLoginCallback callback){
        //刷新分享状态
        try {
            sharing=false;
            linkMode=true;
            this.fbLoginCallback=callback;
            this.activity=activity;
            if (!FlowHwSdkManager.getInstance().getFlowAppParamEntity().getFbUserFriendsParam().equals("1")){
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
            }else{
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email","user_friends"));
            }

        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    /**
     * Each call starts a new login trace before the Facebook login, and the init callback stops
     * it. This method does not update the activity field, so the later Firebase step uses the
     * activity stored by init or the last fbLink call.
     */
    public void fbLogin(final Activity activity, FlowLoginCallback callback){
        //刷新分享状态
        try {
            sharing=false;
            loginCallback = callback;
            loginTrace = FirebasePerformance.getInstance().newTrace("flow_fbLogin_auth_trace");
            loginTrace.start();
            if (!FlowHwSdkManager.getInstance().getFlowAppParamEntity().getFbUserFriendsParam().equals("1")){
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
            }else{
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email","user_friends"));
            }

        }catch (Throwable throwable){
            throwable.printStackTrace();
            LogUtil.e(TAG+"fbLogin err",throwable);
        }
    }

    /**
     * firebase认证
     * @param token
     */


    public void firebaseAuthWithFb(AccessToken token){

        try {
            firebaseAuthTrace = FirebasePerformance.getInstance().newTrace("flow_firebase_auth_trace");
            firebaseAuthTrace.start();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }


        // The result is not used here. The call matters only because a successful request fills
        // the friendList cache.
        getFbFriendList(token, new FlowSdkCallback() {
            @Override
            public void onFinished(int status, JSONObject data) {

            }
        });

        LogUtil.d(TAG+"firebaseAuthWithFacebook Start");
        // Runs alongside the friends request without waiting for it, so friendList may still hold
        // an older value when the login result is built.
        FlowFirebaseAuth.getInstance().firebaseAuthWithFb(activity, token, new FlowFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser firebaseUser) {
                facebookLogin(firebaseUser);
            }

            @Override
            public void onFail(Exception e) {
                try {
                    firebaseAuthTrace.incrementMetric("flow_firebase_auth_fail", 1);
                    firebaseAuthTrace.stop();

                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }

                if (loginCallback!=null){
                    loginCallback.onLoginFinished(0,MyCommon.failCallback(e.getMessage()));
                    LogUtil.e(TAG+"firebaseAuthWithFb",e);
                }
            }
        });

    }

    //将 facebook 账号关联到当前 firebase 用户
    public void linkFacebook(Activity activity, AccessToken accessToken, FlowFirebaseAuthCallback callback){
        // Passes the raw token string and the same code "3" that the login paths pass to
        // getUserInfo. Both outcomes are forwarded to the caller unchanged.
        FlowFirebaseAuth.getInstance().firebaseLink(activity, "3", accessToken.getToken(), new FlowFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser firebaseUser) {
               callback.onSuccess(firebaseUser);
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }
        });


    }

    //用已认证的 firebase 用户完成 fb 登录
    public void  facebookLogin(Activity activity,FirebaseUser user,FlowSdkCallback callback){
        // Builds the same kind of login result as the private facebookLogin, but with "ret" 2 and
        // the auth token under "token". It takes third_id from the last provider that is not
        // "firebase", uses no trace and does not check region use, and reports to the given
        // callback with status 2.
        final  String DELIMITER = ",";
        String  displayName = user.getDisplayName();
        String  email=user.getEmail();
        Uri  photoUrl= user.getPhotoUrl();
        LogUtil.d(TAG+"Firebase displayName:"+displayName);
        LogUtil.d(TAG+"Firebase email:"+email);
        LogUtil.d(TAG+"Firebase photoUrl:"+photoUrl);
        LogUtil.d(TAG+"Firebase uid:"+user.getUid());

        try {
            List<? extends UserInfo> userlist= user.getProviderData();

            String third_id="";
            String avatar="";
            // Every provider other than "firebase" overwrites third_id, so the last one in the
            // list wins.
            for (int index=0;index<userlist.size();index++){
                UserInfo userInfo = userlist.get(index);
                userInfo.getProviderId();
                LogUtil.d(TAG+"Provider DisplayName:"+userInfo.getDisplayName());
                LogUtil.d(TAG+"Provider Uid:"+userInfo.getUid());
                LogUtil.d(TAG+"Provider Email:"+userInfo.getEmail());
                LogUtil.d(TAG+"Provider PhotoUrl:"+userInfo.getPhotoUrl());
                LogUtil.d(TAG+"Provider EmailVerified:"+userInfo.isEmailVerified());
                LogUtil.d(TAG+"Provider ProviderId:"+userInfo.getProviderId());
                if (!userInfo.getProviderId().equals("firebase")){
                    LogUtil.d(TAG+ " third_id:"+userInfo.getUid());
                    third_id= userInfo.getUid();
                }
            }

            String firebaseuid= user.getUid();
            //uid 统一加上 f: 前缀
            if (!firebaseuid.startsWith("f:")){
                // The prefix is added only once. Example: the uid "abc" becomes "f:abc", and the
                // uid "a/b" is URL-encoded to "f:a%2Fb".
                firebaseuid="f:"+ URLEncoder.encode(firebaseuid,"utf-8");
            }

            String auth_token="";

            // The token is "x:" followed by textEncode applied to "<uid>&<appId>" with the current
            // time in milliseconds as text, so each login produces a new value.
            auth_token="x:"+new BnFmdsz().textEncode(activity,firebaseuid+"&"+MyCommon.getAppID(activity),System.currentTimeMillis()+"");

            JSONObject json = new JSONObject();
            json.put("ret", 2);
            json.put("msg", "success");
            json.put("uid",firebaseuid);
            // This first value is a Uri object. It is replaced further down by a string or by "".
            json.put("photoUrl", photoUrl);
            json.put("token", auth_token);


            // The uid and token are saved to shared preferences so later code can read the current
            // login.
            SpUtil.getInstance().saveSp(activity, "login_uid", "login_uid", firebaseuid);
            SpUtil.getInstance().saveSp(activity, "login_token", "login_token",auth_token);

            FlowFirebaseAnalytics.getInstance().setUserId(firebaseuid);
            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().setUid(firebaseuid);

            FirebaseUserMetadata metadata  =  user.getMetadata();

            if (TextUtils.isEmpty(displayName)) {
                // An empty or null display name is replaced by the marker with an empty name after
                // "fb,".
                com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().updateFirebaseDisplayName(user, "FLOW!APP@#fb,");
            } else {

                if (displayName != null) {

                    // A display name without the marker is written back with the marker and "fb,"
                    // in front of it. A name that already has the marker is read for app data
                    // instead, so a name is only rewritten once.
                    if (!displayName.contains("FLOW!APP@#")) {
                        com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().updateFirebaseDisplayName(user, "FLOW!APP@#fb," + displayName);
                    } else {

                        // The app data from the marked name is split on "|". When there are at
                        // least three fields, the third one sets the API region. Example: "a|b|c"
                        // sets the region to "c".
                        String flowAppData = com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getDisplayFlowAppData(displayName);

                        String[] appDataFields = flowAppData.split("\\|");
                        if (appDataFields.length > 2) {
                            IntenetUtil.setApiRegion(appDataFields[2]);
                        }

                        // A marked name has the form "<marker>fb,<name>". Splitting on the comma
                        // gives the name in slot 1: "FLOW!APP@#fb,Ann" becomes "Ann". A name after
                        // a bare "fb," has no slot 1, so it becomes "". A name that itself holds a
                        // comma keeps only the part before that comma.
                        String[] sname = displayName.split(DELIMITER);
                        if (sname.length >= 2) {
                            displayName = sname[1];
                        } else {
                            displayName = "";
                        }
                    }
                }

            }


            // At this point displayName is the name with the marker removed. For a name that was
            // only just marked, it is the name as Firebase returned it.
            json.put("displayName", displayName);
            // A null Uri, an empty string or the literal text "null" all produce an empty avatar.
            // Any other value is used as given.
            if (photoUrl == null) {
                avatar = "";
                json.put("photoUrl", avatar);
            } else {
                if (!TextUtils.isEmpty(photoUrl.toString()) && !photoUrl.toString().equals("null")) {
                    avatar = photoUrl.toString();
                    json.put("photoUrl", avatar);
                } else {
                    json.put("photoUrl", "");
                }
            }


            if (metadata!=null){
                long creationTimestamp = metadata.getCreationTimestamp();
                json.put("regtime", creationTimestamp);

                long nowTimestamp=System.currentTimeMillis();
                long accountAge = nowTimestamp - creationTimestamp;
                // This is 180000 ms, or 3 minutes. Example: an account created 100000 ms ago logs
                // a sign-up event and then a login event, while one created 200000 ms ago logs
                // only the login event.
                long timeInterval = 3 * 60 * 1000;

                if (accountAge < timeInterval) {
                    LogUtil.d(TAG+"upload sign up start");
                    AnalyticsUtils.getInstance().signUpEvent("fb",third_id,creationTimestamp+"",avatar+"",displayName,DeviceInfo.getDeviceLanguage()); //注册
                }
                AnalyticsUtils.getInstance().loginEvent("fb",third_id,displayName,avatar+"",DeviceInfo.getDeviceLanguage(),creationTimestamp+""); //登录成功


            }
            // The caller gets status 2 right away. getTokenId then runs, and the same callback is
            // passed on to getUserInfo. When callback is null, neither step runs.
            if (callback!=null){
                json.put("country", com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getCountry());
                json.put("api_region",IntenetUtil.getApiRegion());
                callback.onFinished(2, json);


                TimeUtil.unixTime();
                final String finalFirebaseuid = firebaseuid;
                com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getTokenId(user, new FlowSdkCallback() {
                    @Override
                    public void onFinished(int status, JSONObject data) {
                        long requestTime =TimeUtil.unixTime();
                        // Status 1 supplies the token from the response. Any other status still
                        // calls getUserInfo, but with an empty token.
                        if (status==1){
                            String token=data.optString("token");
                            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getUserInfo(activity,requestTime,"3",FlowFirebaseAnalytics.getInstance().getProjectId(),token, finalFirebaseuid,callback);
                        }else{
                            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getUserInfo(activity,requestTime,"3",FlowFirebaseAnalytics.getInstance().getProjectId(),"", finalFirebaseuid,callback);
                        }
                    }
                });



            }
        }catch (Throwable t){
            // Any exception in building the result is reported as status 0 with the exception's
            // message.
            t.printStackTrace();
            callback.onFinished(0,MyCommon.failCallback(t.getMessage()));
        }

    }



    /**
     * Success path of firebaseAuthWithFb. The auth trace is stopped first, so it covers only the
     * Firebase sign-in. Here third_id comes only from the "facebook.com" provider and is also
     * stored through setThirdUid, and the token goes under "sid" with "ret" 1.
     */
    private void facebookLogin(FirebaseUser user){
        try {
            firebaseAuthTrace.stop();

        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

        String  displayName = user.getDisplayName();
        String  email=user.getEmail();
        Uri  photoUrl= user.getPhotoUrl();
        LogUtil.d(TAG+"Firebase displayName:"+displayName);
        LogUtil.d(TAG+"Firebase email:"+email);
        LogUtil.d(TAG+"Firebase photoUrl:"+photoUrl);
        LogUtil.d(TAG+"Firebase uid:"+user.getUid());
        final  String DELIMITER = ",";
        try {
            List<? extends UserInfo> userlist= user.getProviderData();

            String third_id="";
            String avatar="";
            for (int index=0;index<userlist.size();index++){
                UserInfo userInfo = userlist.get(index);
                userInfo.getProviderId();
                LogUtil.d(TAG+"Provider DisplayName:"+userInfo.getDisplayName());
                LogUtil.d(TAG+"Provider Uid:"+userInfo.getUid());
                LogUtil.d(TAG+"Provider Email:"+userInfo.getEmail());
                LogUtil.d(TAG+"Provider PhotoUrl:"+userInfo.getPhotoUrl());
                LogUtil.d(TAG+"Provider EmailVerified:"+userInfo.isEmailVerified());
                LogUtil.d(TAG+"Provider ProviderId:"+userInfo.getProviderId());
                // Providers other than "firebase" and "facebook.com" are ignored on this path.
                if (!userInfo.getProviderId().equals("firebase")){
                    if (userInfo.getProviderId().equals("facebook.com")){
                        LogUtil.d(TAG+ " third_id:"+userInfo.getUid());
                        third_id= userInfo.getUid();
                        com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().setThirdUid(third_id);
                    }
                }
            }



            String firebaseuid= user.getUid();

            //uid 统一加上 f: 前缀
            if (!firebaseuid.startsWith("f:")){
                firebaseuid="f:"+URLEncoder.encode(firebaseuid,"utf-8");
            }

            String auth_token="";
            auth_token="x:"+new BnFmdsz().textEncode(activity,firebaseuid+"&"+MyCommon.getAppID(activity),System.currentTimeMillis()+"");

            JSONObject json = new JSONObject();
            json.put("ret", 1);
            json.put("msg", "success");
            json.put("uid",firebaseuid);
            json.put("photoUrl", photoUrl);
            json.put("sid", auth_token);
            SpUtil.getInstance().saveSp(activity, "login_uid", "login_uid", firebaseuid);
            SpUtil.getInstance().saveSp(activity, "login_token", "login_token",auth_token);
            FlowFirebaseAnalytics.getInstance().setUserId(firebaseuid);
            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().setUid(firebaseuid);

            // The display-name marking, avatar handling and sign-up window that follow work as in
            // the public facebookLogin above.
            FirebaseUserMetadata metadata  =  user.getMetadata();

            if (TextUtils.isEmpty(displayName)) {
                com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().updateFirebaseDisplayName(user, "FLOW!APP@#fb,");
            } else {
                if (displayName != null) {
                    if (!displayName.contains("FLOW!APP@#")) {
                        com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().updateFirebaseDisplayName(user, "FLOW!APP@#fb," + displayName);
                    } else {
                        String flowAppData = com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getDisplayFlowAppData(displayName);
                        String[] appDataFields = flowAppData.split("\\|");
                        if (appDataFields.length > 2) {
                            IntenetUtil.setApiRegion(appDataFields[2]);
                        }
                        String[] sname = displayName.split(DELIMITER);
                        if (sname.length >= 2) {
                            displayName = sname[1];
                        } else {
                            displayName = "";
                        }
                    }
                }
            }

            json.put("displayName", displayName);
            if (photoUrl == null) {
                avatar = "";
                json.put("photoUrl", avatar);
            } else {
                if (!TextUtils.isEmpty(photoUrl.toString()) && !photoUrl.toString().equals("null")) {
                    avatar = photoUrl.toString();
                    json.put("photoUrl", avatar);
                } else {
                    json.put("photoUrl", "");
                }
            }


            if (metadata!=null){
                long creationTimestamp = metadata.getCreationTimestamp();
                json.put("regtime", creationTimestamp);



                long nowTimestamp=System.currentTimeMillis();
                long accountAge = nowTimestamp-creationTimestamp ;
                long timeInterval=3*60*1000;
                if (accountAge<timeInterval){
                    LogUtil.d(TAG+"upload sign up start");
                    AnalyticsUtils.getInstance().signUpEvent("fb",third_id,creationTimestamp+"",avatar+"",displayName,DeviceInfo.getDeviceLanguage()); //注册
                }
                AnalyticsUtils.getInstance().loginEvent("fb",third_id,displayName,avatar+"",DeviceInfo.getDeviceLanguage(),creationTimestamp+""); //登录成功

            }
            // With no loginCallback, the result is built and saved but not delivered, and no token
            // fetch happens.
            if (loginCallback!=null){
                try {
                    firebaseAuthTrace.incrementMetric("flow_firebase_auth_success", 1);
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }

                // When region use is on, the json built here is not sent. Only getUserInfo
                // receives loginCallback in that case.
                if (!FlowHwSdkManager.getInstance().isUseRegion()){
                    loginCallback.onLoginFinished(1,json);
                }

                TimeUtil.unixTime();
                final String finalFirebaseuid = firebaseuid;
                com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getTokenId(user, new FlowSdkCallback() {
                    @Override
                    public void onFinished(int status, JSONObject data) {
                        // requestTime is taken when the Firebase token result arrives, not when
                        // the request was sent.
                        long requestTime =TimeUtil.unixTime();
                        if (status==1){
                            String token=data.optString("token");
                            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getUserInfo(activity,requestTime,"3",FlowFirebaseAnalytics.getInstance().getProjectId(),token, finalFirebaseuid,loginCallback);
                        }else{
                            com.valrorel.sdk.overseassdk.login.manager.LoginManager.getInstance().getUserInfo(activity,requestTime,"3",FlowFirebaseAnalytics.getInstance().getProjectId()
                                    ,"", finalFirebaseuid,loginCallback);
                        }
                    }
                });

            }

        }catch (Throwable e) {
            e.printStackTrace();
            try {
                // Failures record the fail metric on the auth trace and report status 0 with the
                // exception's message.
                firebaseAuthTrace.incrementMetric("flow_firebase_auth_fail", 1);
            }catch (Throwable throwable){
                e.printStackTrace();
            }
            loginCallback.onLoginFinished(0, MyCommon.failCallback(e.getMessage()));

        }


    }



    /**
     * Reads the current token, logs its user id, and logs the token only as "***" or "", so the
     * token text never appears in the log. The Graph "me" request asks for id, name and link, and
     * its response is only logged.
     */
    public void getFbUserInfo(){

        AccessToken token = AccessToken.getCurrentAccessToken();
        LogUtil.d(TAG+"getUserInfo uid:"+token.getUserId());
        LogUtil.d(TAG+"getUserInfo token:"+(TextUtils.isEmpty(token.getToken()) ? "" : "***"));
        AccessToken.getCurrentAccessToken().getPermissions();
        Profile.getCurrentProfile();

        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        LogUtil.d(TAG+"getUserInfo:"+response.toString());
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Only the Facebook session is ended. The saved preferences, the friendList cache and any
     * Firebase user are left as they are.
     */
    public void logout(){
        try {
            LoginManager.getInstance().logOut();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }



    //回调。回调中有activity的出结果时
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        try {
            if (callbackManager!=null){
                LogUtil.d(TAG+"Login onActivityResult Start");
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Delivers results for the Messenger, game-request and image share dialogs. The manager exists
     * only after one of those methods has run, so earlier results are ignored.
     */
    public void onShareActivityResult(int requestCode, int resultCode, Intent data){
        if (shareCallbackManager!=null){
            LogUtil.d(TAG+"Share onActivityResult Start");
            shareCallbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }


}
