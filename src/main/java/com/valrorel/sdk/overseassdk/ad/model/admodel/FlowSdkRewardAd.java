/*
 * Loads and shows AppLovin MAX rewarded ads, keeping at most one ad per ad unit, and reports each
 * outcome to the caller through a FlowSdkCallback as a JSON object. A static map from unit id to a
 * FlowApplovinRewardAdEntity holds each ad's state, callback, pname, ext and reward flag.
 * preloadRewardAd and showReadAd create entries through doLoadRewardAd, whose listeners move an
 * entry from LOADING to LOADED or FAILED. A show that arrives while loading only sets the entity's
 * show flag, and onAdLoaded then shows the ad. Analytics events are uploaded at each step, and
 * entries are removed on load failure, display failure or hide so the unit can load again.
 */
package com.valrorel.sdk.overseassdk.ad.model.admodel;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.bn.bnnative.BnFmdsz;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.ad.model.AppLovinModel;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SDKParams;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.entity.FlowApplovinRewardAdEntity;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 奖励广告 model
 */
public class FlowSdkRewardAd {

    private static final String TAG = "[FlowSdkRewardAd]";
    /**
     * Eagerly created singleton; all callers share it and the static entity map below.
     */
    private static FlowSdkRewardAd INSTANCE = new FlowSdkRewardAd();
    /**
     * Keyed by ad unit id, so two placements that use the same unit id share one entity and one
     * loaded ad.
     */
    private static HashMap<String,FlowApplovinRewardAdEntity> adEntityMap = new HashMap<>();

    /**
     * Returns the same instance on every call; the class keeps no per-instance state.
     */
    public static FlowSdkRewardAd getInstance() {
        return INSTANCE;
    }

    /**
     * 预加载广告
     * @param activity 广告对应activity
     * @param unitId 广告单元id
     * @param pname 广告对应的埋点位置(自定义输入)
     */
    public void preloadRewardAd(Activity activity, String unitId, String pname) {
        // Each unit id holds at most one entity in the map, whether it is loading, loaded or still
        // being shown. A second preload for the same unit does nothing until that entry is removed
        // after a failed load, a failed display, a hidden ad or a show finding the ad expired.
        if (adEntityMap.containsKey(unitId)) {
            LogUtil.d(TAG+"已经加载过该广告 广告id:" + unitId+", 无需再次加载");
        } else {
            // Starts a load without setting the show flag, so onAdLoaded only caches the ad and a
            // later showReadAd displays it.
            doLoadRewardAd(activity, unitId, pname);
        }
    }


    /**
     * 创建广告entity
     */
    private FlowApplovinRewardAdEntity createAdEntity(String unitId){
        // Registers the entity in the map before the load starts, which is what makes concurrent
        // preload or show calls for the unit see it as LOADING.
        FlowApplovinRewardAdEntity applovinRewardAdEntity =new FlowApplovinRewardAdEntity();
        // The entity id is the application start time, an underscore and the next atomic counter
        // value; with counter value 7 the id ends in _7, so ids differ between entities of one
        // run.
        applovinRewardAdEntity.setId(FlowOverseasApplication.getStartTime()+"_"+ AppLovinModel.getAdAtomicId());
        applovinRewardAdEntity.setUnitId(unitId);
        applovinRewardAdEntity.setState(AppLovinModel.LoadState.LOADING);
        // Custom data is derived from the entity id and is passed to showAd and to the revenue
        // event, tying revenue back to this entity.
        String  customData=MyCommon.getMaxCustomData(applovinRewardAdEntity.getId());
        applovinRewardAdEntity.setCustomData(customData);
        adEntityMap.put(unitId,applovinRewardAdEntity);
        return applovinRewardAdEntity;
    }

