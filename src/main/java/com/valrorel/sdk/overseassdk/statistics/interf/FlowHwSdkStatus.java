/*
 * Declares the operations the overseas SDK exposes to a game: Activity lifecycle forwarding, setup
 * and remote config, login and account linking, billing, leaderboards, social invites and reviews,
 * with advertising methods in the nested AdAction interface. Most results come back through
 * FlowDefCallback or FlowDefLoginCallback rather than return values. The exceptions are
 * getUserInfo, getLinkedList, getLinkList and socialFromType, which return values directly, and
 * getCutoutHeight, which returns an int.
 */
package com.valrorel.sdk.overseassdk.statistics.interf;

import android.app.Activity;
import android.content.Intent;

import com.valrorel.sdk.overseassdk.api.FlowDefCallback;
import com.valrorel.sdk.overseassdk.api.FlowDefLoginCallback;

import java.util.HashMap;
import java.util.List;

public interface FlowHwSdkStatus {

    //==== activity state ======
    void onCreate(Activity ac);
    /**
     * Unlike the other lifecycle hooks, onResume takes a callback, so an implementation can report
     * back when the app comes to the foreground.
     */
    void onResume(Activity ac, FlowDefCallback cb);
    void onPause(Activity ac);
    void onStart(Activity ac);
    void onNewIntent(Activity ac, Intent data);
    void onStop(Activity ac);
    void onDestroy(Activity ac);
    void onRestart(Activity ac);
    void onWindowFocusChanged(Activity ac, boolean hasFocus);
    void onActivityResult(Activity ac, int requestCode, int resultCode, Intent data);
    /**
     * def is passed in along with the Activity; the returned height is an int.
     */
    int getCutoutHeight(Activity ac, int def);

    //==== Configuration ======
    void init(Activity ac, String region, HashMap<String, Object> params, FlowDefCallback cb);
    void abtestConfig(Activity ac, FlowDefCallback cb);

    int socialFromType();
    void pushEvent(Activity ac, String name, boolean immediate, HashMap<String, Object> eventData);
    void remoteDataSave(String key, String value, FlowDefCallback cb);
    void remoteDataRead(String key, FlowDefCallback cb);
    void requestReview(Activity ac, FlowDefCallback cb);

    void showPrivate();
    void showUser();

    //====== enter game ======
    void login(Activity ac, FlowDefLoginCallback cb);
    void customLogin(Activity ac, String invite, FlowDefLoginCallback cb);
    void customLoginToken(Activity ac, FlowDefLoginCallback cb);
    void logout(Activity ac, FlowDefCallback cb);
    void updateUserInfo(Activity ac, String name, FlowDefCallback cb);
    void shopRecovery();

    //====== link======
    String getUserInfo();
    String getLinkedList();
    String getLinkList();
    void link(Activity ac, String pf, boolean showTip, FlowDefCallback cb);

    void exit(Activity ac, FlowDefCallback cb);
    void chargeCode(FlowDefCallback cb);
    void charge(Activity ac, HashMap<String, Object> billing);
    void chargeProducts(List<String> products, FlowDefCallback cb);
    void chargeFinish(String sku);
    /**
     * Matches FlowLeaderboardScore.leaderboardQueryInit: type is "country", "global" or "friend",
     * and that class requires this call before leaderboardQuery.
     */
    void leaderboardQueryInit(String type,int size,String option);
    /**
     * next chooses the paging direction: true for the following page, false for the previous one.
     */
    void leaderboardQuery(String type,boolean next,FlowDefCallback cb);
    void onBackPressed(Activity ac, FlowDefCallback cb);
    void socialInvite(Activity ac,String text,FlowDefCallback cb);
    void socialInviteCount(FlowDefCallback cb);
    void socialInviteReward(FlowDefCallback cb);
    void getTime(FlowDefCallback cb);
    /**
     * Matches FlowLeaderboardScore.leaderboardScore, which stores the score locally and uploads
     * it.
     */
    void leaderboardScore(int score);
    /**
     * Ad operations, grouped by format; show methods report through a callback, while preload and
     * close methods return nothing.
     */
    interface AdAction {
        //interstitial ===============================================
        void fullVideoAdPreload(Activity ac,String adId);
        void fullVideoAdShow(Activity ac,String adId,String scene,HashMap<String, Object> options,FlowDefCallback cb);

        //Reward ===============================================
        void rewardAdPreload(Activity ac,String adId);
        void rewardAdShow(Activity ac,String adId,String scene,HashMap<String, Object> options,FlowDefCallback cb);

        //native ===============================================
        void nativeAdShow(Activity ac,String adId, String scene,int x,int y,int width,int height,FlowDefCallback cb);
        void nativeAdClose(Activity ac,String adId, String scene);
        void nativeAdPreload(Activity ac,String adId,int width,int height);

        //banner ===============================================
        void pageBannerShow(Activity ac,List<HashMap<String, Object>> options);
    }

}
