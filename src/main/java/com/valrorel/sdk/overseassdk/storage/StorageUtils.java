/*
 * Saves and loads a per-account save blob through URLs handed out by SdkApi.getStorageUrl, which
 * are cached in SpUtil together with their expiry. saveData and loadData both first require a
 * bound account, then look up the cached URL under a key built from the stored login uid and the
 * caller's key. When that URL is absent or expired they fetch new put and get URLs, cache both,
 * and call themselves again. Uploads are LZ4-compressed, RC4-encoded with rc4Key and followed by a
 * 4-byte CRC32; downloads check the CRC and reverse these steps. Results reach the FlowSdkCallback
 * as code 1 with ret 1 on success, or code 0 otherwise.
 */
package com.valrorel.sdk.overseassdk.storage;

import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.commom.FlowLZ4Utils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.RC4;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.login.manager.SwitchAccountManager;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class StorageUtils {
    /**
     * Shared instance created at class load; getInstance returns this same object, and the class
     * keeps no per-call fields, only SharedPreferences entries.
     */
    private static StorageUtils defaultInstance = new StorageUtils();
    private static String logTag = "[StorageUtils]";

    public static StorageUtils getInstance() {
        return defaultInstance;
    }

    /**
     * Passed to RC4.RC4Base both when encoding in saveData and when decoding in loadData, so both
     * sides must use the same value or earlier saves stop decoding.
     */
    private final static String rc4Key = "YOUR_RC4_KEY";

    /**
     * Uploads data for key and reports through callback, either directly or from an asynchronous
     * network callback. When no valid put URL is cached, a URL request runs first and then this
     * method is re-entered.
     */
    public void saveData(final String key, final String data, final FlowSdkCallback callback) {
        try {
            // An unbound account gets ret 2, "need to bind", with code 0 and no network request.
            if (!SwitchAccountManager.getInstance().isBinding()) {
                JSONObject object = new JSONObject();
                object.put("ret", 2);
                object.put("msg", "need to bind");
                callback.onFinished(0, object);
                return;
            }
            // SharedPreferences keys combine the stored login uid and the caller key. For example,
            // uid 1001 and key "slot1" give "put_url,1001,slot1" and "get_url,1001,slot1".
            final String putUrlKey = "put_url," + SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid") + "," + key;
            final String getUrlKey = "get_url," + SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid") + "," + key;
            // The cached value has the form url + "FLOW!APP@#" + expire. An empty value means
            // nothing is cached for this uid and key yet.
            String putUrl = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), putUrlKey, putUrlKey);
            // True when nothing is cached or the expiry has passed; only then is a fresh URL pair
            // requested from the server.
            if (isReGetPutUrl(putUrl)) {
                SdkApi.getInstance().getStorageUrl(key, new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int requestCode, Call call, Response response, Object body) {
                        // A null body counts as failure and is logged together with the response
                        // before the generic save-failed message.
                        if (body == null) {
                            LogUtil.e(logTag + "_getStorageUrl", new Throwable("请求put_url 返回data为null,response:" + response.toString()));
                            callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
                            return;
                        }
                        String result = String.valueOf(body);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int ret = jsonObject.optInt("ret");
                            String msg = jsonObject.optString("msg");
                            // ret 0 means the server refused; its msg is passed to the caller
                            // unchanged.
                            if (ret == 0) {
                                LogUtil.d(logTag + "ret=" + msg);
                                LogUtil.e(logTag + "存档ret为0", new Throwable(msg));
                                callback.onFinished(0, MyCommon.failCallback(msg));
                                return;
                            }
                            if (ret == 1) {
                                JSONObject content = jsonObject.optJSONObject("content");
                                if (content == null) {
                                    LogUtil.d(logTag + "存档content为null");
                                    LogUtil.e(logTag + "存档content为null", new Throwable(result));
                                    callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
                                    return;
                                }
                                String getUrl = content.optString("get_url");
                                String putUrl = content.optString("put_url");
                                String expire = content.optString("expire");
                                // Both URLs share the single expire from this response, so the put
                                // and get caches always expire together.
                                SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(), putUrlKey, putUrlKey, putUrl + "FLOW!APP@#" + expire);
                                SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(), getUrlKey, getUrlKey, getUrl + "FLOW!APP@#" + expire);
                                // The retry reads the value just stored. It goes on to the upload
                                // branch when that expire is not earlier than TimeUtil.unixTime().
                                saveData(key, data, callback);
                            } else {
                                // Any ret other than 0 or 1 is also reported as failure, with the
                                // server msg.
                                callback.onFinished(0, MyCommon.failCallback(msg));
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                            callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, Call call, String message) {
                        // A transport failure of the URL request is reported with the generic
                        // save-failed message.
                        callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
                    }
                });
            } else {
                // Element 0 is the URL part; the expiry after the separator was already checked by
                // isReGetPutUrl.
                String[] strings = putUrl.split("FLOW!APP@#");
                String putUrlStr = strings[0];
                LogUtil.d(logTag + "putUrl:" + putUrlStr);

                //获取LZ4压缩之后的byte类型
                byte[] compressorByte = FlowLZ4Utils.getInstance().lz4CompressorData(data);
                //测试解压缩，仅用于日志
                String decompressed = FlowLZ4Utils.getInstance().lz4Decompressor(compressorByte);
                LogUtil.d(logTag + "decompressorByte:" + decompressed);
                LogUtil.d(logTag + "decompressorByte:" + Arrays.toString(compressorByte));

                //RC4算法
                compressorByte = RC4.RC4Base(compressorByte, rc4Key);
                LogUtil.d(logTag + "RC4 compressorByte:" + new String(compressorByte));

                //获取Crc32校验码byte形式,同时拼接到byte[]
                int crcInt = getCrc32(compressorByte);
                // The CRC is taken over the RC4-encoded bytes, not the original text, so loadData
                // can verify it before decoding. intToBytes stores it low byte first.
                byte[] crcByte = intToBytes(crcInt);
                LogUtil.d(logTag + "crcInt:" + crcInt);

                // Decodes the 4 bytes straight back only to log the value; for any input it equals
                // crcInt.
                int bytesToInt = bytesToInt(crcByte, 0);
                LogUtil.d(logTag + "crcByte:" + bytesToInt);

                //以上步骤做完数据在compressorByte中存储，拼接后公式为:原始数据+crc校验码
                LogUtil.d(logTag + "compressorByte length:" + compressorByte.length);
                // The upload layout is encoded bytes followed by the 4 CRC bytes. For example, 10
                // encoded bytes become a 14-byte body whose last 4 bytes hold the checksum.
                byte[] byteMerger = byteMerger(compressorByte, crcByte);

                LogUtil.d(logTag + "byteMerger length:" + byteMerger.length);
                LogUtil.d(logTag + "byteMerger length:" + Arrays.toString(byteMerger));

                LogUtil.d(logTag + "putUrlStartTime:" + System.currentTimeMillis());

                // Any success callback from testPut is reported as ret 1 with code 1; the response
                // body is only logged.
                SdkApi.getInstance().testPut(byteMerger, putUrlStr, new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int requestCode, Call call, Response response, Object body) {
                        LogUtil.d(logTag + "putUrlEndTime:" + System.currentTimeMillis());
                        LogUtil.d(logTag + "testPut_onSuccess message:" + body);
                        try {
                            JSONObject object = new JSONObject();
                            object.put("ret", 1);
                            object.put("msg", "success");
                            callback.onFinished(1, object);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int requestCode, Call call, String message) {
                        LogUtil.d(logTag + "testPut_onFailure message:" + message);
                        LogUtil.e("put_data_fail_message", new Throwable(call.toString()));
                        // Upload failures pass the transport message on to the caller inside the
                        // failure result.
                        callback.onFinished(0, MyCommon.failCallback("put data fail,message:" + message));
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(logTag + "saveData err", e);
            // Catches exceptions thrown synchronously in this method, including a malformed cached
            // value in isReGetPutUrl or compression errors. Exceptions inside the network
            // callbacks are handled there instead.
            callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
        }
    }

    /**
     * int转为byte数组
     */
    public static byte[] intToBytes(int value)   //int转byte[]
    {
        // Little-endian encoding: index 0 holds the lowest byte. For example, 0x12345678 becomes
        // {0x78, 0x56, 0x34, 0x12}.
        byte[] src = new byte[4];
        // The byte cast keeps only the low 8 bits, so >>> and >> give the same result here.
        src[3] = (byte) (value >>> 24);
        src[2] = (byte) (value >> 16);
        src[1] = (byte) (value >> 8);
        src[0] = (byte) (value);

        return src;
    }

    //byteToint，把byte数组转换为int
    public static int bytesToInt(byte[] src, int offset) {
        int value;
        // Reverses intToBytes by reading four bytes little-endian from offset. Masking with 0xFF
        // stops sign extension, so {0x78, 0x56, 0x34, 0x12} gives 0x12345678. Requires offset + 3
        // to lie within src.
        value = (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
        return value;
    }

    //从byte[]中截取子数组
    public byte[] subByte(byte[] b, int off, int length) {
        // Copies length bytes starting at off. System.arraycopy throws IndexOutOfBoundsException
        // if off + length exceeds b.length.
        byte[] b1 = new byte[length];
        System.arraycopy(b, off, b1, 0, length);
        return b1;
    }

    private int getCrc32(byte[] bytes) {
        // getValue returns an unsigned 32-bit value in a long. The int cast keeps its bits, so
        // 0xFFFFFFFF becomes -1, and loadData compares against the same cast.
        CRC32 crc32 = new CRC32();
        crc32.reset();
        crc32.update(bytes, 0, bytes.length);
        return (int) crc32.getValue();
    }

    public byte[] byteMerger(byte[] bt1, byte[] bt2) {
        // Returns a new array with bt1 first and bt2 right after it; neither input is changed.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Decides whether a cached "url + separator + expire" value must be fetched again: true for
     * null or empty, otherwise true only when the expiry has passed.
     */
    public boolean isReGetPutUrl(String putUrl) {
        if (TextUtils.isEmpty(putUrl)) {
            return true;
        }
        // A non-empty value must contain the separator followed by a numeric expiry. Otherwise
        // indexing or parseLong throws, and the calling method's catch reports failure.
        String[] strings = putUrl.split("FLOW!APP@#");
        //获取过期时间
        String expire = strings[1];
        long expireTime = Long.parseLong(expire);
        //获取当前时间
        long currentTime = TimeUtil.unixTime();
        // An expiry equal to the current time still counts as valid; only a strictly earlier
        // expiry forces a refresh.
        return expireTime < currentTime;
    }

    /**
     * Reads all bytes of test/test2.txt under the app's external files directory. Returns null
     * when that file does not exist.
     */
    public static byte[] inputReaderStram() throws Exception {
        byte[] byteArray = null;
        String testDirectory = FlowOverseasApplication.getApp().getExternalFilesDir("").getAbsolutePath() + File.separator + "test" + File.separator;
        File file = new File(testDirectory + "test2.txt");
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            byteArray = toByteArray(fis);
        }
        return byteArray;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1. The stream is left open, so
     * closing it is up to the caller.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    /**
     * Writes bytes to test/test.txt under the app's external files directory, creating the
     * directory first if needed. Errors are only printed.
     */
    private void writeFile(byte[] bytes) {
        String testDirectory = FlowOverseasApplication.getApp().getExternalFilesDir("").getAbsolutePath() + File.separator + "test" + File.separator;
        try {
            //如果文件夹不存在，则创建
            File directory = new File(testDirectory);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            //测试，如果有文件则先删除
            File file = new File(testDirectory, "test.txt");
            LogUtil.d(logTag + file.exists());
            if (file.exists()) {
                LogUtil.d(logTag + file.getAbsolutePath());
                // delSDCardFile removes the existing file only when it is empty. A non-empty file
                // is kept here and then overwritten by the stream below.
                delSDCardFile(file);
            }
            // 写到本机SD卡文件中
            OutputStream output = new FileOutputStream(testDirectory + "test.txt");
            InputStream input = new ByteArrayInputStream(bytes);
            byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
            input.close();
            output.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除0byte的文件
     */
    public boolean delSDCardFile(File file) {
        // Returns true only when the file existed, had length zero and was deleted. Missing or
        // non-empty files give false and are left alone.
        boolean delType = false;
        if (!file.exists()) {
            LogUtil.d(logTag + "delSDCard," + file + " not exists");
            return delType;
        }
        try {
            long fileSize = file.length();
            if (fileSize == 0) {
                delType = file.delete();
                LogUtil.d(logTag + "delSDCard,delType:" + delType);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return delType;
    }

    /**
     * Downloads and decodes the save for key, mirroring saveData. It uses the cached get URL, and
     * an absent or expired one triggers a URL request and a re-entry.
     */
    public void loadData(final String key, final FlowSdkCallback callback) {
        boolean binding = SwitchAccountManager.getInstance().isBinding();
        try {
            if (!binding) {
                JSONObject object = new JSONObject();
                object.put("ret", 2);
                object.put("msg", "need to bind");
                callback.onFinished(0, object);
                return;
            }
            final String putUrlKey = "put_url," + SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid") + "," + key;
            final String getUrlKey = "get_url," + SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid") + "," + key;
            // Only the get entry is checked here. Because both entries are always written together
            // with one expiry, a refresh also renews the put URL.
            String getUrl = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), getUrlKey, getUrlKey);
            if (isReGetPutUrl(getUrl)) {
                SdkApi.getInstance().getStorageUrl(key, new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int requestCode, Call call, Response response, Object body) {
                        if (body == null) {
                            LogUtil.e(logTag + "_getStorageUrl", new Throwable("请求put_url 返回data为null,response:" + response.toString()));
                            callback.onFinished(0, MyCommon.failCallback("load data fail"));
                            return;
                        }
                        String result = String.valueOf(body);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int ret = jsonObject.optInt("ret");
                            String msg = jsonObject.optString("msg");
                            if (ret == 0) {
                                LogUtil.e(logTag + "读档失败ret为0", new Throwable(msg));
                                callback.onFinished(0, MyCommon.failCallback(msg));
                                return;
                            }
                            if (ret == 1) {
                                JSONObject content = jsonObject.optJSONObject("content");
                                if (content == null) {
                                    LogUtil.e(logTag + "读档失败content为null", new Throwable(result));
                                    callback.onFinished(0, MyCommon.failCallback("load data fail"));
                                    return;
                                }
                                String getUrl = content.optString("get_url");
                                String putUrl = content.optString("put_url");
                                String expire = content.optString("expire");
                                SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(), putUrlKey, putUrlKey, putUrl + "FLOW!APP@#" + expire);
                                SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(), getUrlKey, getUrlKey, getUrl + "FLOW!APP@#" + expire);
                                // Re-entry reads the get URL just cached, so the download branch
                                // runs unless the new expiry is already earlier than the current
                                // time.
                                loadData(key, callback);

                            } else {
                                callback.onFinished(0, MyCommon.failCallback(msg));
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                            callback.onFinished(0, MyCommon.failCallback("load data fail"));
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, Call call, String message) {
                        callback.onFinished(0, MyCommon.failCallback("存档失败,请稍后再试"));
                    }
                });
            } else {
                // Element 0 of the cached value is the download URL.
                String[] strings = getUrl.split("FLOW!APP@#");
                String url = strings[0];
                LogUtil.d(logTag + "getUrl:" + url);
                LogUtil.d(logTag + "getUrlStartTime:" + System.currentTimeMillis());
                // The success body is expected to be the raw downloaded bytes; it is cast to
                // byte[] below.
                SdkApi.getInstance().testGet(url, new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int requestCode, Call call, Response response, Object body) {
                        LogUtil.d(logTag + "getUrlEndTime:" + System.currentTimeMillis());
                        JSONObject object = new JSONObject();
                        // A null body is treated as no save yet: success with an empty JSON object
                        // as data.
                        if (body == null) {
                            try {
                                object.put("ret", 1);
                                object.put("msg", "success");
                                object.put("data", new JSONObject());
                                callback.onFinished(1, object);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        byte[] bytes = (byte[]) body;
                        // An empty download is likewise reported as success with empty data.
                        if (bytes.length <= 0) {
                            try {
                                object.put("ret", 1);
                                object.put("msg", "success");
                                object.put("data", new JSONObject());
                                callback.onFinished(1, object);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        LogUtil.d(logTag + "testGet byteData length:" + bytes.length);

                        LogUtil.d(logTag + "testGet Success data:" + Arrays.toString(bytes));

                        byte crcBytes[] = new byte[4];

                        // The last 4 bytes are the little-endian CRC that saveData appended after
                        // the encoded payload.
                        System.arraycopy(bytes, bytes.length - 4, crcBytes, 0, crcBytes.length);
                        LogUtil.d(logTag + "b1 arraycopy:" + new String(crcBytes));

                        int crc32Code = bytesToInt(crcBytes, 0);
                        LogUtil.d(logTag + "arraycopy int:" + bytesToInt(crcBytes, 0));

                        //去掉末尾crc后的临时byte数组
                        byte temp[] = new byte[bytes.length - 4];

                        // The remaining bytes are the RC4-encoded LZ4 data; the CRC is checked
                        // over them before they are used.
                        System.arraycopy(bytes, 0, temp, 0, bytes.length - 4);

                        //验证crc32
                        int crc32CodeVer = getCrc32(temp);
                        // Decoding runs before the check, but its result is used only when the
                        // CRCs match.
                        byte[] unRC4 = RC4.RC4Base(temp, rc4Key);
                        // A mismatch means the download differs from what was uploaded. It is
                        // reported as failure, and decompression is skipped.
                        if (crc32CodeVer == crc32Code) {
                            //尝试解压缩
                            String deCodeResult = FlowLZ4Utils.getInstance().lz4Decompressor(unRC4);
                            try {
                                // An empty decompression result is returned as ret 0, using that
                                // empty result as msg.
                                if (TextUtils.isEmpty(deCodeResult)) {
                                    LogUtil.e("读档解压失败", new Throwable("读档解压失败,uid:" + SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid")));
                                    object.put("ret", 0);
                                    object.put("msg", deCodeResult);
                                    callback.onFinished(0, object);
                                    return;
                                }
                                LogUtil.d(logTag + "deCodeResult:" + deCodeResult);
                                object.put("ret", 1);
                                object.put("msg", "success");
                                // The decoded text must be a JSON object; otherwise the
                                // constructor throws and the catch reports load failure.
                                object.put("data", new JSONObject(deCodeResult));
                                callback.onFinished(1, object);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                callback.onFinished(0, MyCommon.failCallback("load data fail"));
                            }
                        } else {
                            // Logs the CRC mismatch with the stored login uid before reporting
                            // failure.
                            LogUtil.e(logTag + "crc32不一致", new Throwable("crc32不一致uid:" + SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid")));
                            callback.onFinished(0, MyCommon.failCallback("load data fail"));
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, Call call, String message) {
                        LogUtil.d(logTag + "testGet fail call:" + call.toString() + ",message:" + message + ",code:" + requestCode);
                        // HTTP 404 means nothing has been saved for this key yet. It gives the
                        // same empty-data success as an empty body.
                        if (requestCode == 404) {
                            //404时视为没有存档，返回一个空json
                            try {
                                JSONObject object = new JSONObject();
                                object.put("ret", 1);
                                object.put("msg", "success");
                                object.put("data", new JSONObject());
                                callback.onFinished(1, object);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        LogUtil.e(logTag + "testGet_fail_call", new Throwable(message));
                        // Other download failures carry the transport message in the failure
                        // result.
                        callback.onFinished(0, MyCommon.failCallback("load data fail" + " msg:" + message));
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Catches synchronous exceptions such as a malformed cached value; callback-side
            // errors are handled inside each callback.
            callback.onFinished(0, MyCommon.failCallback("load data fail"));
        }
    }

}
