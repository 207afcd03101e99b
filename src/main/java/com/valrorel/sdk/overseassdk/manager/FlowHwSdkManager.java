package com.valrorel.sdk.overseassdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.ad.model.AppLovinModel;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAnalytics;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.analytics.reporthandler.FlowAppReportHandler;
import com.valrorel.sdk.overseassdk.api.FlowDefCallback;
import com.valrorel.sdk.overseassdk.api.FlowDefLoginCallback;
import com.valrorel.sdk.overseassdk.buy.paymodel.GooglePlayModel;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SDKParams;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.entity.FlowAppParamEntity;
import com.valrorel.sdk.overseassdk.login.manager.FlowInviteUtils;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.login.manager.SwitchAccountManager;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.statistics.FlowFirebaseRemoteConfig;
import com.valrorel.sdk.overseassdk.statistics.FlowLeaderboardScore;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;
import com.valrorel.sdk.overseassdk.storage.StorageUtils;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.fragment.ProtocolView1;
import com.valrorel.sdk.overseassdk.ui.fragment.StartProtocolFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.UserProtocolDialogFragment;
import com.valrorel.sdk.overseassdk.ui.webview.WebFileType;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The SDK's manager behind Flow_HW_Platform: it keeps the SDK state (activity, init and login
 * flags, app params) and hands every call on to the class that does the work. The result classes
 * InitFinishedCallback, WhiteDeviceCheckCallBack, LoginResultCallback and CloseLoadingCallback are
 * top-level files in this package.
 */
public class FlowHwSdkManager {
    private static final String TAG = "[FlowHwSdkManager]";
    /**
     * Created with the class, so getInstance never returns null.
     */
    private static final FlowHwSdkManager instance = new FlowHwSdkManager();
    /**
     * Main-thread handler on which the white-device check is retried (WhiteDeviceCheckCallBack).
     */
    static Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * A login is running; set when a login starts, cleared by its result (LoginResultCallback).
     */
    boolean isLogin = false;
    /**
     * Set by every login result (LoginResultCallback), cleared by logout.
     */
    boolean loginSuccess = false;
    /**
     * A charge or a manual restore is running; both are cleared by the pay callback set at login.
     */
    boolean isCharge = false;
    /**
     * Set by shopRecovery, which refuses a second restore while it is true.
     */
    boolean isRecovery = false;

    /**
     * Set only when finishInit gets the remote config's answer; startLogin refuses every login
     * until then.
     */
    private boolean isInit = false;
    /**
     * Only a Boolean TRUE under USE_REGION in init's map turns this on; a missing map or a "true"
     * string leaves it false.
     */
    private boolean useRegion = false;
    private boolean useFbFriends = false;
    /**
     * True after onPause or onStop, false after onStart or onResume, so it is already true while a
     * paused activity is still visible.
     */
    private boolean background = false;
    private String whiteDeviceId = "";
    /**
     * Set by init; showProtocol uses it, so showPrivate or showUser before init throws
     * NullPointerException.
     */
    private Activity mActivity;
    /**
     * An empty entity until setAppParam replaces it as a whole.
     */
    private FlowAppParamEntity flowAppParamEntity = new FlowAppParamEntity();
    /**
     * A Gson instance is thread-safe, so this one is shared.
     */
    private final Gson gson = new Gson();

