/*
 * Runs Android runtime permission requests for a host Activity and reports the outcome through a
 * FlowSdkCallback, always with code 1 on success paths. onRequestRunPermission waits 700 ms on the
 * main thread. Then onRunPermission skips the request on old or Android 11+ setups, gathers the
 * ungranted permissions into mPermissions and calls ActivityCompat.requestPermissions with request
 * code 1. The host must forward onRequestPermissionsResult and onResume to this object. The result
 * handler stores storage and phone-state outcomes in shared preferences and, when the channel
 * config forces it, shows a retry or settings dialog. The fields callback, type,
 * requesPermissionLists and isShowConfig carry state between these calls and are shared by every
 * caller of the singleton.
 */
package com.valrorel.sdk.overseassdk.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valrorel.sdk.overseassdk.commom.DeviceInfo;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PermissionManager {

    /**
     * Eagerly created singleton; the public field and getInstance return the same object.
     */
    public static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * Set to true when a dialog sends the user to the app settings screen; onResume checks it and
     * clears it, so the recheck runs once per visit to settings.
     */
    private boolean isShowConfig = false;
    /**
     * Callback from the most recent request; onRequestPermissionsResult reports through it and
     * skips reporting if it is still null.
     */
    private FlowSdkCallback callback;
    /**
     * Full permission list from the last onRunPermission, granted or not, kept so onResume can
     * recheck the whole set after settings.
     */
    private List<String> requesPermissionLists = new ArrayList<String>();

    /**
     * Extra permissions merged into the caller's list; onRunPermission replaces it with an empty
     * array once the game_tips flag is stored.
     */
    private String[] sdkPermissionList = new String[]{};

    /**
     * Permissions not yet granted. The request dialog is built from this list, and
     * onRunPermission refills it on each run.
     */
    private List<String> mPermissions = new ArrayList<>();

    /**
     * Entry point. Once game_tips is stored true by an earlier result, the caller's list is
     * ignored and mPermissions stays empty, so onRunPermission reports success without prompting.
     * The callback is assigned inside the delayed task, not at call time.
     */
    public void onRequestRunPermission(final Activity activity, final List<String> permissions, final FlowSdkCallback callBack) {
        if (activity == null) return;
        this.mPermissions = new ArrayList<>();
        // The delay runs on the main looper; any exception inside is only printed, so the callback
        // then never fires.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    callback = callBack;
                    if (!SpUtil.getInstance().getBoolean(activity, "permission_info", "game_tips")) {
                        if (permissions != null) {
                            mPermissions = permissions;
                        }
                    }
                    onRunPermission(activity, mPermissions, callback);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 700);
    }

    /**
     * Requests the caller's list as given, with no version check and no filtering of already
     * granted permissions; an empty list reports success at once. The list must be non-null and an
     * ArrayList.
     */
    public void onReqPermission(Activity activity, List<String> permissions, FlowSdkCallback callBack) {
        if (permissions.size() > 0) {
            try {
                callback = callBack;
                startRequestPermissions(activity, (ArrayList<String>) permissions);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.d("PermissionManager onRequestRunPermission Success");
            callBack.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
        }
    }

    /**
     * Leaves type and mPermissions untouched, so the result handler uses whatever type an earlier
     * call left.
     */
    public void startRequestPermissions(Activity activity, ArrayList<String> permissions) {
        if (activity == null) return;
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
        }
    }

    /**
     * Three cases succeed without prompting. For example, target 30 on a device at level 31
     * succeeds, a device at level 22 succeeds, and target 22 on a level-28 device succeeds. The
     * device level is parsed from a string, so a non-numeric value throws and is swallowed with no
     * callback.
     */
    public void onRunPermission(Activity activity, List<String> permissions, FlowSdkCallback callBack) {
        try {
            if (activity.getApplicationInfo().targetSdkVersion >= 30 && Integer.parseInt(DeviceInfo.getInstance().getAndroidSDKLevel()) >= 30) {
                LogUtil.d("onRequestRunPermission:目标版本跟系统版本均大于等于Android11，不申请权限");
                callBack.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
            } else if (Integer.parseInt(DeviceInfo.getInstance().getAndroidSDKLevel()) < Build.VERSION_CODES.M) {
                callBack.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
            }else if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                LogUtil.d("PermissionManager SDK API < 23 , onRequestRunPermission Success");
                callBack.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
            } else {
                // A null or empty list is swapped for a fresh one so the merge below can add to
                // it; a non-empty caller list is modified in place.
                if (permissions == null || permissions.size() <= 0) {
                    LogUtil.d("PermissionManager onRequestRunPermission , game permissions is null or size is 0");
                    permissions = new ArrayList<String>();
                }
                if (SpUtil.getInstance().getBoolean(activity, "permission_info", "game_tips")) {
                    // 如有的话 那么就不展示sdk的
                    sdkPermissionList = new String[]{};
                }
                for (String per : sdkPermissionList) {
                    if (!permissions.contains(per)) {
                        permissions.add(per);
                    }
                }
                callback = callBack;
                // Stored before filtering so that onResume later rechecks every requested
                // permission, not just the ones that were missing.
                requesPermissionLists = permissions;
                LogUtil.d("PermissionManager onRequestRunPermission , requesPermissionLists : " + requesPermissionLists.toString());
                // Rebuilt with only ungranted permissions and no duplicates. For example, [CAMERA,
                // READ_PHONE_STATE, CAMERA] with CAMERA granted becomes [READ_PHONE_STATE].
                mPermissions = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED &&
                            !mPermissions.contains(permission)) {
                        mPermissions.add(permission);
                    }
                }
                if (mPermissions.size() <= 0) {
                    LogUtil.d("PermissionManager onRequestRunPermission Success");
                    callBack.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
                } else {
                    try {
                        // DEFAULT mode routes a later denial to the requestFail dialog.
                        startRequestPermissions(activity, Type.DEFAULT);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Either Type.DEFAULT or Type.ACTIVITY. It picks the denial dialog and decides whether the
     * activity finishes on a full grant.
     */
    private String type = "";

    /**
     * Requests mPermissions, not a passed list. If mPermissions is empty, no request is sent and
     * type keeps its old value.
     */
    public void startRequestPermissions(Activity activity, String type) {
        if (activity == null) return;
        if (mPermissions.size() > 0) {
            this.type = type;
            ActivityCompat.requestPermissions(activity, mPermissions.toArray(new String[mPermissions.size()]), 1);
        }
    }

    /**
     * Does nothing unless a settings dialog was shown. ACTIVITY mode asks again for the same
     * mPermissions. DEFAULT reruns onRunPermission on the full stored list, so permissions granted
     * in settings are filtered out and success is reported if none remain.
     */
    public void onResume(Activity activity) {
        LogUtil.d("PermissionManager onResume");
        try {
            if (isShowConfig) {
                LogUtil.d("PermissionManager onResume , isShowConfig = true");
                isShowConfig = false;
                if (Type.ACTIVITY.equals(type)) {
                    startRequestPermissions(activity, Type.ACTIVITY);
                } else {
                    onRunPermission(activity, requesPermissionLists, callback);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only request code 1. An empty grantResults array, as after an interrupted request,
     * changes nothing and fires no callback.
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("PermissionManager onRequestPermissionsResult start");
        // Each object gets tab_a for the category and tab_b for the outcome. It stays an empty
        // object when its permission was not in this result.
        JSONObject storagePermissionJson = new JSONObject();
        JSONObject devicePermissionJson = new JSONObject();
        switch (requestCode) {
            case 1:
                try {
                    if (grantResults.length > 0) {
                        List<String> deniedPermissions = new ArrayList<>();
                        for (int i = 0; i < grantResults.length; i++) {
                            String permission = permissions[i];
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                // 权限请求失败
                                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    storagePermissionJson.put("tab_a", "storage");
                                    // After a denial, a false rationale flag means the system will
                                    // not show the prompt again, so it is recorded as "4".
                                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                        LogUtil.d("始终拒绝了储存权限");
                                        // "4"为始终拒绝，"2"为选择拒绝，"1"为允许
                                        storagePermissionJson.put("tab_b", "4");
                                    } else {
                                        LogUtil.d("拒绝了储存权限");
                                        storagePermissionJson.put("tab_b", "2");
                                    }
                                }
                                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                                    devicePermissionJson.put("tab_a", "device");
                                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                        LogUtil.d("始终拒绝了设备权限");
                                        // "4"为始终拒绝，"2"为选择拒绝，"1"为允许
                                        devicePermissionJson.put("tab_b", "4");
                                    } else {
                                        LogUtil.d("拒绝了设备权限");
                                        devicePermissionJson.put("tab_b", "2");
                                    }
                                }
                                deniedPermissions.add(permissions[i]);
                            } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                // 权限请求成功
                                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    storagePermissionJson.put("tab_a", "storage");
                                    storagePermissionJson.put("tab_b", "1");
                                    LogUtil.d("允许了储存权限");
                                } if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                                    devicePermissionJson.put("tab_a", "device");
                                    devicePermissionJson.put("tab_b", "1");
                                    LogUtil.d("允许了设备权限");
                                }
                            }
                        }
                        // Written after every non-empty result, which makes later
                        // onRequestRunPermission calls drop the caller's list. Both JSON values
                        // are overwritten each time, so a result without storage stores "{}".
                        SpUtil.getInstance().saveSp(activity, "permission_info", "game_tips", true);
                        SpUtil.getInstance().saveSp(activity, "permission_info", "storagePermissionJson", storagePermissionJson.toString());
                        SpUtil.getInstance().saveSp(activity, "permission_info", "devicePermissionJson", devicePermissionJson.toString());

                        if (deniedPermissions.isEmpty()) {
                            LogUtil.d("PermissionManager onRequestPermissionsResult Success");
                            // In ACTIVITY mode the hosting activity is finished before the
                            // callback fires.
                            if (Type.ACTIVITY.equals(type)) {
                                activity.finish();
                            }
                            if (callback != null) {
                                callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
                            }
                        } else {
                            // Any channel value other than the exact string "false", including
                            // null, counts as forced. When not forced, denials still report code 1
                            // success.
                            final boolean isForce = !"false".equals(MyCommon.getChannelXml(activity, "YH_FORCE_PERMISSION"));
                            if (!isForce) {
                                if (callback != null) {
                                    callback.onFinished(1, MyCommon.jsonMsg("权限申请成功"));
                                }
                                return;
                            }
                            // DEFAULT mode shows the dialog that offers both a retry and a trip to
                            // settings.
                            if (!Type.ACTIVITY.equals(type)) {
                                LogUtil.d("PermissionManager type != activity , run default mode");
                                requestFail(activity, deniedPermissions);
                            } else {
                                // If any denied permission can still be prompted for,
                                // activityRequestFail asks again. Settings via
                                // activityRequestFail2 is used only when every denial is
                                // permanent. For example, CAMERA with rationale true plus
                                // READ_PHONE_STATE with rationale false goes to
                                // activityRequestFail.
                                boolean isOK = true;
                                for (String des : deniedPermissions) {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, des)) {
                                        LogUtil.d("PermissionManager 其中一个拒绝的权限是没有选择 不再提示的 , 所以需要先跑完弱提示的权限先");
                                        isOK = false;
                                        break;
                                    }
                                }
                                if (!isOK) {
                                    activityRequestFail(activity, deniedPermissions);
                                } else {
                                    activityRequestFail2(activity, deniedPermissions);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Values for the type field, compared with equals.
     */
    public static class Type {
        public static final String DEFAULT = "default";
        public static final String ACTIVITY = "activity";
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one button. Retry loops back into
     * onRequestPermissionsResult with the same callback and type, and the settings button relies
     * on onResume to recheck. UIManager.getString supplies resource ids by name for
     * activity.getString.
     */
    public void requestFail(final Activity activity, final List<String> permissions) {
        LogUtil.d("PermissionManager requestFail , permissions : " + permissions.toString());
        try {
            new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false)
                    .setTitle(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail")))
                    .setMessage(activity.getString(UIManager.getString(activity, "bn_sdk_permission_prompt")))
                    .setPositiveButton(activity.getString(UIManager.getString(activity, "bn_sdk_reacquire")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks again only for the permissions denied in this round, using
                            // request code 1 so the same handler receives the result.
                            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
                        }
                    }).setNegativeButton(activity.getString(UIManager.getString(activity, "bn_sdk_open_setting")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    // Set after launching settings so the activity's next onResume triggers the
                    // recheck.
                    isShowConfig = true;
                }
            }).create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Used in ACTIVITY mode while some denial is not yet permanent. Its single button re-requests
     * the denied permissions and offers no settings route.
     */
    public void activityRequestFail(final Activity activity, final List<String> permissions) {
        LogUtil.d("PermissionManager activityRequestFail , permissions : " + permissions.toString());
        try {
            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setCancelable(false)
                    .setTitle(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_title")))
                    .setMessage(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_text")))
                    .setPositiveButton(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_btn_text")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
                        }
                    }).create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Used in ACTIVITY mode when every denial is permanent. Its single button opens app settings,
     * and onResume then asks again for mPermissions because type is still ACTIVITY.
     */
    public void activityRequestFail2(final Activity activity, final List<String> permissions) {
        LogUtil.d("PermissionManager activityRequestFail2 , permissions : " + permissions.toString());
        try {
            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setCancelable(false)
                    .setTitle(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_title_2")))
                    .setMessage(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_text_2")))
                    .setPositiveButton(activity.getString(UIManager.getString(activity, "bn_sdk_permission_fail_btn_text_2")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                            isShowConfig = true;
                        }
                    }).create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
