/*
 * Time helpers: Unix seconds, strings for the current time in GMT+8 or the device zone, day checks
 * on "yyyy-MM-dd" text, and an asynchronous fetch of the server time. getServiceTime asks SdkApi
 * for the time and reads the reply envelope with the SDKParams.Service keys. It then decodes the
 * payload with FmdszUtils, checks the device id the payload carries against DeviceInfoModel's id
 * for this device, and reports through FlowSdkCallback with Init.SUCCESS and the time, or
 * Init.FAIL. Every path of both network handlers ends in a call to callback.onFinished.
 */
package com.valrorel.sdk.overseassdk.commom;

import android.text.TextUtils;
import android.text.format.Time;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class TimeUtil {
    public static long unixTime() {
        // The fallback is returned only if the try block throws. Otherwise the result is whole
        // seconds, e.g. 1700000000999 ms gives 1700000000.
        long res = 19970701;
        try {
            res = System.currentTimeMillis() / 1000;
        } catch (Throwable ex) {
            ex.printStackTrace();
            LogUtil.e("TimeUtil unixTime, " + ex.getMessage());
        }
        return res;
    }

    public static String unixTimeString() {
        String res = "19970701";
        try {
            // Integer division truncates before concatenation with "" turns the number into a
            // decimal string.
            res = System.currentTimeMillis() / 1000 + "";
        } catch (Throwable ex) {
            ex.printStackTrace();
            LogUtil.e("TimeUtil unixTime, " + ex.getMessage());
        }
        return res;

    }

    public static String getTimeZoomTime(String tz) {
        // TimeZone.getTimeZone falls back to GMT for an unknown id, so a misspelt tz gives GMT's
        // date instead of an error.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone(tz));
        return sdf.format(new Date());
    }

    public static String now() {
        // Pinned to GMT+8, while now1 uses the device zone, so the two can differ by hours for the
        // same instant.
        Time time = new Time("GMT+8");
        time.setToNow();
        // Fields are zero-padded and joined by dashes, so these strings sort in time order as
        // text.
        return time.format("%Y-%m-%d-%H-%M-%S");
    }

    public static String now1() {
        Time time = new Time();
        time.set(System.currentTimeMillis());
        // Fourteen digits with no separators, in the device's default zone.
        return time.format("%Y%m%d%H%M%S");
    }

    public static String nowYYDDMM() {
        Time time = new Time("GMT+8");
        time.setToNow();
        return time.format("%Y-%m-%d %H:%M:%S");
    }

    public static String nowMinute() {
        Time time = new Time("GMT+8");
        time.setToNow();
        return time.format("%Y-%m-%d-%H-%M");
    }

    public static String nowHour() {
        Time time = new Time("GMT+8");
        time.setToNow();
        return time.format("%Y-%m-%d-%H");
    }

    public static String nowDay() {
        Time time = new Time("GMT+8");
        time.setToNow();
        return time.format("%Y-%m-%d");
    }


    /**
     * Parses in the device zone with getDateFormat and compares year and day-of-year. A null or
     * unparseable string ends in the catch and gives false. parse() reads only the leading date,
     * so text with a time after it is also accepted.
     */
    public static boolean isToday(String s) {
        try {
            Calendar now = Calendar.getInstance();
            now.setTime(new Date(System.currentTimeMillis()));
            Calendar c = Calendar.getInstance();
            Date date = getDateFormat().parse(s);
            c.setTime(date);
            if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                if (c.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0) {
                    return true;
                }
            }
        } catch (Throwable ex) {
        }

        return false;
    }

    public static boolean isTomorrow(String s) {
        try {
            Calendar now = Calendar.getInstance();
            now.setTime(new Date(System.currentTimeMillis()));
            // Calendar.add rolls into the next year when needed, so the year check still matches
            // across a year boundary.
            now.add(Calendar.DATE, 1);
            Calendar c = Calendar.getInstance();
            Date date = getDateFormat().parse(s);
            c.setTime(date);
            if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                if (c.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0) {
                    return true;
                }
            }
        } catch (Throwable ex) {
        }

        return false;
    }

    public static boolean isYesterday(String s) {
        try {
            Calendar now = Calendar.getInstance();
            now.setTime(new Date(System.currentTimeMillis()));
            // Moving now back one day before comparing makes a match mean "the day before today"
            // in the device zone.
            now.add(Calendar.DATE, -1);
            Calendar c = Calendar.getInstance();
            Date date = getDateFormat().parse(s);
            c.setTime(date);
            if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                if (c.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0) {
                    return true;
                }
            }
        } catch (Throwable ex) {
        }

        return false;
    }

    public static String getRegNameNow() {
        try {
            // Twelve digits with a two-digit year. DateFormat.format treats the Long argument as
            // epoch milliseconds.
            SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
            return format.format(System.currentTimeMillis());
        } catch (Throwable ex) {
            return "";
        }
    }


    public static SimpleDateFormat getDateFormat() {
        // A new ThreadLocal is created on each call, so every call returns a new formatter and no
        // two callers share one.
        ThreadLocal<SimpleDateFormat> threadSafeDate = new ThreadLocal<>();
        if (threadSafeDate.get() == null) {
            threadSafeDate.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return threadSafeDate.get();
    }

    public static String formatTime(long time) {
        // time is in epoch milliseconds and is shown in the device zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    public static String getRetentedUserDay(int day) {
        String dateStr;
        Calendar ca = Calendar.getInstance();
        // day is an offset from today. For example, -7 gives the date seven days ago and 0 gives
        // the same text as getDate().
        ca.add(Calendar.DATE, day);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dateStr = format.format(ca.getTime());
        return dateStr;
    }

    public static String getDate() {
        String dateStr;
        Calendar ca = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dateStr = format.format(ca.getTime());
        return dateStr;
    }

    public static void getServiceTime(final FlowSdkCallback callback) {
        LogUtil.d("getServiceTime start");
        SdkApi.getInstance().getTime(new OkHttpInterface.CallBack() {
            // Success here only means an HTTP response arrived. The checks below can still report
            // Init.FAIL.
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object object) {
                try {
                    if (object == null) {
                        throw new Exception("getServiceTime 返回data 为null");
                    }
                    String data = String.valueOf(object);
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt returns 0 for a missing or non-numeric "ret", which is not SUCCESS,
                    // so that reply goes to the failure callback.
                    final int ret = jsonObject.optInt(SDKParams.Service.RET);
                    final String msg = jsonObject.optString(SDKParams.Service.MSG);
                    if (ret != SDKParams.SdkApi.SUCCESS) {
                        callback.onFinished(ret, MyCommon.failCallback(msg));
                        return;
                    }
                    // A missing content object throws, and the catch below turns it into Init.FAIL
                    // with the generic message.
                    JSONObject content = jsonObject.optJSONObject(SDKParams.Service.CONTENT);
                    if (content == null) {
                        throw new Exception("getServiceTime 返回content为null");
                    }
                    String ser = content.optString("data");
                    if (TextUtils.isEmpty(ser)) {
                        Exception throwable = new Exception("getServiceTime content is null");
                        LogUtil.e("getServiceTime err", throwable);
                        callback.onFinished(SDKParams.Init.FAIL, MyCommon.failCallback("get Service Time err"));
                        return;
                    }
                    // Decoded payload is split on "_^"; the middle part holds "time,did"
                    ser = FmdszUtils.getFmdszUtils().decode(ser);
                    // With limit 3, text with no separator gives a one-element array, so [1]
                    // throws and the catch reports Init.FAIL.
                    ser = ser.split("_\\^", 3)[1];
                    if (TextUtils.isEmpty(ser)) {
                        Exception throwable = new Exception("getServiceTime content is null");
                        LogUtil.e("getServiceTime err", throwable);
                        callback.onFinished(SDKParams.Init.FAIL, MyCommon.failCallback("get Service Time err"));
                        return;
                    }
                    // Limit 2 splits only at the first comma, so commas after it stay in the id.
                    // With no comma, split[1] throws and is caught.
                    String[] split = ser.split(",", 2);
                    String ser_did = split[1];
                    String ser_time = split[0];
                    String device_did = DeviceInfoModel.getInstance().getDeviceID(FlowOverseasApplication.getApp());
                    // The reply is accepted only if the id it carries equals this device's id, so
                    // a time fetched for another device is rejected.
                    if (!ser_did.equals(device_did)) {
                        Exception throwable = new Exception("getServiceTime 返回的did跟用户当前did不匹配,返回did为:" + ser_did + ",用户当前did:" + device_did);
                        LogUtil.e("getServiceTime err", throwable);
                        callback.onFinished(SDKParams.Init.FAIL, MyCommon.failCallback("get Service Time err"));
                        return;
                    }
                    JSONObject js = new JSONObject();
                    js.put(SDKParams.Service.RET, SDKParams.Init.SUCCESS);
                    js.put(SDKParams.Service.MSG, msg);
                    // The time is passed on as the string received. It is not parsed or
                    // range-checked.
                    js.put("time", ser_time);
                    callback.onFinished(SDKParams.Init.SUCCESS, js);
                    LogUtil.d("getServiceTime finish");
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    LogUtil.e("getServiceTime err", ex);
                    callback.onFinished(SDKParams.Init.FAIL, MyCommon.failCallback("get Service Time err"));
                }
            }


            // The transport error text is only logged. The callback gets Init.FAIL and the fixed
            // message "service err".
            @Override
            public void onFailure(int requestCode, Call call, String err) {
                LogUtil.e("getServiceTime err", new Throwable(err));
                callback.onFinished(SDKParams.Init.FAIL, MyCommon.failCallback("service err"));
            }
        });
    }

}