    public static FlowHwSdkManager getInstance() {
        return instance;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public Gson getGson() {
        return gson;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public boolean isUseRegion() {
        return useRegion;
    }

    public FlowAppParamEntity getFlowAppParamEntity() {
        return flowAppParamEntity;
    }

    public String getWhiteDeviceId() {
        return whiteDeviceId;
    }

    void setWhiteDeviceId(String whiteDeviceId) {
        this.whiteDeviceId = whiteDeviceId;
    }

    /**
     * The api region as a host prefix: "" before the server has given one, else "<region>-", so
     * callers can build scheme + this + apiHost.
     */
    public String getFlowAppApiRegion() {
        // Example: region "eu" gives "eu-", so the host becomes scheme + "eu-" + apiHost.
        String region = IntenetUtil.getApiRegion();
        if (TextUtils.isEmpty(region)) {
            return "";
        }
        return region + "-";
    }

    //==== init ======

    /**
     * The second argument is the game's app version, saved where SdkApi reads it for every
     * request. The start-up consent shows unless it was accepted before or the game hides it;
     * InitFinishedCallback then brings up the subsystems and ends in finishInit.
     */
    public void init(Activity activity, String appv, HashMap<String, Object> map, FlowDefCallback callback) {
        mActivity = activity;
        // Saved before anything else, so requests sent during init already carry the app version.
        SpUtil.getInstance().saveSp(activity, SDKParams.Init.APP_V, SDKParams.Init.APP_V, appv);
        boolean hidePrivacy = false;
        if (map != null) {
            // Boolean.TRUE.equals turns an option on only for a Boolean true; a missing key, null
            // or the string "true" leave it off.
            hidePrivacy = Boolean.TRUE.equals(map.get(SDKParams.Init.HIDE_PRIVACY));
            useRegion = Boolean.TRUE.equals(map.get(SDKParams.Init.USE_REGION));
            useFbFriends = Boolean.TRUE.equals(map.get(SDKParams.Init.USE_FB_FRIENDS));
        }
        WebFileType.getInstance().init();
        InitFinishedCallback initCallback = new InitFinishedCallback(this, activity, callback);
        // The stored flag means the consent was accepted on an earlier start, so the dialog is
        // skipped.
        if (hidePrivacy || SpUtil.getInstance().getBoolean(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW)) {
            // Enters init through the same callback and code as an accepted consent.
            initCallback.onFinished(1, MyCommon.jsonMsg("success"));
            return;
        }
        ProtocolView1 protocolView = new ProtocolView1();
        protocolView.setViewType("start_protocol");
        // Back must not close the consent, or init would never go on.
        protocolView.disableBackPress(false);
        protocolView.setCallBack(initCallback);
        // Allowing state loss keeps an init that comes after onSaveInstanceState from throwing.
        protocolView.showAllowingStateLoss(activity.getFragmentManager(), StartProtocolFragment.NAME);
    }

    /**
     * APP_PARAM_1 is "<payment>^<login>" (GooglePlayModel reads the first part, LoginManager the
     * second); the friends list is asked for when init's map has use_fb_friends.
     */
    void setAppParam() {
        FlowAppParamEntity entity = new FlowAppParamEntity();
        String appParam = MyCommon.getChannelXml(FlowOverseasApplication.getApp(), "APP_PARAM_1");
        // "^" is a regex anchor, hence the escape. "1^2" gives payment "1" and login "2"; "1" or
        // "1^" give only a payment part; "" gives payment "" and no login part.
        String[] params = appParam.split("\\^");
        if (params.length > 0) {
            entity.setPaymentParam(params[0].trim());
        }
        if (params.length > 1) {
            entity.setLoginParam(params[1].trim());
        }
        // Without the init option the entity keeps its default friends param.
        if (useFbFriends) {
            entity.setFbUserFriendsParam("1");
        }
        // Swapped in only once it is filled, so readers keep the previous entity until then.
        flowAppParamEntity = entity;
        LogUtil.d(TAG + "setAppParam:" + entity);
    }

    void checkWhiteDevice(FlowSdkCallback callback) {
        SdkApi.getInstance().checkWhiteDevice(new WhiteDeviceCheckCallBack(this, callback));
    }

    /**
     * Last step of init: the remote config is fetched (it always answers 1), the start event is
     * sent, the stored app events are replayed, then the game gets event 0 with ret 1.
     */
    void finishInit(final Activity activity, final FlowDefCallback callback) {
        // The answer's code and result are ignored; init finishes whatever the remote config
        // returns.
        FlowFirebaseRemoteConfig.getInstance().init(activity, (code, result) -> {
            // Set before the game hears of success, so a login started from the init callback
            // passes startLogin.
            isInit = true;
            FlowAnalytics.getInstance().afterInit();
            AnalyticsUtils.getInstance().startEvent(1);
            FlowAppReportHandler.getInstance().check();
            try {
                JSONObject obj = new JSONObject();
                obj.put("ret", 1);
                obj.put("msg", UIManager.getText("flow_os_initialized_successfully"));
                obj.put("os", "android");
                callback.onFinished(1, obj);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        });
    }

    public void abtestConfig(Activity activity, FlowDefCallback callback) {
        FlowFirebaseRemoteConfig.getInstance().getAbConfig(activity, callback);
    }

    //==== login ======

    /**
     * One login at a time, and only after init.
     */
    private boolean startLogin(FlowDefLoginCallback callback) {
        // A running login is reported before a missing init.
        if (isLogin) {
            callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_do_not_login_again")));
            return false;
        }
        if (!isInit) {
            callback.onLoginFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_please_initialize_first")));
            return false;
        }
        // Cleared only by LoginResultCallback, so every path of a login has to answer it or later
        // logins stay refused.
        isLogin = true;
        return true;
    }

    public void customLogin(Activity activity, String type, FlowDefLoginCallback callback) {
        if (startLogin(callback)) {
            LoginManager.getInstance().customLogin(activity, type, new LoginResultCallback(this, callback));
        }
    }

    public void login(Activity activity, FlowDefLoginCallback callback) {
        if (startLogin(callback)) {
            FlowAnalytics.getInstance().beforeLogin();
            // Only the default login path calls beforeLogin; the custom ones do not.
            LoginManager.getInstance().sdkLogin(activity, new LoginResultCallback(this, callback));
        }
    }

    public void customLoginToken(Activity activity, FlowDefLoginCallback callback) {
        if (startLogin(callback)) {
            LoginManager.getInstance().customLoginToken(activity, new LoginResultCallback(this, callback));
        }
    }

    public void logout(Activity activity, FlowDefCallback callback) {
        // Cleared before LoginManager logs out, so isLoginSuccess reads false even when the logout
        // itself fails.
        loginSuccess = false;
        LoginManager.getInstance().logout(activity, callback);
    }

    public String getUserInfo() {
        return LoginManager.getInstance().getUserInfo();
    }

    /**
     * LoginManager sends the update with no callback, so the caller is answered here.
     */
    public void updateUserInfo(Activity activity, String info, FlowDefCallback callback) {
        // The url is built per call, so the current api region is used.
        LoginManager.getInstance().updateUserInfo(info, SdkUrlApi.scheme + getFlowAppApiRegion() + SdkUrlApi.apiHost + "/proxygo/sdk/leaderboard/user");
        try {
            JSONObject obj = new JSONObject();
            obj.put("ret", 1);
            obj.put("msg", "success");
            // The game gets success at once, whether or not the update reaches the server.
            callback.onFinished(1, obj);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public String getLinkList() {
        return SwitchAccountManager.getInstance().getLinkList();
    }

    public String getLinkedList() {
        return SwitchAccountManager.getInstance().getLinkedList();
    }

    public void link(Activity activity, String from, boolean back, FlowDefCallback callback) {
        SwitchAccountManager.getInstance().linkAccount(activity, from, back, callback);
    }

    public void requestReview(Activity activity, FlowDefCallback callback) {
        LoginManager.getInstance().showGoogleReview(activity, callback);
    }

    public void exit(Activity activity, FlowDefCallback callback) {
        LoginManager.getInstance().showExitView(activity, callback);
    }

    public void onBackPressed(Activity activity, FlowDefCallback callback) {
        // The back key gives the same exit view as exit.
        LoginManager.getInstance().showExitView(activity, callback);
    }

    //==== events ======

    public void pushEvent(Activity activity, String event, boolean payOrder, HashMap<String, Object> map) {
        // Precondition: map is non-null, because new JSONObject(null map) throws
        // NullPointerException.
        AnalyticsUtils.getInstance().customEvent(event, payOrder, new JSONObject(map).toString());
    }

    //==== charge ======

    /**
     * Creates the order on the game server, then starts the Play purchase. The result reaches the
     * game only through the pay callback that login set.
     */
    public void charge(Activity activity, HashMap<String, Object> map) {
        // One charge at a time; a second call only gets a toast and never a callback.
        if (isCharge) {
            Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_buy_payment_is_in_progress"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the order request, so a second charge during the network call is refused;
        // only the pay callback or chargeFail clear it.
        isCharge = true;
        MyCommon.showLoadingDialog(activity, UIManager.getText("flow_os_loading"));
        // The same JSON supplies the product fields when the order answer comes back.
        JSONObject orderJson = new JSONObject(map);
        String url = SdkUrlApi.scheme + getFlowAppApiRegion() + SdkUrlApi.apiHost + "/sdk/api/request";
        SdkApi.getInstance().requestGoogleOrder(activity, url, TimeUtil.unixTime(), orderJson, new ChargeOrderCallBack(activity, orderJson));
    }

    /**
     * A failed order goes to the pay callback as code 0, which clears the charge flag and closes
     * the dialog without telling the game, as a failed purchase does. Before login there is no pay
     * callback, so that is done here.
     */
    private void chargeFail(String msg) {
        // The pay callback is set at login, so it is null before the first login.
        FlowLoginCallback payCallback = GooglePlayModel.getInstance().getPayCallback();
        if (payCallback != null) {
            payCallback.onChargeFinished(0, MyCommon.failCallback(msg));
        } else {
            isCharge = false;
            MyCommon.closeLoadingDialog();
        }
    }

    /**
     * Answer of /sdk/api/request: {ret, msg, content: {order_sn, product_type}}; product_type is
     * "1" (consumed) or "2" (acknowledged only).
     */
    private class ChargeOrderCallBack implements OkHttpInterface.CallBack {
        private final Activity activity;
        private final JSONObject orderJson;

        ChargeOrderCallBack(Activity activity, JSONObject orderJson) {
            this.activity = activity;
            this.orderJson = orderJson;
        }

        @Override
        public void onSuccess(int code, Call call, Response response, Object result) {
            LogUtil.d(TAG + "requestGoogleOrder onSuccess data:" + result);
            try {
                // String.valueOf turns a null result into "null", which fails to parse and goes to
                // the catch.
                JSONObject obj = new JSONObject(String.valueOf(result));
                // optInt gives 0 for a missing or non-numeric ret, so such an answer counts as a
                // failed order.
                if (obj.optInt("ret") != 1) {
                    chargeFail(obj.optString("msg"));
                    return;
                }
                JSONObject content = obj.optJSONObject("content");
                if (content == null) {
                    chargeFail(UIManager.getText("flow_os_buy_fail"));
                    return;
                }
                String orderSn = content.optString("order_sn");
                // A missing product_type is treated as "1".
                String productType = content.optString("product_type", "1");
                String productId = orderJson.optString(SDKParams.Product.PRODUCT_ID);
                // buy's roleId, serverId and gameExt are stored in the notify_url, money and
                // currency columns of the order table.
                GooglePlayModel.getInstance().buy(activity, orderSn, productId,
                        orderJson.optString(SDKParams.Product.NOTIFY_URL),
                        orderJson.optString(SDKParams.Product.MONEY),
                        orderJson.optString(SDKParams.Product.CURRENCY),
                        productId, productType,
                        orderJson.optString(SDKParams.Product.EXT));
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e(TAG + "requestGoogleOrder err", e);
                // Any throw after ret 1, including one from buy, ends in chargeFail, so isCharge
                // is still cleared.
                chargeFail(UIManager.getText("flow_os_buy_fail"));
            }
        }

        @Override
        public void onFailure(int code, Call call, String message) {
            LogUtil.d(TAG + "requestGoogleOrder onFailure code:" + code + ",message:" + message);
            // A request that fails to go through ends the same way as a refused order.
            chargeFail(UIManager.getText("flow_os_buy_fail"));
        }
    }

    /**
     * Manual restore; its results come through the pay callback, which clears isRecovery.
     */
    public void shopRecovery() {
        // A second call while a restore runs is dropped with only a log line.
        if (isRecovery) {
            LogUtil.d(TAG + "shopRecovery is running");
            return;
        }
        isRecovery = true;
        GooglePlayModel.getInstance().queryPurchases(GooglePlayModel.getInstance().getPayCallback(), true);
    }

    /**
     * The argument is the order_sn the game was given in the charge result.
     */
    public void chargeFinish(String orderSn) {
        GooglePlayModel.getInstance().setChargeFinish(orderSn);
    }

    @Deprecated
    public void chargeCode(FlowDefCallback callback) {
        GooglePlayModel.getInstance().getCurrencyCode(callback);
    }

    public void chargeProducts(List<String> productIds, FlowDefCallback callback) {
        GooglePlayModel.getInstance().getProductInfo(productIds, callback);
    }

    //==== cloud save ======

    public void remoteDataSave(String key, String value, FlowDefCallback callback) {
        StorageUtils.getInstance().saveData(key, value, callback);
    }

    public void remoteDataRead(String key, FlowDefCallback callback) {
        StorageUtils.getInstance().loadData(key, callback);
    }

    //==== invite ======

    public void socialInvite(Activity activity, String channel, FlowDefCallback callback) {
        FlowInviteUtils.getInstance().invite(activity, channel, callback);
    }

    public void socialInviteCount(FlowDefCallback callback) {
        FlowInviteUtils.getInstance().getInvites(callback);
    }

    public void socialInviteReward(FlowDefCallback callback) {
        FlowInviteUtils.getInstance().validInvite(callback);
    }

    /**
     * Where the install came from, as AppsFlyer's attribution saved it: 1 an invite, 2 a share,
     * 0 anything else.
     */
    public int socialFromType() {
        // An absent value fails both comparisons, giving 0.
        String mediaSource = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "mediaSource", "mediaSource");
        if ("invite".equals(mediaSource)) {
            return 1;
        }
        if ("share".equals(mediaSource)) {
            return 2;
        }
        return 0;
    }

    //==== leaderboard ======

    public void leaderboardQueryInit(String type, int cycle, String top) {
        FlowLeaderboardScore.getInstance().leaderboardQueryInit(type, cycle, top);
    }

    public void leaderboardQuery(String type, boolean friend, FlowDefCallback callback) {
        FlowLeaderboardScore.getInstance().leaderboardQuery(type, friend, callback);
    }

    public void leaderboardScore(int score) {
        FlowLeaderboardScore.getInstance().leaderboardScore(score);
    }

    //==== misc ======

    public int getCutoutHeight(Activity activity, int orientation) {
        return DeviceInfoModel.getInstance().getCutoutHeight(activity, orientation);
    }

    public void getTime(FlowDefCallback callback) {
        TimeUtil.getServiceTime(callback);
    }

    public void showPrivate() {
        showProtocol("privacy");
    }

    public void showUser() {
        showProtocol("agreement");
    }

    private void showProtocol(String type) {
        UserProtocolDialogFragment fragment = new UserProtocolDialogFragment();
        fragment.setType(type);
        // Uses mActivity, so init has to run first.
        fragment.showAllowingStateLoss(mActivity.getFragmentManager(), "user_protocol");
    }

    //==== activity state ======

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
        background = false;
    }

    public void onResume(Activity activity, FlowDefCallback callback) {
        background = false;
        PermissionManager.getInstance().onResume(activity);
    }

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
        background = true;
    }

    public void onStop(Activity activity) {
        background = true;
    }

    public void onDestroy(Activity activity) {
        // Only the ad objects are torn down here.
        AppLovinModel.getInstance().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to both handlers; nothing here filters by requestCode.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        FlowInviteUtils.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestRunPermission(Activity activity, List<String> permissions, FlowDefCallback callback) {
        PermissionManager.getInstance().onRequestRunPermission(activity, permissions, callback);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    //==== ads ======
    // Arguments go on in the order each callee declares. Interstitial and MREC shows get
    // (placement, unit) as the bridge passes them and AppLovinModel swaps the two ids; the reward
    // show gets (unit, placement) straight. So a preload and a show of one unit meet on one key.

    public void fullVideoAdPreload(Activity activity, String adid) {
        // The placement is empty and the unit goes in the second id, the slot showFullAd's swap
        // also puts it in, so both land on one key.
        AppLovinModel.getInstance().preLoadFullAd(activity, "", adid);
    }

    /**
     * The loading dialog closes when the ad shows, or on any result (CloseLoadingCallback).
     */
    public void fullVideoAdShow(Activity activity, String adid, String event, HashMap<String, Object> condition, FlowDefCallback callback) {
        // The dialog is shown before the ad call, and CloseLoadingCallback closes it on any
        // result.
        MyCommon.showLoadingDialog(activity, UIManager.getText("flow_os_loading"));
        AppLovinModel.getInstance().showFullAd(activity, adid, event, condition, new CloseLoadingCallback(callback));
    }

    public void rewardAdPreload(Activity activity, String adid) {
        // The unit goes first with an empty placement, matching rewardAdShow, which passes adid
        // first.
        AppLovinModel.getInstance().preLoadRewardAd(activity, adid, "");
    }

    /**
     * adid is the unit, as in rewardAdPreload. The loading dialog closes when the ad shows, or on
     * any result (CloseLoadingCallback).
     */
    public void rewardAdShow(Activity activity, String adid, String event, HashMap<String, Object> condition, FlowDefCallback callback) {
        MyCommon.showLoadingDialog(activity, UIManager.getText("flow_os_loading"));
        AppLovinModel.getInstance().showReward(activity, adid, event, condition, new CloseLoadingCallback(callback));
    }

    /**
     * Result of a reward video that the gamepad shell shows itself (FlowU3dBridge.rewardAdShow);
     * nothing reports back from the shell, so the reward is granted at once.
     */
    public void retSuccessCallback(FlowDefCallback callback) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ret", 1);
            obj.put("msg", "success");
            // adtype marks the result as a reward ad, like the SDK's own reward results.
            obj.put("adtype", SDKParams.AdType.REWARD_AD);
            callback.onFinished(1, obj);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void pageBannerShow(Activity activity, List<HashMap<String, Object>> val) {
        AppLovinModel.getInstance().pageBannerShow(activity, val);
    }

    /**
     * MREC preload: the unit in the callee's second id and width/height in its x/y, which
     * FlowSdkMRECsAd reads as width/height.
     */
    public void nativeAdPreload(Activity activity, String adid, int width, int height) {
        // x and y are 0 here because only the size matters for a preload; nativeAdShow gives the
        // position.
        AppLovinModel.getInstance().preloadMRECsAd(activity, "", adid, width, height, 0, 0);
    }

    public void nativeAdShow(Activity activity, String adid, String layoutName, int x, int y, int gravity, int corner, FlowDefCallback callback) {
        // The game's callback goes straight through; MREC shows open no loading dialog.
        AppLovinModel.getInstance().showMRECsAd(activity, adid, layoutName, x, y, gravity, corner, callback);
    }

    public void nativeAdClose(Activity activity, String adid, String layoutName) {
        AppLovinModel.getInstance().closeMRECsAd(activity, adid, layoutName);
    }
}
