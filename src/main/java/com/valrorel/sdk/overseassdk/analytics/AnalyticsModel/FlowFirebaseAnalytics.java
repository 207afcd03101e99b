/*
 * Wraps one shared Firebase Analytics handle so that the rest of the SDK can log login, sign-up,
 * ad-impression and free-form events and read Firebase identifiers. All state is static: init
 * stores the FirebaseAnalytics object and sets isInit, and every event, user-id and project-id
 * method returns quietly until that has happened. The app instance id and the installation id are
 * fetched asynchronously into public static strings. Callers see them only after the Firebase task
 * completes, and see "" before that.
 */
package com.valrorel.sdk.overseassdk.analytics.AnalyticsModel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.entity.FLowAdAnalyticsEntity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;

import java.util.Iterator;

import org.json.JSONObject;

public class FlowFirebaseAnalytics {

    private static final String TAG ="[FlowFirebaseAnalytics]";

    /**
     * Created eagerly. Because every field is static, any reference to this class shares the same
     * FirebaseAnalytics handle and cached ids.
     */
    private static FlowFirebaseAnalytics instance = new FlowFirebaseAnalytics();
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Gate for every instance method and for asynGetFirebaseAppInstanceId. It is set only by a
     * successful init and never cleared.
     */
    private static boolean isInit = false;
    /**
     * Filled by the completion callback in asynGetFirebaseAppInstanceId. It stays "" until that
     * callback succeeds.
     */
    public  static String appInstanceId = "";
    /**
     * Filled by getInstanceId's callback. A failed lookup leaves the previous value in place.
     */
    public static String installationId = "";

    public static FlowFirebaseAnalytics getInstance(){
        return instance;
    }