    /**
     * 展示奖励广告
     * @param activity 广告对应activity
     * @param unitId 广告单元id
     * @param pname 广告对应的埋点位置(自定义输入)
     * @param adMap 备用参数
     * @param flowSdkCallback callback
     */
    public void showReadAd(Activity activity, String unitId,String pname,HashMap<String,Object> adMap,FlowSdkCallback flowSdkCallback) {
        // ext stays empty when adMap is null or has no ext key; any other value is taken through
        // toString and is echoed back in every callback JSON.
        String ext="";
        try {
            if (adMap != null) {
                Object o = adMap.get("ext");
                if (o != null) {
                    ext=o.toString();
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        // The callback, pname and ext are replaced on every show, so the most recent caller
        // receives the result even if an earlier show set them.
        if(adEntityMap.containsKey(unitId)){
            FlowApplovinRewardAdEntity applovinRewardAdEntity=adEntityMap.get(unitId);
            if(applovinRewardAdEntity!=null){
                applovinRewardAdEntity.setCallback(flowSdkCallback);
                applovinRewardAdEntity.setPname(pname);
                applovinRewardAdEntity.setExt(ext);
                // A LOADED entity whose ad is no longer ready, e.g. expired, is dropped and the
                // show loads a new ad as if none were cached.
                if(applovinRewardAdEntity.getState()== AppLovinModel.LoadState.LOADED){
                    MaxRewardedAd rewardedAd =applovinRewardAdEntity.getRewardedAd();
                    if (rewardedAd!=null&&rewardedAd.isReady()) {
                        //广告已经加载完毕
                        LogUtil.d(TAG+"show reward ad start");
                        // Shows with the pname of this call as the placement; the outcome arrives
                        // later through onAdDisplayed or onAdDisplayFailed and then onAdHidden.
                        rewardedAd.showAd(pname, applovinRewardAdEntity.getCustomData());
                    }else{
                        adEntityMap.remove(unitId);
                        // With the entry gone, this recursive call takes the no-entry branch below
                        // and loads a fresh ad with the show flag set, so it recurses only once.
                        showReadAd(activity, unitId, pname, adMap, flowSdkCallback);
                    }
                }else if(applovinRewardAdEntity.getState()== AppLovinModel.LoadState.LOADING){
                    //广告正在加载
                    applovinRewardAdEntity.setShow(true);
                }else{
                    try {
                        // Any other state is reported at once with code 0, giving the state itself
                        // as ret and the stored message as msg.
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("ret",applovinRewardAdEntity.getState());
                        jsonObject.put("msg", applovinRewardAdEntity.getMsg());
                        applovinRewardAdEntity.getCallback().onFinished(0,jsonObject);
                    }catch (Throwable throwable){
                        throwable.printStackTrace();
                    }
                }

            }
        }else{
            // The show flag, pname, callback and ext are set after the load has been started; the
            // listeners read them from the entity only when a load or display event arrives.
            FlowApplovinRewardAdEntity applovinRewardAdEntity = doLoadRewardAd(activity, unitId, pname);
            applovinRewardAdEntity.setShow(true);
            applovinRewardAdEntity.setPname(pname);
            applovinRewardAdEntity.setCallback(flowSdkCallback);
            applovinRewardAdEntity.setExt(ext);
        }

    }
    /**
     * 加载广告
     */
    private FlowApplovinRewardAdEntity doLoadRewardAd(Activity activity, String unitId, String pname) {
        // The entity is captured by every listener below, so all events for this load update and
        // report through this one entity.
        FlowApplovinRewardAdEntity applovinRewardAdEntity =createAdEntity(unitId);
        MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(unitId, activity);
        //上传埋点
        AnalyticsUtils.getInstance().uploadEvent(applovinRewardAdEntity.getId(),applovinRewardAdEntity.getUnitId(), "request","","",pname,SDKParams.AdType.REWARD_AD,"","","","","");
        // Revenue is reported with the entity's current pname, so for a preloaded ad it carries
        // the pname of the show call.
        maxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                //Fires when the impression-level ad revenue is recorded
                LogUtil.d(TAG+"onAdRevenuePaid Format:" + ad.getFormat());
                LogUtil.d(TAG+"onAdRevenuePaid Revenue:" + ad.getRevenue());
                LogUtil.d(TAG+"onAdRevenuePaid NetworkName:" + ad.getNetworkName());
                LogUtil.d(TAG+"onAdRevenuePaid NetworkPlacement:" + ad.getNetworkPlacement());
                LogUtil.d(TAG+"onAdRevenuePaid RevenuePrecision:" + ad.getRevenuePrecision());
                String adFormat="";
                MaxAdFormat maxAdFormat = ad.getFormat();
                if(maxAdFormat!=null){
                    // Format display name is sent when known; otherwise an empty string is sent.
                    adFormat=maxAdFormat.getDisplayName();
                }
                AnalyticsUtils.getInstance().revenueEvent(applovinRewardAdEntity.getCustomData(),SDKParams.AdType.REWARD_AD,applovinRewardAdEntity.getPname(),ad.getNetworkName(),ad.getNetworkPlacement(), ad.getRevenue(),applovinRewardAdEntity.getUnitId(),
                        applovinRewardAdEntity.getId(),adFormat,ad.getRevenuePrecision());
            }
        });
        maxRewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                LogUtil.d(TAG+"doLoadRewardAd onRewardedVideoStarted ad:" + maxAd.toString());
                LogUtil.d(TAG+"doLoadRewardAd onRewardedVideoStarted adRevenue:" + maxAd.getRevenue() + ",NetworkName:" + maxAd.getNetworkName()+ ",Placement:" + maxAd.getPlacement()+
                        ",NetworkPlacement:"+maxAd.getNetworkPlacement());

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                LogUtil.d(TAG+"doLoadRewardAd onRewardedVideoCompleted ad:" + maxAd.toString());
                LogUtil.d(TAG+"doLoadRewardAd onRewardedVideoCompleted adRevenue:" + maxAd.getRevenue() + ",NetworkName:" + maxAd.getNetworkName()+ ",Placement:" + maxAd.getPlacement()+
                        ",NetworkPlacement:"+maxAd.getNetworkPlacement());
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                LogUtil.d(TAG+"doLoadRewardAd onUserRewarded reward:" + maxReward.toString()+",ad:"+maxAd);
                LogUtil.d(TAG+"doLoadRewardAd onUserRewarded adRevenue:" + maxAd.getRevenue() + ",NetworkName:" + maxAd.getNetworkName()+ ",Placement:" + maxAd.getPlacement()+
                        ",NetworkPlacement:"+maxAd.getNetworkPlacement());
                // The only place the reward flag is set; onAdHidden reads it to choose ret 1 and
                // add rst2.
                applovinRewardAdEntity.setReward(true);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.d(TAG+"doLoadRewardAd onAdLoaded ad:" + ad);
                LogUtil.d(TAG+"doLoadRewardAd onAdLoaded adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName()+ ",Placement:" + ad.getPlacement()+
                        ",NetworkPlacement:"+ad.getNetworkPlacement());
                String adFormat="";
                MaxAdFormat maxAdFormat = ad.getFormat();
                if(maxAdFormat!=null){
                    adFormat=maxAdFormat.getDisplayName();
                }
                // Unlike the view, click and play events, the stuff event uses the pname captured
                // at load time.
                AnalyticsUtils.getInstance().uploadEvent(applovinRewardAdEntity.getId(),applovinRewardAdEntity.getUnitId(), "stuff","","",pname,SDKParams.AdType.REWARD_AD, ad.getNetworkName(),ad.getNetworkPlacement(),ad.getRevenue()+"","",adFormat);

                // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
                applovinRewardAdEntity.setRewardedAd(maxRewardedAd);
                applovinRewardAdEntity.setState(AppLovinModel.LoadState.LOADED);
                // Set when showReadAd arrived during loading, or when the show itself started this
                // load.
                if (applovinRewardAdEntity.isShow()) {
                    MaxRewardedAd rewardedAd =applovinRewardAdEntity.getRewardedAd();
                    if (rewardedAd.isReady()) {
                        //广告已经加载完毕
                        LogUtil.d(TAG+"show reward ad start");
                        // If the ad is not ready, only a log line is written; the entity stays
                        // LOADED with the show flag set, and the next showReadAd retries or
                        // reloads it.
                        rewardedAd.showAd(applovinRewardAdEntity.getPname(), applovinRewardAdEntity.getCustomData());
                    }else{
                        LogUtil.d(TAG+"onAdLoaded notReady");
                    }
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                int code = error.getCode();
                LogUtil.d(TAG+"onAdLoadFailed:" + code);
                // The localized message becomes the entity's msg and the msg of the failure
                // callback.
                String err_msg=getString(code);
                AnalyticsUtils.getInstance().uploadEvent(applovinRewardAdEntity.getId(),applovinRewardAdEntity.getUnitId(), "err","request",error.getMessage(),pname,SDKParams.AdType.REWARD_AD,"","","","","");
                // Rewarded ad failed to load
                LogUtil.d(TAG+"doLoadRewardAd onAdLoadFailed error:" + error.getMessage()+",adUnitId:"+adUnitId+",Waterfall"+error.getWaterfall());
                applovinRewardAdEntity.setState(AppLovinModel.LoadState.FAILED);
                applovinRewardAdEntity.setMsg(err_msg);
                // A preload that fails with no pending show makes no callback; the failure is only
                // logged and uploaded.
                if (applovinRewardAdEntity.isShow()) {
                    try {
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("ret",0);
                        jsonObject.put("msg",err_msg);
                        jsonObject.put("adtype", SDKParams.AdType.REWARD_AD);
                        jsonObject.put("ext",applovinRewardAdEntity.getExt());
                        FlowSdkCallback flowSdkCallback= applovinRewardAdEntity.getCallback();
                        if(flowSdkCallback!=null){
                            flowSdkCallback.onFinished(0,jsonObject);
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
                // Removed after the callback, so a new preload or show for this unit starts a new
                // load instead of finding the FAILED entry.
                adEntityMap.remove(applovinRewardAdEntity.getUnitId());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Closes the loading dialog once the ad is on screen.
                MyCommon.closeLoadingDialog();
                String adFormat="";
                MaxAdFormat maxAdFormat = ad.getFormat();
                if(maxAdFormat!=null){
                    adFormat=maxAdFormat.getDisplayName();
                }
                AnalyticsUtils.getInstance().uploadEvent(applovinRewardAdEntity.getId(),applovinRewardAdEntity.getUnitId(), "view","","",applovinRewardAdEntity.getPname(),SDKParams.AdType.REWARD_AD,ad.getNetworkName(),ad.getNetworkPlacement(),ad.getRevenue()+"","",adFormat);

                LogUtil.d(TAG+"onAdDisplayed ;"+ "Format:" + ad.getFormat());
                LogUtil.d(TAG+"onAdDisplayed ;"+ "AdUnitId:" + ad.getAdUnitId());
                LogUtil.d(TAG+"onAdDisplayed ;"+ "NetworkName:" + ad.getNetworkName());
                LogUtil.d(TAG+"onAdDisplayed ;"+ "NetworkPlacement:" + ad.getNetworkPlacement());
                LogUtil.d(TAG+"onAdDisplayed ;"+ "Placement:" + ad.getPlacement());
                LogUtil.d(TAG+"onAdDisplayed ;"+ "CreativeId:" + ad.getCreativeId());
                LogUtil.d(TAG+"onAdDisplayed ;"+ "Revenue:" + ad.getRevenue());
                MaxAdWaterfallInfo waterfall=ad.getWaterfall();
                long latencyMillis=waterfall.getLatencyMillis();
                List networkResponsesList=waterfall.getNetworkResponses();
                LogUtil.d(TAG+"onAdDisplayed ;"+ "latencyMillis:" + latencyMillis);
                LogUtil.d(TAG+"onAdDisplayed ;"+ "networdResponsesList:" + networkResponsesList);
                LogUtil.d(TAG+"onAdDisplayed ;"+ "waterFallAd:" + waterfall.getLoadedAd().toString());

                // Display start time; onAdHidden subtracts it from the hide time to get the play
                // duration.
                applovinRewardAdEntity.setStartTime(TimeUtil.unixTime());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // The err event carries view as its second field, separating display failures from
                // load failures, which carry request.
                AnalyticsUtils.getInstance().uploadEvent(applovinRewardAdEntity.getId(),applovinRewardAdEntity.getUnitId(), "err","view",error.getMessage(),applovinRewardAdEntity.getPname(),SDKParams.AdType.REWARD_AD,ad.getNetworkName(),ad.getNetworkPlacement(),ad.getRevenue()+"","","");
                // Rewarded ad failed to display
                LogUtil.d(TAG+"doLoadRewardAd onAdDisplayFailed error:" + error.getMessage()+",ad:"+ad.toString());
                // The entity leaves the map at the end of this method, so the FAILED state stored
                // here is not seen by later shows.
                applovinRewardAdEntity.setState(AppLovinModel.LoadState.FAILED);
                applovinRewardAdEntity.setMsg(error.getMessage());
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("ret",0);
                    jsonObject.put("msg", applovinRewardAdEntity.getMsg());
                    jsonObject.put("adtype", SDKParams.AdType.REWARD_AD);
                    jsonObject.put("ext",applovinRewardAdEntity.getExt());
                    FlowSdkCallback flowSdkCallback= applovinRewardAdEntity.getCallback();
                    if(flowSdkCallback!=null){
                        flowSdkCallback.onFinished(0,jsonObject);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
                // Removing the entry lets the next show for this unit load a new ad.
                adEntityMap.remove(applovinRewardAdEntity.getUnitId());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtil.d(TAG+"doLoadRewardAd onAdHidden ad:" + ad);
                LogUtil.d(TAG+"doLoadRewardAd onAdHidden adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName()+ ",Placement:" + ad.getPlacement()+
                        ",NetworkPlacement:"+ad.getNetworkPlacement());
                // Hide time for the play duration; with a start time of 100 and a hide time of 130
                // the play event reports 30.
                applovinRewardAdEntity.setEntTime(TimeUtil.unixTime());
                // rewarded ad is hidden
                try {
                    String adFormat="";
                    MaxAdFormat maxAdFormat = ad.getFormat();
                    if(maxAdFormat!=null){
                        adFormat=maxAdFormat.getDisplayName();
                    }
                    // The play event is wrapped on its own, so an analytics failure cannot stop
                    // the callback below.
                    AnalyticsUtils.getInstance().uploadEvent(applovinRewardAdEntity.getId(),applovinRewardAdEntity.getUnitId(), "play","","",applovinRewardAdEntity.getPname(),SDKParams.AdType.REWARD_AD, ad.getNetworkName(),ad.getNetworkPlacement(),ad.getRevenue()+"",(applovinRewardAdEntity.getEntTime()-applovinRewardAdEntity.getStartTime())+"",adFormat);
                }catch (Throwable e){
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("msg","success");
                    jsonObject.put("adtype", SDKParams.AdType.REWARD_AD);
                    jsonObject.put("ext",applovinRewardAdEntity.getExt());
                    // Closing the ad without onUserRewarded having fired yields ret 0, though
                    // onFinished is still called with code 1 and msg success.
                    if(applovinRewardAdEntity.isReward()){
                        BnFmdsz bnFmdsz = new BnFmdsz();
                        jsonObject.put("ret",1);
                        // rst2 is built by BnFmdsz.textEncode from the prefix 6&, ext and the
                        // entity id, with the current time in milliseconds as the second argument.
                        jsonObject.put("rst2", bnFmdsz.textEncode(activity, "6&" +applovinRewardAdEntity.getExt()+"&"+applovinRewardAdEntity.getId(), System.currentTimeMillis() + ""));
                    }else{
                        jsonObject.put("ret",0);
                    }
                    FlowSdkCallback flowSdkCallback= applovinRewardAdEntity.getCallback();
                    // Removed before the callback runs, so a callback that preloads or shows the
                    // same unit again starts a new load instead of finding this finished entity.
                    adEntityMap.remove(applovinRewardAdEntity.getUnitId());
                    if(flowSdkCallback!=null){
                        flowSdkCallback.onFinished(1,jsonObject);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                String adFormat="";
                MaxAdFormat maxAdFormat = ad.getFormat();
                if(maxAdFormat!=null){
                    adFormat=maxAdFormat.getDisplayName();
                }
                // Click events carry the entity's pname and the ad network details, like the view
                // event.
                AnalyticsUtils.getInstance().uploadEvent(applovinRewardAdEntity.getId(),applovinRewardAdEntity.getUnitId(), "click","","",applovinRewardAdEntity.getPname(),SDKParams.AdType.REWARD_AD, ad.getNetworkName(),ad.getNetworkPlacement(),ad.getRevenue()+"","",adFormat);

                LogUtil.d(TAG+"doLoadRewardAd onAdClicked ad:" + ad);
                LogUtil.d(TAG+"doLoadRewardAd onAdClicked adRevenue:" + ad.getRevenue() + ",NetworkName:" + ad.getNetworkName()+ ",Placement:" + ad.getPlacement()+
                        ",NetworkPlacement:"+ad.getNetworkPlacement());
            }

        });

        // Called only after both listeners are attached, so no load event can arrive before they
        // are in place.
        maxRewardedAd.loadAd();
        // Returned still LOADING; showReadAd sets its show fields on this object.
        return applovinRewardAdEntity;
    }

    /**
     * Maps an ad load error code to a localized message key. NO_NETWORK and NETWORK_TIMEOUT share
     * msg4, and AD_LOAD_FAILED, UNSPECIFIED and all unlisted codes share msg3.
     */
    private String getString(int code) {
        String string;
        // For example NO_FILL gives the text for flow_os_load_ad_fail_msg2, and an unlisted code
        // falls to the default branch.
        switch (code) {
            case MaxErrorCode.NO_NETWORK:
                LogUtil.d(TAG+"NO_NETWORK 广告加载失败,请检查手机联网状态,联网后再重试");
                string = UIManager.getText("flow_os_load_ad_fail_msg4");
                break;
            case MaxErrorCode.NETWORK_ERROR:
                LogUtil.d(TAG+"NETWORK_ERROR 广告加载失败,请尝试切换网络再重试");
                string =UIManager.getText("flow_os_load_ad_fail_msg1");
                break;
            case MaxErrorCode.NETWORK_TIMEOUT:
                LogUtil.d(TAG+" NETWORK_TIMEOUT 广告加载超时,请尝试切换网络再重试");
                string =UIManager.getText("flow_os_load_ad_fail_msg4");
                break;
            case MaxErrorCode.NO_FILL:
                LogUtil.d(TAG+"NO_FILL 没有合适的广告,请不要频繁播放广告并稍后再重试");
                string =UIManager.getText("flow_os_load_ad_fail_msg2");
                break;
            case MaxErrorCode.AD_LOAD_FAILED:
                LogUtil.d(TAG+"AD_LOAD_FAILED 广告加载失败,请稍后重试");
                string =UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            case MaxErrorCode.UNSPECIFIED:
                LogUtil.d(TAG+" UNSPECIFIED 广告加载失败,请稍后重试");
                string = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
            default:
                LogUtil.d(TAG+"default 广告加载失败,请稍后重试");
                string = UIManager.getText("flow_os_load_ad_fail_msg3");
                break;
        }
        // The text comes from UIManager.getText, so the wording depends on the resources it uses.
        return string;

    }
}
