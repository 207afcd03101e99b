/*
 * Loads Firebase Remote Config and turns its values into SDK settings: an update prompt, an API
 * URL, allowed login types, an ad-revenue flag and an A/B test payload. init must run first, since
 * it creates the FirebaseRemoteConfig instance and stores the fetched values that the getters and
 * getAbConfig read later. Its callback reports 1 with an empty object after both success and
 * failure. getAbConfig answers from the cached payload once a fetch has succeeded; otherwise it
 * fetches again before answering. All state sits in one eagerly created shared instance.
 */
package com.valrorel.sdk.overseassdk.statistics;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.commom.ApkInfo;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.ui.fragment.UpdateDialogFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class FlowFirebaseRemoteConfig {

    private  static  final String  logTag = "[FlowFirebaseRemoteConfig]";
    private static FlowFirebaseRemoteConfig instance = new FlowFirebaseRemoteConfig();
    public static FlowFirebaseRemoteConfig getInstance(){return instance;}

    private   FirebaseRemoteConfig remoteConfig ;

    /**
     * The merged A/B payload from setAbTestConfig: either an empty string or the string form of a
     * JSON object.
     */
    private String abContent = "";
    /**
     * Public, and overwritten from the ab_id key on each successful init and on each refetch in
     * getAbConfig.
     */
    public String abId = "";
    private String initConfig = "";
    private String apiUrl = "";
    private String loginTypes = "";
    /**
     * Records whether the last fetchAndActivate started by init succeeded; getAbConfig refetches
     * while it is false.
     */
    private boolean configFetched = false;
    /**
     * Stays "0" until a successful fetch replaces it with the raw skip_third_adrevenue string,
     * which is empty if the key has no value.
     */
    private String skipThirdAdRevenue = "0";
    /**
     * Raised when an empty api_url arrives and never cleared, even if a later fetch supplies a
     * URL.
     */
    private boolean apiUrlEmpty = false;
    private ArrayList<String> loginList = new ArrayList<>();


    public String getSkipThirdAdRevenue(){
        return skipThirdAdRevenue;
    }

    public String getLoginTypes(){
        return loginTypes;
    }

    public void init(final Activity activity, final FlowSdkCallback callback){
        if(activity == null){
            String err = "OsFirebaseRemoteConfig init fail , activity is null";
            LogUtil.d(logTag + err);
            LogUtil.e(logTag + " init",new Throwable(err));
            return;
        }
        try {
            if(remoteConfig == null){
                remoteConfig = FirebaseRemoteConfig.getInstance();
            }
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(720)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // These calls are started without waiting for their tasks. The values are read only in
            // the fetchAndActivate listener below.
            remoteConfig.fetch();
            remoteConfig.activate();

            remoteConfig.getAll();
            final FlowFirebaseRemoteConfig _this = this;
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            try {
                                _this.configFetched = task.isSuccessful();
                                if(_this.configFetched){
                                    LogUtil.d(logTag + "mFirebaseRemoteConfig task isSuccessful");
                                    Boolean result = task.getResult();
                                    LogUtil.d(logTag + "result = "+ result);
                                    // getString returns an empty string for a key with no value,
                                    // and each setter below treats an empty string as absent.
                                    String initConfig = _this.remoteConfig.getString("update");
                                    String apiUrl = _this.remoteConfig.getString("api_url");
                                    _this.loginTypes = _this.remoteConfig.getString("login_types");
                                    String jsContent = _this.remoteConfig.getString("js_content");
                                    _this.skipThirdAdRevenue = _this.remoteConfig.getString("skip_third_adrevenue");
                                    LogUtil.d(logTag + "skip_third_adrevenue:"+_this.skipThirdAdRevenue);
                                    LogUtil.d(logTag + "initConfig:"+initConfig);
                                    LogUtil.d(logTag + "apiUrl:"+apiUrl);
                                    LogUtil.d(logTag + "loginTypes:"+loginTypes);
                                    LogUtil.d(logTag + "js_content:"+jsContent);
                                    // The update range is checked against the installed version on
                                    // every successful init, so the prompt can open again on each
                                    // launch that falls inside the range.
                                    _this.setUpdateConfig(activity,initConfig);
                                    _this.setApiUrlConfig(apiUrl);
                                    _this.setLoginTypesConfig(loginTypes);
                                    _this.abId = _this.remoteConfig.getString("ab_id");
                                    String ab_content = _this.remoteConfig.getString("ab_content");
                                    _this.setAbTestConfig(ab_content,jsContent);
                                    LogUtil.d(logTag + "ab_id:"+_this.abId);
                                    LogUtil.d(logTag + "abcontent:"+ab_content);
                                }else{
                                    Exception exception = task.getException();
                                    if(exception == null){
                                        LogUtil.e(logTag+"remoteConfig_exception",new Throwable("remoteConfig exception 並且exception為null"));
                                    }else{
                                        LogUtil.e(logTag+"remoteConfig_exception",exception);
                                    }
                                }
                            }catch (Throwable t){
                                t.printStackTrace();
                                LogUtil.e(logTag+"_init-onComplete",t);
                            }
                            // Runs after both success and failure, so the caller cannot tell from
                            // this callback whether values were loaded; configFetched records
                            // that.
                            callback.onFinished(1,new JSONObject());
                        }
                    });
        }catch (Throwable t){
            t.printStackTrace();
            callback.onFinished(1,new JSONObject());
            LogUtil.e(logTag + "_init",t);
        }

    }

    public void getAbConfig(final Activity activity, final FlowSdkCallback callback){
        // After a successful init abContent is already filled, so the answer is built without a
        // network call, wrapped as {"ret":1,"msg":"success","content":{...}}.
        if(configFetched){
            try {
                JSONObject content = new JSONObject();
                content.put("ret",1);
                content.put("msg","success");
                if(TextUtils.isEmpty(abContent)){
                    content.put("content",new JSONObject());
                }else{
                    content.put("content",new JSONObject(abContent));
                }
                callback.onFinished(1,content);
            }catch (Throwable t){
                t.printStackTrace();
            }
        }else{
            final FlowFirebaseRemoteConfig _this = this;
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // Reads values even when the task failed, so the answer then carries
                            // the last activated values, or empty ones. remoteConfig must already
                            // exist, which init provides, and configFetched is left unchanged.
                            _this.abId = _this.remoteConfig.getString("ab_id");
                            String abContent = _this.remoteConfig.getString("ab_content");
                            String jsContent = _this.remoteConfig.getString("js_content");
                            _this.setAbTestConfig(abContent,jsContent);
                            try {
                                JSONObject content = new JSONObject();
                                content.put("ret",1);
                                content.put("msg","success");
                                if(TextUtils.isEmpty(_this.abContent)){
                                    content.put("content",new JSONObject());
                                }else{
                                    content.put("content",new JSONObject(_this.abContent));
                                }
                                callback.onFinished(1,content);
                            }catch (Throwable t){
                                t.printStackTrace();
                            }
                        }
                    });
        }
    }

    // Merges js_content keys into ab_content without overwriting existing ones
    private void setAbTestConfig(String abContent,String jsContent){
        // For example, ab_content {"a":1} and js_content {"a":2,"b":3} give {"a":1,"b":3}. With an
        // empty ab_content the js_content object is used alone. An invalid ab_content makes the
        // result an empty string, while an invalid js_content is ignored when ab_content is valid.
        try {
            if(TextUtils.isEmpty(abContent)){
                this.abContent = jsContent.isEmpty() ? jsContent : new JSONObject(jsContent).toString();
                return;
            }
            JSONObject abcontent = new JSONObject(abContent);

            JSONObject jsContentJson = null;

            if(!jsContent.isEmpty()){
                try {
                    jsContentJson= new JSONObject(jsContent);
                }catch (Throwable t){
                    t.printStackTrace();
                }
            }
            if(jsContentJson != null){
                Iterator<String> keys = jsContentJson.keys();
                while (keys.hasNext()) {
                    String keyName = keys.next();
                    if(!abcontent.has(keyName)){
                        abcontent.put(keyName,jsContentJson.get(keyName));
                    }
                }
            }
            this.abContent = abcontent.toString();
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e("setAbTestConfig",t);
            this.abContent = "";
        }
    }

    // Format: "min,max,url"; shows the update dialog when min < current < max
    private void setUpdateConfig(Activity activity,String updateConfig) {
        if(updateConfig.isEmpty()){
            return;
        }
        try {
            // The limit of 3 keeps any commas after the second one inside the URL part. An empty
            // min parses to 0, so every version below max qualifies.
            String []configs = updateConfig.split(",",3);
            if(configs.length != 3){
                throw new Exception("updateConfig 不能分割成长度为3的数组 updateConfig:"+updateConfig);
            }
            if(configs[1].isEmpty() || configs[2].isEmpty()){
                throw new Exception("updateConfig max 或 url 为空 updateConfig:"+updateConfig);
            }
            // For "1.0,2.0,u", min is 1000000 and max is 2000000. An installed 1.5 gives 1500000
            // and the dialog opens, while exactly 1.0 or 2.0 does not, because both comparisons
            // are strict.
            int min = parseVer(configs[0]);
            int max = parseVer(configs[1]);
            int now = parseVer(ApkInfo.getApkVersion(activity));
            if(max == 0){
                throw new Exception("updateConfig max 解析后为0 updateConfig:"+updateConfig);
            }

            if(min < now && now < max){
                showUpdateFragment(activity,configs[2]);
            }
        }catch (Throwable t){
            LogUtil.e(logTag + " updateConfig",t);
            t.printStackTrace();
        }



    }



    // Each dot-separated part is weighted by a power of 100 from the left (up to four parts), so
    // "1.2" and "1.2.0" are equal
    private int parseVer(String ver){

        if(ver.isEmpty()){
            return 0;
        }
        int result = 0;
        try {
            // For example, "1.2.3" gives 1*1000000 + 2*10000 + 3*100 = 1020300. A part above 99
            // spills into the next weight. A non-numeric part ends parsing with the sum so far, so
            // "1.x" yields 1000000.
            String []parts = ver.split("\\.");
            for(int x = 0; x < parts.length; x++){
                result += Integer.parseInt(parts[x])*Math.pow(100,3-x);
            }
            LogUtil.d(logTag + "parseVer:"+result);
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(logTag +"parseVer_err",t);
        }

        return result;
    }

    /**
     * Compares versions by removing the dots and reading the digits as one integer, so "1.2.3"
     * becomes 123. With an empty first field, any installed version below the second field
     * prompts; otherwise only versions strictly between the two do.
     */
    private void setInitConfig(String initConfig,final Activity activity){
        if(TextUtils.isEmpty(initConfig)){
            return;
        }
        String []configs = initConfig.split(",");
        if(TextUtils.isEmpty(configs[1])){
            return;
        }
        String apkVersion = ApkInfo.getApkVersion(activity);
        try {
            int newVersion = Integer.parseInt(configs[1].replace(".",""));
            int nowVersion = Integer.parseInt(apkVersion.replace(".",""));
            if(TextUtils.isEmpty(configs[0])){
                if(newVersion > nowVersion){
                    showUpdateFragment(activity,configs[2]);
                }
                return;
            }
            int oldVersion = Integer.parseInt(configs[0].replace(".",""));
            if(oldVersion < nowVersion && nowVersion < newVersion){
                showUpdateFragment(activity,configs[2]);
            }
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e("setInitConfig",t);
        }

    }

    private void showUpdateFragment(Activity activity,String path){
        try {


        UpdateDialogFragment dialog = new UpdateDialogFragment();
        dialog.disableBackPress(false);
        Bundle bundle = new Bundle();
        bundle.putString("url",path);
        dialog.setBundleInfo(bundle);
        // Uses the framework FragmentManager. commitAllowingStateLoss lets the dialog be added
        // even after the activity has saved its state, where a plain commit would throw.
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog,"");
        fragmentTransaction.commitAllowingStateLoss();
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e(logTag + " showUpdateFragment",t);
        }
    }

    public boolean getIsApiEmpty(){
        return apiUrlEmpty;
    }

    public String getApiUrl(){
        return apiUrl;
    }

    public void setApiUrlConfig(String apiUrlConfig) {
        try {
            // A non-empty value replaces the stored URL. An empty one leaves the previous URL in
            // place and only raises the empty flag.
            if(!TextUtils.isEmpty(apiUrlConfig)){
                LogUtil.d(logTag + " setApiUrlConfig start apiUrlConfig:" + apiUrlConfig);
                this.apiUrl = apiUrlConfig;
            }else{
                apiUrlEmpty = true;
            }
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e("setApiUrlConfig",t);
        }
    }

    /**
     * Returns the live list, so callers see later additions and can also modify it.
     */
    public ArrayList<String> getLoginList(){
        return loginList;
    }

    public void setLoginTypesConfig(String loginTypes){
        try {
            if(!TextUtils.isEmpty(loginTypes)){
                String []types = loginTypes.split(",");
                // Appends without clearing, so each successful init adds the parsed types again.
                // Entries are kept exactly as split, so "a, b" gives "a" and " b".
                loginList.addAll(Arrays.asList(types));
            }
        }catch (Throwable t){
            t.printStackTrace();
            LogUtil.e("setLoginTypesConfig",t);
        }
    }
}
