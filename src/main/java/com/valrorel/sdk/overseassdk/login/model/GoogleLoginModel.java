/*
 * Signs a player in with Google Play Games and turns the result into a Firebase-backed SDK login
 * result. init builds the sign-in client, and login or loginGoogle first try a silent sign-in. If
 * that fails they launch the interactive sign-in screen, whose result must be passed back through
 * onActivityResult. From login, handleSignInResult either links the account to the current
 * Firebase user or signs in to Firebase with Play Games. Both paths end in googleLogin, which
 * builds the uid/token JSON, saves it, sends analytics and requests user info. loginGoogle stops
 * at handleLinkResult and returns only the Google account. All state sits in one shared instance,
 * so each call replaces the callback, flag and traces left by the previous one.
 */
package com.valrorel.sdk.overseassdk.login.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.bn.bnnative.BnFmdsz;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowFirebaseAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.login.manager.SwitchAccountManager;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowFirebaseAuthCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkGpLoginCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseUserMetadata;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Eagerly created singleton. Its fields carry state across asynchronous callbacks, so only one
 * sign-in flow is tracked at a time.
 */
public class GoogleLoginModel {
    private static final String TAG = "[GoogleLoginModel]";

    private static GoogleLoginModel instance = new GoogleLoginModel();

    public static GoogleLoginModel getInstance() {
        return instance;
    }

    /**
     * Set by init, not by the login methods. It is used for the completion listeners, the Games
     * client, the popup view, token encoding and saving preferences, even when login receives a
     * different activity.
     */
    private Activity activity;

    private GoogleSignInClient signInClient;
    /**
     * Interactive sign-in launched by login. onActivityResult sends a result with this code to
     * handleSignInResult, so the host activity must pass results on with the code unchanged.
     */
    private int signInRequestCode = 1100;

    /**
     * Interactive sign-in launched by loginGoogle. onActivityResult sends a result with this code
     * to handleLinkResult instead.
     */
    private int linkRequestCode = 1101;

    /**
     * Read from a string resource and passed to requestServerAuthCode, so the signed-in account
     * carries the server auth code that firebaseLink later receives.
     */
    private String webClientId;

