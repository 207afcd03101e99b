/*
 * Keeps the device's Firebase Cloud Messaging token and turns incoming push content into a local
 * notification that opens the app's launcher activity. initSdk fetches the token asynchronously
 * and marks it as fetched. setToken is fed by the messaging service when the token changes; it
 * stores the new value and, once a fetch has completed and the user is logged in, starts
 * uploadMessageToken. uploadMessageToken polls on the main thread until an API region is known,
 * and then requestBindPush issues SdkApi.bindUser and only logs the outcome. All state lives in
 * one eagerly created instance shared by every caller.
 */
package com.valrorel.sdk.overseassdk.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.commom.ApkInfo;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FlowFirebaseMessageUtil {

    private  static  final String  logTag = "[FlowFirebaseMessageUtil]";
    private static FlowFirebaseMessageUtil instance = new FlowFirebaseMessageUtil();
    public static FlowFirebaseMessageUtil getInstance(){return instance;}
    /**
     * Empty until initSdk's fetch succeeds or setToken is called, so getToken can return an empty
     * string to early callers.
     */
    private String token = "";
    /**
     * Set only by a successful fetch in initSdk. Until then setToken stores a changed token but
     * does not upload it.
     */
    private boolean tokenFetched = false;
    private NotificationUtils notificationUtils;

    public String getToken(){
        return token;
    }

    public void setToken(String msg){
        this.token = msg;
        // Both conditions are required. An upload skipped here is not queued by this method.
        if(tokenFetched && FlowHwSdkManager.getInstance().isLoginSuccess()){
            uploadMessageToken();
        }

    }

    public void initSdk(final Activity activity){

        try {
            LogUtil.d(logTag + " init start");
            // Passing the activity scopes the listener to it: Play services removes the listener
            // when the activity stops, and a result that arrives later is not recorded.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(activity, new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // On failure the token keeps its previous value and tokenFetched stays false,
                    // which keeps setToken from uploading.
                    if (!task.isSuccessful()) {
                        LogUtil.d(logTag + "getInstanceId failed : "+task.getException());
                        LogUtil.e("fcmToken err",task.getException());
                        return;
                    }
                    tokenFetched = true;
                    token = task.getResult();
                    LogUtil.d(logTag + " Token : "+ token);
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public void uploadMessageToken(){
        LogUtil.d(logTag +"uploadMessageToken start");

        // Re-posts itself every 3000 ms with no limit until the region appears. Each call made
        // while the region is missing starts another polling chain.
        if(TextUtils.isEmpty(IntenetUtil.getApiRegion())){
            // API region not known yet, retry later
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadMessageToken();
                }
            },3000);
        }else{
            requestBindPush();
        }
    }

    private void requestBindPush(){
        try {
            // The result is only logged, and a failure is not retried here. Success needs a
            // non-null body that parses as a JSON object whose ret is 1.
            SdkApi.getInstance().bindUser("1", new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestCode, Call call, Response response, Object obj) {
                    try {

                        if(obj == null){
                            LogUtil.e("bindPushTokenErr",new Throwable("data is null"));
                            return;
                        }
                        String data = String.valueOf(obj);
                        JSONObject rtJson = new JSONObject(data);
                        int ret = rtJson.optInt("ret");
                        String msg = rtJson.optString("msg");
                        // optInt yields 0 when ret is missing, so a body without ret counts as
                        // failure. For example {"ret":0,"msg":"x"} logs an error carrying x.
                        if (ret != 1) {
                            LogUtil.e("bindPushTokenErr",new Throwable(msg));
                            return;
                        }
                        LogUtil.d(logTag +"bindPush success");
                    }catch (Throwable t){
                        t.printStackTrace();
                        LogUtil.e("bindPushTokenErr",t);
                    }
                }

                @Override
                public void onFailure(int requestCode, Call call, String errMsg) {
                    LogUtil.e("bindPushTokenErr",new Throwable(errMsg));
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public void sendNotification(Context context,String title, String content){
        LogUtil.d(logTag + "start sendNotification");
        try {
            // A value from 0 to 999; for example, Math.random() of 0.4567 gives 456. It serves
            // both as the notification ID and as the PendingIntent request code. Notifications
            // with different IDs keep separate intents and stay visible together, while a repeated
            // ID replaces the earlier notification.
            int notifyID = (int) (Math.random()*1000);
            String pkg = context.getApplicationContext().getPackageName();
            // Resolves the launcher activity of the app's own package, which the tap intent then
            // targets explicitly by class name.
            String className = ApkInfo.getLauncherActivityNameByPackageName(context, pkg);
            Intent i = new Intent();
            i.setClassName(context, className);
            // Immutable, as Android 12 requires; the intent carries no extras, so every tap opens
            // the launcher activity.
            PendingIntent pendingIntent= PendingIntent.getActivity(context, notifyID, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Created once with the context from the first call; later calls reuse it even when
            // they pass a different context.
            if(notificationUtils ==null){
                notificationUtils = new NotificationUtils(context);
            }
            notificationUtils.sendNotification(notifyID,title,content,pendingIntent);
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(logTag + "sendNotification ",t);
        }

    }
}