    /**
     * Requests the Installations auth token without forcing a refresh (getToken(false)). The token
     * is only written to the log and is never stored.
     */
    public static void getFirebaseToken(){
        String method = "[FlowFirebaseAnalytics]getFirebaseToken";
        LogUtil.d(method+" start");
        // Get Installations Token

        FirebaseInstallations.getInstance().getToken(false)
                .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                    @Override
                    public void onComplete(Task<InstallationTokenResult> task) {
                        // A failed task or a null result ends here with an error log, and the
                        // token is not read.
                        if (!task.isSuccessful() || task.getResult() == null) {
                            LogUtil.e("[FlowFirebaseAnalytics]Unable to get Installation auth token", new Throwable("Unable to get Installation auth token"));
                            return;
                        }
                        String token = task.getResult().getToken();
                        LogUtil.d("[FlowFirebaseAnalytics]Installation auth token: " + token);

                    }
                });
    }

    /**
     * Must run before the event methods, because they all check isInit. A null context leaves the
     * class uninitialised.
     */
    public void init(Context context){
        String method = "[FlowFirebaseAnalytics] Init";
        if(context == null){
            LogUtil.d(method+" Fail , context is Empty");
            return;
        }
        try{
            LogUtil.d(method+" Start");
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            LogUtil.d(method+" Success");
            // Reached only if FirebaseAnalytics.getInstance returned without throwing. On a throw,
            // isInit stays false and later calls are skipped.
            isInit = true;
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.e("[FlowFirebaseAnalytics] init",e);
        }
    }

    /**
     * Returns the cached value as it is, so the result is "" until asynGetFirebaseAppInstanceId's
     * callback has stored an id.
     */
    public String getFirebaseAppInstanceId() {
        return appInstanceId;
    }
    /**
     * Runs independently of init and isInit. The id arrives later on the task callback, not when
     * this method returns.
     */
    public static void getInstanceId(){
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    installationId = task.getResult();
                    LogUtil.d("[FlowFirebaseAnalytics]getInstanceId:" + installationId );
                } else {
                    LogUtil.e("Installations", new Throwable("Unable to get Installation ID"));
                }
            }
        });
    }

    /**
     * Starts the fetch only once per successful result. When the cache is empty after a failure,
     * the next call asks Firebase again.
     */
    public static void asynGetFirebaseAppInstanceId() {
        String method = "[FlowFirebaseAnalytics] instanceIdStr";
        try{
            LogUtil.d(method + " asynGetFirebaseAppInstanceId start");
            // Before init there is no FirebaseAnalytics handle, so no task is started and
            // appInstanceId stays "".
            if(!isInit){
                return;
            }
            if (!appInstanceId.isEmpty()){
                LogUtil.d("[FlowFirebaseAnalytics]instanceIdStr:"+ appInstanceId );
                return;
            }

            final Task<String> task = firebaseAnalytics.getAppInstanceId();
            // The result is read once the task completes; a failed task caches nothing, and a
            // later call has to ask again.
            task.addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> t) {
                    if(task.isSuccessful()){
                        appInstanceId = task.getResult();
                        LogUtil.d("[FlowFirebaseAnalytics]isSuccessful FirebaseAppInstanceId:"+appInstanceId);
                    }else{
                        LogUtil.d("[FlowFirebaseAnalytics] AppInstanceId isSuccessful isfalse");
                    }
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Reads the project id from the options of the default FirebaseApp. Before init it returns ""
     * instead.
     */
    public String getProjectId(){

        String method ="[FlowFirebaseAnalytics]_getProjectId";
        if(!isInit){
            LogUtil.d(method + " not init");
            return "";
        }else{
            return FirebaseApp.getInstance().getOptions().getProjectId();
        }
    }

    /**
     * Passes the uid straight to Firebase after the isInit check. Any exception is logged and
     * swallowed.
     */
    public void setUserId(String uid){
        String method = "[FlowFirebaseAnalytics]setUserId";
        if(!isInit){
            LogUtil.d(method + " is not init");
            return;
        }
        try{
            firebaseAnalytics.setUserId(uid);
            LogUtil.d("[FlowFirebaseAnalytics]FirebaseAnalytics set uid Success uid:"+uid);
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.e("[FlowFirebaseAnalytics] setUid",e);
        }
    }

    /**
     * values is a JSON object string or empty; each value goes into the bundle as a string.
     */
    public void uploadCustomEvent(String event, String values){
        String method = "[FlowFirebaseAnalytics] uploadCustomEven";
        if(!isInit){
            LogUtil.d("[FlowFirebaseAnalytics]is not init");
            return;
        }
        try{
            Bundle bundle = new Bundle();
            // A null or empty values string gives an empty bundle, so the event is still logged
            // with no parameters.
            if(!TextUtils.isEmpty(values)){
                // Malformed JSON throws here. The outer catch logs the error, and the event is not
                // sent at all.
                JSONObject jsonObject = new JSONObject(values);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns every value into text: {"level":3,"vip":true} puts "3" and
                    // "true" into the bundle.
                    bundle.putString(key, jsonObject.optString(key));
                }
            }
            firebaseAnalytics.logEvent(event,bundle);
            LogUtil.d("[FlowFirebaseAnalytics] uploadCustomEvent["+event +"] Success eventValues:"+bundle.toString());
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.e(method,e);
        }
    }

    /**
     * Sends Firebase's standard LOGIN event with "method" and "uid" string parameters. Failures
     * are printed but not logged through LogUtil.
     */
    public void loginEvent(String method, String uid){
        String event = "[FlowFirebaseAnalytics]loginEvent";
        if(!isInit){
            LogUtil.d("[FlowFirebaseAnalytics]is not init");
            return;
        }
        try{

            Bundle bundle = new Bundle();

            bundle.putString("method",method);
            bundle.putString("uid",uid);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN,bundle);
            LogUtil.d(event +" Success method:"+method+",uid:"+uid);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Sends Firebase's standard SIGN_UP event with method, uid and regtime, all as strings.
     */
    public void signUpEvent(String method, String uid, String regtime){
        String event = "[FlowFirebaseAnalytics]signUpEvent";
        if(!isInit){
            LogUtil.d("[FlowFirebaseAnalytics]is not init");
            return;
        }
        try{

            Bundle bundle = new Bundle();

            bundle.putString("method",method);
            bundle.putString("uid",uid);
            bundle.putString("regtime",regtime);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP,bundle);
            LogUtil.d(event +" Success method:"+method+",uid:"+uid);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Builds an AD_IMPRESSION event: the platform and currency are fixed, and the source comes
     * from the entity's map under "runion".
     */
    public void adView(FLowAdAnalyticsEntity entity,String adType,String adId, String precision){
        String method = "[FlowFirebaseAnalytics]adView";
        if(!isInit){
            LogUtil.d("[FlowFirebaseAnalytics]is not init");
            return;
        }
        try{
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param. AD_PLATFORM, "max");
            bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, entity.getMap().get("runion"));
            bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, adType);
            bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adId);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            bundle.putString("precision", precision);

            try{
                // recpm is divided by 1000, so "2.5" gives a VALUE of 0.0025. If recpm is missing
                // or not numeric, the inner catch skips VALUE and the event is still logged.
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(entity.getMap().get("recpm").toString()) / 1000);
            }catch (Throwable th){
                th.printStackTrace();

            }

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION,bundle);
            LogUtil.d(method+" Success");
        }catch (Throwable e){
            e.printStackTrace();

        }


    }
}