    /**
     * Must run before any sign-in or logout, because it fills signInClient and activity. Any
     * failure is logged and swallowed, which leaves signInClient null.
     */
    public void init(Activity activity) {
        try {
            webClientId = activity.getString(UIManager.getString(activity, "flow_google_web_client_id"));
            LogUtil.d(TAG + "google_client_secret:" + webClientId);

            this.activity = activity;

            // Combines the standard Games sign-in scopes with a request for an offline server auth
            // code for webClientId.
            signInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestServerAuthCode(webClientId)
                    .build());
        } catch (Throwable exp) {
            exp.printStackTrace();
            LogUtil.e(TAG + " init", exp);
        }
    }

    /**
     * loginTrace covers the Google step, from a login call to handleSignInResult or
     * handleLinkResult. authTrace covers the Firebase step, from firebaseAuthWithPlayGames to
     * googleLogin or its onFail.
     */
    private Trace loginTrace;
    private Trace authTrace;

    /**
     * Receives the final result of login. Each login call replaces it.
     */
    private FlowLoginCallback loginCallback = null;

    /**
     * Gets only a GoogleSignInAccount for the caller, with no Firebase step. The result goes to
     * callback through handleLinkResult.
     */
    public void loginGoogle(final Activity activity, FlowSdkGpLoginCallback callback) {
        loginTrace = FirebasePerformance.getInstance().
                newTrace("flow_googleLogin_auth_trace");
        loginTrace.start();

        gpLoginCallback = callback;

        // Silent sign-in avoids any UI when a Google session already exists. The listener is bound
        // to the init activity, while the fallback intent starts from the activity argument, so
        // that activity must pass its result to onActivityResult.
        signInClient.silentSignIn().addOnCompleteListener(this.activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    LogUtil.d("Google login Success");
                    handleLinkResult(task);
                } else {
                    // A task that did not succeed carries an exception, and its message is logged
                    // before the interactive screen is opened.
                    LogUtil.d("Google login Fail:" + task.getException().getMessage());
                    try {
                        Intent signInIntent = signInClient.getSignInIntent();
                        activity.startActivityForResult(signInIntent, linkRequestCode);
                    } catch (Throwable exp) {
                        exp.printStackTrace();
                        LogUtil.e(TAG + " login", exp);
                    }
                }
            }
        });
    }

    /**
     * Same two-step sign-in as loginGoogle, but its result goes on to Firebase. filter is stored
     * as playGamesOnly, which handleSignInResult reads later to choose between linking and direct
     * Play Games authentication.
     */
    public void login(final Activity activity, boolean filter, FlowLoginCallback callback) {
        loginTrace = FirebasePerformance.getInstance().
                newTrace("flow_googleLogin_auth_trace");
        loginTrace.start();

        loginCallback = callback;
        playGamesOnly = filter;

        signInClient.silentSignIn().addOnCompleteListener(this.activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    LogUtil.d("Google login Success");
                    handleSignInResult(task);
                } else {
                    LogUtil.d("Google login Fail:" + task.getException().getMessage());
                    try {
                        Intent signInIntent = signInClient.getSignInIntent();
                        activity.startActivityForResult(signInIntent, signInRequestCode);
                    } catch (Throwable exp) {
                        exp.printStackTrace();
                        LogUtil.e(TAG + " login", exp);
                    }
                }
            }
        });
    }

    /**
     * true selects firebaseAuthWithPlayGames and false selects firebaseLinkGoogle. It keeps its
     * last value until the next login call.
     */
    private boolean playGamesOnly = false;

    /**
     * The two checks are independent, and other request codes are ignored. A cancelled or failed
     * screen still yields a completed task, whose getResult throws inside the handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == signInRequestCode) {
                // The Task returned from this call is always completed, no need to attach a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
            if (requestCode == linkRequestCode) {
                // The Task returned from this call is always completed, no need to attach a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleLinkResult(task);
            }
        } catch (Throwable exp) {
            exp.printStackTrace();
            LogUtil.e(TAG + " onActivityResult", exp);
        }
    }

    /**
     * Set by loginGoogle. handleLinkResult reports its success or failure here.
     */
    private FlowSdkGpLoginCallback gpLoginCallback = null;

    /**
     * Stops loginTrace and counts success or failure on it. On success it reports code 1 with the
     * account. On an exception it reports a message, mapped to localized text where a known status
     * code appears in it.
     */
    private void handleLinkResult(Task<GoogleSignInAccount> completedTask) {
        loginTrace.stop();

        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                loginTrace.incrementMetric("flow_google_login_success", 1);

                // Anchors Play Games popups to the activity's decor view so they show over the
                // game.
                GamesClient gamesClient = Games.getGamesClient(activity, account);
                View view = activity.getWindow().getDecorView();
                gamesClient.setViewForPopups(view);

                gpLoginCallback.onSuccess(1, account);
            } else {
                LogUtil.e("谷歌登录失败", new Throwable("account返回为null"));
                loginTrace.incrementMetric("flow_google_login_fail", 1);
                gpLoginCallback.onFail(completedTask.getException());
            }
        } catch (Throwable exp) {
            loginTrace.incrementMetric("flow_google_login_fail", 1);
            if (gpLoginCallback != null) {
                // The exception message is matched by substring, and 12501 is checked first. A
                // message containing 12501 becomes the cancel text, one containing 12500 or 12502
                // becomes the fail text, and any other message is kept. The original exception is
                // attached as the cause.
                String msg = exp.getMessage();
                if (msg != null) {
                    if (msg.contains("12501")) {
                        msg = UIManager.getText("flow_os_sign_in_cancel");
                    } else if (msg.contains("12500")) {
                        msg = UIManager.getText("flow_os_sign_in_fail");
                    } else if (msg.contains("12502")) {
                        msg = UIManager.getText("flow_os_sign_in_fail");
                    }
                }
                gpLoginCallback.onFail(new Exception(msg, exp));
            }
            LogUtil.e(TAG + " handleSignInResult", exp);
        }
    }

    /**
     * Same outcome handling as handleLinkResult, but success continues to Firebase instead of
     * returning the account. Failures reach loginCallback with code 0.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        loginTrace.stop();

        JSONObject data = new JSONObject();
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                loginTrace.incrementMetric("flow_google_login_success", 1);

                GamesClient gamesClient = Games.getGamesClient(activity, account);
                View view = activity.getWindow().getDecorView();
                gamesClient.setViewForPopups(view);

                // The flag comes from the filter given to login.
                if (!playGamesOnly) {
                    firebaseLinkGoogle(account);
                } else {
                    firebaseAuthWithPlayGames(account);
                }

            } else {
                LogUtil.e("谷歌登录失败", new Throwable("account返回为null"));
                loginTrace.incrementMetric("flow_google_login_fail", 1);
                // A null account reports an empty JSON object. The exception path below sends
                // failCallback with the mapped message instead.
                loginCallback.onLoginFinished(0, data);
            }
        } catch (Throwable exp) {
            loginTrace.incrementMetric("flow_google_login_fail", 1);
            if (loginCallback != null) {
                String msg = exp.getMessage();
                if (msg != null) {
                    if (msg.contains("12501")) {
                        msg = UIManager.getText("flow_os_sign_in_cancel");
                    } else if (msg.contains("12500")) {
                        msg = UIManager.getText("flow_os_sign_in_fail");
                    } else if (msg.contains("12502")) {
                        msg = UIManager.getText("flow_os_sign_in_fail");
                    }
                }
                // Uses the same status-code mapping as handleLinkResult, wrapped by
                // MyCommon.failCallback into the result JSON.
                loginCallback.onLoginFinished(0, MyCommon.failCallback(msg));
            }
            LogUtil.e(TAG + " handleSignInResult", exp);
        }
    }

    /**
     * Links the server auth code to the current Firebase user with provider key "2" and forwards
     * both outcomes to callback unchanged. It does not read or change this object's fields.
     */
    public void linkGoogle(final Activity activity, GoogleSignInAccount account, FlowFirebaseAuthCallback callback) {
        FlowFirebaseAuth.getInstance().firebaseLink(activity,
                "2", account.getServerAuthCode(), new FlowFirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser user) {
                        callback.onSuccess(user);
                    }

                    @Override
                    public void onFail(Exception e) {
                        callback.onFail(e);
                    }
                });
    }

    /**
     * 游戏谷歌账户成功获取之后，绑定到Firebase的还有一个账号上
     */
    public void firebaseLinkGoogle(GoogleSignInAccount account) {
        // Used by login when playGamesOnly is false. A successful link continues in
        // googleLogin(user), which reports through loginCallback.
        FlowFirebaseAuth.getInstance().firebaseLink(activity,
                "2", account.getServerAuthCode(), new FlowFirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser user) {
                        LogUtil.d(TAG + "firebaseLinkGoogle FirebaseUser uid:" + user.getUid());
                        LogUtil.d(TAG + "firebaseLinkGoogle FirebaseUser DisplayName:" + user.getDisplayName());
                        List<? extends UserInfo> providerData = user.getProviderData();
                        for (UserInfo providerInfo : providerData) {
                            LogUtil.d(TAG + "firebaseLinkGoogle FirebaseUser ProviderId:" + providerInfo.getProviderId());
                        }
                        googleLogin(user);
                    }

                    @Override
                    public void onFail(Exception e) {
                        LogUtil.d(TAG + "firebaseLinkGoogle onFail exception:" + e.toString());

                        //是否切换登录
                        if (SwitchAccountManager.getInstance().isChange()) {
                            firebaseAuthWithPlayGames(account);
                        } else if (loginCallback != null) {
                            loginCallback.onLoginFinished(0, MyCommon.failCallback(e.getMessage()));
                        }
                    }
                });
    }

    /**
     * 直接使用谷歌登录
     */
    private void firebaseAuthWithPlayGames(GoogleSignInAccount account) {
        // A trace that fails to start is ignored, and authentication goes ahead.
        try {
            authTrace = FirebasePerformance.getInstance().
                    newTrace("flow_firebase_auth_trace");
            authTrace.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        LogUtil.d(TAG + "firebaseAuthWithPlayGames:" + account.getId());
        // Success continues in googleLogin(user), which stops authTrace and counts the success
        // metric.
        FlowFirebaseAuth.getInstance().firebaseAuthWithPlayGames(activity, account, new FlowFirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser user) {
                googleLogin(user);
            }

            @Override
            public void onFail(Exception e) {
                try {
                    // Stopping the trace and counting the metric share one try block, so a trace
                    // problem cannot stop loginCallback from being told of the failure.
                    authTrace.stop();
                    authTrace.incrementMetric("flow_firebase_auth_fail", 1);
                    LogUtil.w(TAG + "signInWithCredential:failure" + e);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    LogUtil.e("flow_firebaseAuthWithPlayGames", e);
                }
                if (loginCallback != null) {
                    loginCallback.onLoginFinished(0, MyCommon.failCallback(e.getMessage()));
                }
            }
        });
    }


    /**
     * Caller-driven variant of googleLogin. It uses the given activity and callback and reports
     * ret 2 with the token under "token". It also adds country and api_region, does not touch
     * authTrace, and calls the callback without checking the region setting.
     */
    public void googleLogin(Activity activity, FirebaseUser user, FlowSdkCallback callback) {
        String mProfileName = user.getDisplayName();
        String mProfileEmail = user.getEmail();
        Uri mProfilePictureUri = user.getPhotoUrl();

        LogUtil.d(TAG + "Firebase displayName:" + mProfileName);
        LogUtil.d(TAG + "Firebase email:" + mProfileEmail);
        LogUtil.d(TAG + "Firebase photoUrl:" + mProfilePictureUri);

        LogUtil.d(TAG + "Firebase uid:" + user.getUid());
        LogUtil.d(TAG + "Firebase TenantId:" + user.getTenantId());

        JSONObject data = new JSONObject();

        try {
            String photoUrlText = "";
            String third_id = "";
            List<? extends UserInfo> providerData = user.getProviderData();
            for (int i = 0; i < providerData.size(); i++) {
                UserInfo userInfo = providerData.get(i);
                LogUtil.d(TAG + "Provider DisplayName:" + userInfo.getDisplayName());
                LogUtil.d(TAG + "Provider Uid:" + userInfo.getUid());
                LogUtil.d(TAG + "Provider Email:" + userInfo.getEmail());
                LogUtil.d(TAG + "Provider PhotoUrl:" + userInfo.getPhotoUrl());
                LogUtil.d(TAG + "Provider EmailVerified:" + userInfo.isEmailVerified());
                LogUtil.d(TAG + "Provider ProviderId:" + userInfo.getProviderId());
                // third_id ends up as the uid of the last provider entry whose id is not
                // "firebase", or stays empty if none exists.
                if (!userInfo.getProviderId().equals("firebase")) {
                    LogUtil.d(TAG + " third_id:" + userInfo.getUid());
                    third_id = userInfo.getUid();
                }
            }

            String mUid = user.getUid();
            // Normalizes to the SDK uid form. For example, "ab/c" becomes "f:ab%2Fc", while a uid
            // already starting with "f:" is kept as it is, so the prefix is never doubled.
            if (!mUid.startsWith("f:")) {
                mUid = "f:" + URLEncoder.encode(mUid, "utf-8");
            }
            final String loginUid = mUid;
            // Token is "x:" plus the encoded "uid&appId" string, with the current time in
            // milliseconds passed as a decimal string. Only its length is logged.
            String mToken = "x:" + (new BnFmdsz()).textEncode(activity, mUid + "&" + MyCommon.getAppID(activity), "" + System.currentTimeMillis());

            LogUtil.d(TAG + "Firebase Token length:" + mToken.length());
            data.put("ret", 2);
            data.put("msg", "success");
            data.put("uid", mUid);
            // photoUrl is put here as the raw Uri and overwritten below with a plain string.
            data.put("photoUrl", mProfilePictureUri);
            data.put("token", mToken);

            // The uid and token are saved to shared preferences so later code can read the last
            // login.
            SpUtil.getInstance().saveSp(activity, "login_uid", "login_uid", mUid);
            SpUtil.getInstance().saveSp(activity, "login_token", "login_token", mToken);

            FlowFirebaseAnalytics.getInstance().setUserId(mUid);
            LoginManager.getInstance().setUid(mUid);

            // The Firebase display name also stores SDK data in the form "FLOW!APP@#gp,<name>". An
            // empty name is set to "FLOW!APP@#gp,", and a name without the marker gets the prefix.
            // In both cases the raw name is reported this time.
            String displayName = mProfileName;
            if (TextUtils.isEmpty(mProfileName)) {
                LoginManager.getInstance().updateFirebaseDisplayName(user, "FLOW!APP@#gp,");
            } else {
                if (mProfileName != null) {
                    if (!mProfileName.contains("FLOW!APP@#")) {
                        String flow_display = "FLOW!APP@#gp," + mProfileName;
                        LoginManager.getInstance().updateFirebaseDisplayName(user, flow_display);
                    } else {
                        // For a marked name, the third '|' field of the extracted app data, if
                        // present, sets the API region. The shown name is the second
                        // comma-separated piece: "FLOW!APP@#gp,Alice" gives "Alice",
                        // "FLOW!APP@#gp,Al,ice" gives "Al", and "FLOW!APP@#gp" gives "".
                        String flow_app_str = LoginManager.getInstance().getDisplayFlowAppData(mProfileName);
                        String[] appDataFields = flow_app_str.split("\\|");
                        if (appDataFields.length > 2) {
                            IntenetUtil.setApiRegion(appDataFields[2]);
                        }
                        String[] split = mProfileName.split(",");

                        if (split.length >= 2) {
                            displayName = split[1];
                        } else {
                            displayName = "";
                        }
                    }
                }
            }

            data.put("displayName", displayName);

            // A null Uri, an empty string or the literal text "null" all become "". Only a real
            // URL fills photoUrlText for analytics.
            if (mProfilePictureUri == null) {
                data.put("photoUrl", "");
            } else {
                if (TextUtils.isEmpty(mProfilePictureUri.toString()) || mProfilePictureUri.toString().equals("null")) {
                    data.put("photoUrl", "");
                } else {
                    photoUrlText = mProfilePictureUri.toString();
                    data.put("photoUrl", photoUrlText);
                }
            }

            // Without metadata, neither regtime nor any analytics event is sent.
            FirebaseUserMetadata metadata = user.getMetadata();
            if (metadata != null) {
                long creation = metadata.getCreationTimestamp();
                data.put("regtime", creation);
                long accountAge = System.currentTimeMillis() - creation;
                // An account created less than 180000 ms (3 minutes) ago also counts as a sign-up.
                // For example, 100000 ms old sends both sign-up and login events, and 200000 ms
                // old sends only the login event.
                if (accountAge < 3 * 60 * 1000) {
                    LogUtil.d("[GoogleLoginModel]upload sign up start");
                    AnalyticsUtils.getInstance().signUpEvent("gp", third_id, "" + creation, "" + photoUrlText, displayName, DeviceInfo.getDeviceLanguage());
                    //注册事件上传
                }
                AnalyticsUtils.getInstance().loginEvent("gp", third_id, displayName, "" + photoUrlText, DeviceInfo.getDeviceLanguage(), "" + creation);
            }

            // The callback gets the ret 2 result at once and is then passed to getUserInfo. A null
            // callback skips both steps, though saving and analytics above have already happened.
            if (callback != null) {
                data.put("country", LoginManager.getInstance().getCountry());
                data.put("api_region", IntenetUtil.getApiRegion());
                callback.onFinished(2, data);
                LoginManager.getInstance().getTokenId(user, new FlowSdkCallback() {
                    @Override
                    public void onFinished(int ret, JSONObject result) {
                        // ret 1 from getTokenId supplies the Firebase ID token. Any other result
                        // calls getUserInfo with an empty token, so the request is still made.
                        long requestTime = TimeUtil.unixTime();
                        if (ret == 1) {
                            String firebaseToken = result.optString("token");
                            LoginManager.getInstance().getUserInfo(activity, requestTime, "2", FlowFirebaseAnalytics.getInstance().getProjectId(), firebaseToken, loginUid, callback);
                        } else {
                            LoginManager.getInstance().getUserInfo(activity, requestTime, "2", FlowFirebaseAnalytics.getInstance().getProjectId(), "", loginUid, callback);
                        }
                    }
                });
    }

            // On any exception the error is only logged, and the callback receives nothing from
            // this method.
            return;
        } catch (Throwable e) {
            LogUtil.e("[GoogleLoginModel]flow_firebaseAuthWithPlayGames", e);
            e.printStackTrace();
        }
    }

    /**
     * Final step of both paths started by login. It uses the init activity and loginCallback,
     * reports ret 1 with the token under "sid", and finishes authTrace.
     */
    public void googleLogin(FirebaseUser user) {

        try {
            // authTrace is only started in firebaseAuthWithPlayGames. When the link path arrives
            // here it may be null or an older trace, so each use in this method sits in its own
            // try block and a problem only prints a stack trace.
            authTrace.stop();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        String mProfileName = user.getDisplayName();
        String mProfileEmail = user.getEmail();
        Uri mProfilePictureUri = user.getPhotoUrl();

        LogUtil.d(TAG + "Firebase displayName:" + mProfileName);
        LogUtil.d(TAG + "Firebase email:" + mProfileEmail);
        LogUtil.d(TAG + "Firebase photoUrl:" + mProfilePictureUri);

        LogUtil.d(TAG + "Firebase uid:" + user.getUid());
        LogUtil.d(TAG + "Firebase TenantId:" + user.getTenantId());
        Task<GetTokenResult> getTokenResultTask = user.getIdToken(false);

        JSONObject data = new JSONObject();

        try {

            String photoUrlText = "";
            String third_id = "";
            List<? extends UserInfo> providerData = user.getProviderData();
            for (int i = 0; i < providerData.size(); i++) {
                UserInfo userInfo = providerData.get(i);
                LogUtil.d(TAG + "Provider DisplayName:" + userInfo.getDisplayName());
                LogUtil.d(TAG + "Provider Uid:" + userInfo.getUid());
                LogUtil.d(TAG + "Provider Email:" + userInfo.getEmail());
                LogUtil.d(TAG + "Provider PhotoUrl:" + userInfo.getPhotoUrl());
                LogUtil.d(TAG + "Provider EmailVerified:" + userInfo.isEmailVerified());
                LogUtil.d(TAG + "Provider ProviderId:" + userInfo.getProviderId());
                // Unlike the other overload, only the "playgames.google.com" provider sets
                // third_id, and it is also stored through setThirdUid.
                if (!userInfo.getProviderId().equals("firebase")) {
                    if (userInfo.getProviderId().equals("playgames.google.com")) {
                        LogUtil.d(TAG + " third_id:" + userInfo.getUid());
                        third_id = userInfo.getUid();
                        LoginManager.getInstance().setThirdUid(third_id);
                    }
                }
            }

            String mUid = user.getUid();
            if (!mUid.startsWith("f:")) {
                mUid = "f:" + URLEncoder.encode(mUid, "utf-8");
            }
            final String loginUid = mUid;
            String mToken = "x:" + (new BnFmdsz()).textEncode(activity, mUid + "&" + MyCommon.getAppID(activity), "" + System.currentTimeMillis());

            LogUtil.d(TAG + "Firebase Token length:" + mToken.length());
            data.put("ret", 1);
            data.put("msg", "success");
            data.put("uid", mUid);
            data.put("photoUrl", mProfilePictureUri);
            data.put("sid", mToken);

            SpUtil.getInstance().saveSp(activity, "login_uid", "login_uid", mUid);
            SpUtil.getInstance().saveSp(activity, "login_token", "login_token", mToken);

            FlowFirebaseAnalytics.getInstance().setUserId(mUid);
            LoginManager.getInstance().setUid(mUid);

            String displayName = mProfileName;
            if (TextUtils.isEmpty(mProfileName)) {
                LoginManager.getInstance().updateFirebaseDisplayName(user, "FLOW!APP@#gp,");
            } else if (mProfileName != null) {
                if (!mProfileName.contains("FLOW!APP@#")) {
                    String flow_display = "FLOW!APP@#gp," + mProfileName;
                    LoginManager.getInstance().updateFirebaseDisplayName(user, flow_display);
                } else {
                    String flow_app_str = LoginManager.getInstance().getDisplayFlowAppData(mProfileName);
                    String[] appDataFields = flow_app_str.split("\\|");
                    if (appDataFields.length > 2) {
                        IntenetUtil.setApiRegion(appDataFields[2]);
                    }
                    String[] split = mProfileName.split(",");

                    if (split.length >= 2) {
                        displayName = split[1];
                    } else {
                        displayName = "";
                    }
                }
            }

            data.put("displayName", displayName);

            if (mProfilePictureUri == null) {
                data.put("photoUrl", "");
            } else {
                if (TextUtils.isEmpty(mProfilePictureUri.toString()) || mProfilePictureUri.toString().equals("null")) {
                    data.put("photoUrl", "");
                } else {
                    photoUrlText = mProfilePictureUri.toString();
                    data.put("photoUrl", photoUrlText);
                }
            }

            FirebaseUserMetadata metadata = user.getMetadata();
            if (metadata != null) {
                long creation = metadata.getCreationTimestamp();
                data.put("regtime", creation);
                long accountAge = System.currentTimeMillis() - creation;
                if (accountAge < 3 * 60 * 1000) {
                    LogUtil.d("[GoogleLoginModel]upload sign up start");
                    AnalyticsUtils.getInstance().signUpEvent("gp", third_id, "" + creation, "" + photoUrlText, displayName, DeviceInfo.getDeviceLanguage());
                    //注册事件上传
                }
                AnalyticsUtils.getInstance().loginEvent("gp", third_id, displayName, "" + photoUrlText, DeviceInfo.getDeviceLanguage(), "" + creation);
            }

            // Without a loginCallback, the Firebase result is saved and sent to analytics, but no
            // report is made and no user info is requested.
            if (loginCallback != null) {
                try {
                    authTrace.incrementMetric("flow_firebase_auth_success", 1);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // When the region setting is on, the immediate report is skipped, and
                // loginCallback is only passed to getUserInfo.
                if (!FlowHwSdkManager.getInstance().isUseRegion()) {
                    loginCallback.onLoginFinished(1, data);
                }

                LoginManager.getInstance().getTokenId(user, new FlowSdkCallback() {
                    @Override
                    public void onFinished(int ret, JSONObject result) {
                        long requestTime = TimeUtil.unixTime();
                        if (ret == 1) {
                            String firebaseToken = result.optString("token");
                            LoginManager.getInstance().getUserInfo(activity, requestTime, "2", FlowFirebaseAnalytics.getInstance().getProjectId(), firebaseToken, loginUid, loginCallback);
                        } else {
                            LoginManager.getInstance().getUserInfo(activity, requestTime, "2", FlowFirebaseAnalytics.getInstance().getProjectId(), "", loginUid, loginCallback);
                        }
                    }
                });
            }

            return;
        } catch (Throwable e) {
            // A failure here counts on authTrace and is logged. loginCallback is not called.
            try {
                authTrace.incrementMetric("flow_firebase_auth_fail", 1);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            LogUtil.e("[GoogleLoginModel]flow_firebaseAuthWithPlayGames", e);
            e.printStackTrace();
        }
    }


    /**
     * Signs out of the Google sign-in client only and does nothing before init. The Firebase
     * session and saved preferences are left as they are, and errors are logged and swallowed.
     */
    public void logout() {
        try {
            if (signInClient != null) {
                signInClient.signOut();
            }
        } catch (Throwable exp) {
            exp.printStackTrace();
            LogUtil.e("[GoogleLoginModel]google_logout", exp);
        }
    }
}
