/*
 * Derives a persistent device ID, a screen cutout height and a hash of the app's signing
 * certificate. getDeviceID tries a stored value first, then the Android ID from DeviceInfo, then a
 * random UUID, and it stores the value it picks. After the first success later calls therefore
 * return the same ID. The MD5 helper hashes the signature bytes and can also be called on its own.
 */
package com.valrorel.sdk.overseassdk.commom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;

import androidx.core.content.ContextCompat;

import java.security.MessageDigest;
import java.util.UUID;

public class DeviceInfoModel {
    private static final String TAG = "[DeviceInfoModel]";
    private static final DeviceInfoModel instance = new DeviceInfoModel();

    public static DeviceInfoModel getInstance() {
        return instance;
    }

    public static final String DEVICE_ID = "device_id";

    public static String DEFAULT = "";

    /**
     * Order matters: a stored value wins even if the Android ID changes later, and a stored ""
     * counts as missing. Any failure is logged, and the method returns whatever deviceId held at
     * that point, which may be "".
     */
    public String getDeviceID(Context context) {
         String deviceId = "";
        try {
             deviceId = SpUtil.getInstance().getSpData(context, "device_info", DeviceInfoModel.DEVICE_ID);
            if (!TextUtils.isEmpty(deviceId)) {
                LogUtil.d("deviceId :" + deviceId);
                return deviceId;
            }
             deviceId = DeviceInfo.getInstance().getAndroidID(context);
            if (!TextUtils.isEmpty(deviceId)) {
                SpUtil.getInstance().saveSp(context, "device_info", DeviceInfoModel.DEVICE_ID, deviceId);
                LogUtil.d("deviceId :" + deviceId);
                return deviceId;
            }
             // Fallback when no Android ID can be read: a random UUID, saved so that later calls
             // return it from the store.
             deviceId = UUID.randomUUID().toString();
            SpUtil.getInstance().saveSp(context, "device_info", DeviceInfoModel.DEVICE_ID, deviceId);
            LogUtil.d("[SD Card] sp里有deviceId 准备保存到sdCard里");
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                LogUtil.d("[SD Card] 有读取权限 准备保存到sdCard里");
            }
            LogUtil.d("[SD Card] Random DeviceID Success , DeviceID : " + deviceId);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("[DeviceInfoModel] getDeviceID", e);
        }
        return deviceId;
    }

    /**
     * On API 29 and above this returns the top safe inset of the display cutout, or 0 when there
     * is no cutout. bottomHeight matters only below that level, where it is read as per-mille of
     * the window height: a 2000 px window and 30 give 2000 * 30 / 1000 = 60, using integer
     * division.
     */
    public int getCutoutHeight(Activity activity, int bottomHeight){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayCutout cutout = display.getCutout();
            if (cutout == null) {
                LogUtil.d("[DeviceInfoModel] cutout is null");
                return 0;
            }
            LogUtil.d("[DeviceInfoModel]cutout SafeInsetBottom: " + cutout.getSafeInsetBottom());
            LogUtil.d("[DeviceInfoModel]cutout getSafeInsetRight: " + cutout.getSafeInsetRight());
            LogUtil.d("[DeviceInfoModel]cutout getSafeInsetTop: " + cutout.getSafeInsetTop());
            LogUtil.d("[DeviceInfoModel]cutout getSafeInsetLeft: " + cutout.getSafeInsetLeft());
            return cutout.getSafeInsetTop();
        }else {
            return DensityUtil.getWindowHeight(activity)  * bottomHeight / 1000;
        }
    }



    /**
     * 获取签名 md5
     */
    public String getSignMd5Str(Context context) {
        try {
            // Hashes only the first signature; an empty array or a failed lookup lands in the
            // catch and returns "".
            @SuppressLint("PackageManagerGetSignatures") PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            return encryptionMD5((signs[0].toByteArray()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }



    /**
     * Lower-case hex of the MD5 digest, two characters per byte, so 32 characters. A byte 0x0A
     * gives "a", which is padded to "0a". If hashing fails the buffer is still empty and "" comes
     * back.
     */
    public String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest ;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return md5StrBuff.toString();
    }

}
