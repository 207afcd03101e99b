/*
 * Eagerly created singleton facade that implements the SDK status and ad-action interfaces by
 * forwarding every call, with the same arguments, to the FlowHwSdkManager singleton and returning
 * its result unchanged. It holds no state of its own, so any required order of calls, such as init
 * before login or charge, comes from the manager. Five entry points (init, showPrivate, showUser
 * and the two permission methods) catch any Throwable from the manager and only print its stack
 * trace. Every other method lets exceptions from the manager propagate to the caller.
 */
package com.valrorel.sdk.overseassdk;

import android.app.Activity;
import android.content.Intent;

import com.valrorel.sdk.overseassdk.api.FlowDefCallback;
import com.valrorel.sdk.overseassdk.api.FlowDefLoginCallback;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowHwSdkStatus;

import java.util.HashMap;
import java.util.List;

public class Flow_HW_Platform implements FlowHwSdkStatus, FlowHwSdkStatus.AdAction {

    private static final String TAG = "[Flow_HW_Platform]";
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static Flow_HW_Platform instance = new Flow_HW_Platform();

    public static Flow_HW_Platform getInstance() {
        return instance;
    }

    @Override
    public void init(Activity activity, String appv, HashMap<String, Object> map, FlowDefCallback callback) {
        // Any Throwable, Errors included, is printed and swallowed here, so a failed init does not
        // throw back into the caller's activity setup.
        try {
            FlowHwSdkManager.getInstance().init(activity, appv, map ,callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void customLogin(Activity activity, String type, FlowDefLoginCallback callback) {
        // Unlike init, the login paths have no guard, so a throw from the manager reaches the
        // caller.
        FlowHwSdkManager.getInstance().customLogin(activity, type, callback);
    }

    @Override
    public void login(Activity activity, FlowDefLoginCallback callback) {
        FlowHwSdkManager.getInstance().login(activity, callback);
    }

    @Override
    public void logout(Activity activity, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().logout(activity, callback);
    }

    @Override
    public void pushEvent(Activity activity, String event, boolean payOrder, HashMap<String, Object> map) {
        // The map is handed over as the same object, with no copy taken here, so the caller and
        // the manager share it.
        FlowHwSdkManager.getInstance().pushEvent(activity, event, payOrder, map);
    }

    @Override
    public void shopRecovery() {
        FlowHwSdkManager.getInstance().shopRecovery();
    }

    @Override
    public void chargeFinish(String orderSn) {
        // The orderSn is forwarded as given; this method does not check it for null or empty
        // values.
        FlowHwSdkManager.getInstance().chargeFinish(orderSn);
    }

    @Override
    public void charge(Activity activity, HashMap<String, Object> map) {
        FlowHwSdkManager.getInstance().charge(activity, map);
    }

    @Override
    @Deprecated
    public void chargeCode (FlowDefCallback callback) {
        // Although marked deprecated, it still forwards to the manager like the other charge
        // calls.
        FlowHwSdkManager.getInstance().chargeCode(callback);
    }

    @Override
    public void abtestConfig(Activity activity, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().abtestConfig(activity, callback);
    }

    @Override
    public void customLoginToken(Activity activity, FlowDefLoginCallback callback) {
        FlowHwSdkManager.getInstance().customLoginToken(activity, callback);
    }

    @Override
    public String getLinkList () {
        return FlowHwSdkManager.getInstance().getLinkList();
    }

    @Override
    public String getLinkedList () {
        // This calls a separate manager method from getLinkList; the two are not aliases in this
        // class.
        return FlowHwSdkManager.getInstance().getLinkedList();
    }

    @Override
    public void link(Activity activity, String from, boolean back, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().link(activity, from, back, callback);
    }

    @Override
    public void remoteDataSave(String key, String value, FlowDefCallback callback) {
        // Key and value are passed without validation. This method returns nothing, so any outcome
        // has to come through the callback.
        FlowHwSdkManager.getInstance().remoteDataSave(key, value, callback);
    }

    @Override
    public void remoteDataRead(String key, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().remoteDataRead(key, callback);
    }

    @Override
    public void requestReview(Activity activity, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().requestReview(activity, callback);
    }

    @Override
    public void exit(Activity activity, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().exit(activity, callback);
    }

    @Override
    public void socialInvite(Activity activity, String channel, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().socialInvite(activity, channel, callback);
    }

    @Override
    public String getUserInfo() {

        return FlowHwSdkManager.getInstance().getUserInfo();
    }

    @Override
    public void updateUserInfo(Activity activity, String info, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().updateUserInfo(activity, info, callback);
    }

    @Override
    public void leaderboardQueryInit(String type, int cycle, String top) {
        // No range check is made on cycle or top before they reach the manager.
        FlowHwSdkManager.getInstance().leaderboardQueryInit(type, cycle, top);
    }

    @Override
    public void leaderboardQuery(String type, boolean friend, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().leaderboardQuery(type, friend, callback);
    }

    @Override
    public void leaderboardScore(int score) {
        FlowHwSdkManager.getInstance().leaderboardScore(score);
    }

    @Override
    public int getCutoutHeight(Activity activity, int orientation) {
        // Orientation is passed through untranslated, and the manager's height is returned as is.
        return FlowHwSdkManager.getInstance().getCutoutHeight(activity, orientation);
    }

    @Override
    public int socialFromType() {
        return FlowHwSdkManager.getInstance().socialFromType();
    }

    @Override
    public void socialInviteReward(FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().socialInviteReward(callback);
    }

    @Override
    public void socialInviteCount(FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().socialInviteCount(callback);
    }

    @Override
    public void getTime(FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().getTime(callback);
    }

    @Override
    public void chargeProducts(List<String> productIds, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().chargeProducts(productIds, callback);
    }

    @Override
    public void showPrivate() {
        // Guarded like init: a Throwable from the manager is printed, not rethrown.
        try {
            FlowHwSdkManager.getInstance().showPrivate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showUser() {
        try {
            FlowHwSdkManager.getInstance().showUser();
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Activity activity){
        // The lifecycle hooks below only forward. This class registers no listeners, so the host
        // activity has to call each one from its own matching callback.
        FlowHwSdkManager.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        FlowHwSdkManager.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity ,FlowDefCallback callback) {
        // Unlike the other lifecycle hooks, resume also carries a callback for the manager to use.
        FlowHwSdkManager.getInstance().onResume(activity, callback);
    }

    @Override
    public void onRestart(Activity activity) {
        FlowHwSdkManager.getInstance().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        FlowHwSdkManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        FlowHwSdkManager.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        FlowHwSdkManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        FlowHwSdkManager.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        FlowHwSdkManager.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FlowHwSdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(Activity activity, FlowDefCallback callback) {
        // The callback is forwarded with the activity, so the manager, not this class, handles the
        // back press.
        FlowHwSdkManager.getInstance().onBackPressed(activity, callback);
    }

    public void onRequestRunPermission(Activity activity, List<String> permissions, FlowDefCallback callback) {
        try {
            FlowHwSdkManager.getInstance().onRequestRunPermission(activity, permissions, callback);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            // The arrays are forwarded unchanged. Per the Android permission contract,
            // grantResults lines up with permissions by index.
            FlowHwSdkManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fullVideoAdPreload(Activity activity, String adid) {
        // Preloading and showing are separate forwards keyed by adid; this class keeps no record
        // of which ids were preloaded.
        FlowHwSdkManager.getInstance().fullVideoAdPreload(activity, adid);
    }

    @Override
    public void fullVideoAdShow(Activity activity, String adid, String event, HashMap<String, Object> condition, FlowDefCallback callback) {
        // The event name and condition map are forwarded as given; a null condition is not
        // replaced here.
        FlowHwSdkManager.getInstance().fullVideoAdShow(activity, adid, event, condition, callback);
    }

    @Override
    public void rewardAdPreload(Activity activity, String adid) {
        FlowHwSdkManager.getInstance().rewardAdPreload(activity, adid);
    }

    @Override
    public void rewardAdShow(Activity activity, String adid, String event, HashMap<String, Object> condition, FlowDefCallback callback) {
        FlowHwSdkManager.getInstance().rewardAdShow(activity, adid, event, condition, callback);
    }

    @Override
    public void pageBannerShow(Activity activity, List<HashMap<String, Object>> val) {
        // Each map in val passes through unchanged, and an empty list still reaches the manager.
        FlowHwSdkManager.getInstance().pageBannerShow(activity, val);
    }

    @Override
    public void nativeAdPreload(Activity activity, String adid, int width, int height) {
        FlowHwSdkManager.getInstance().nativeAdPreload(activity, adid, width, height);
    }

    @Override
    public void nativeAdShow(Activity activity, String adid, String layoutName, int x, int y, int gravity, int corner, FlowDefCallback callback) {
        // The position, gravity and corner integers are forwarded without any unit or value
        // conversion.
        FlowHwSdkManager.getInstance().nativeAdShow(activity, adid, layoutName, x, y, gravity, corner, callback);
    }

    @Override
    public void nativeAdClose(Activity activity, String adid, String layoutName) {
        // Names the ad by adid and layoutName, the same pair of values that nativeAdShow receives.
        FlowHwSdkManager.getInstance().nativeAdClose(activity, adid, layoutName);
    }
}
