/*
 * Sends HTTP requests through one shared OkHttpClient and hands each outcome back on the Android
 * main thread. Each public request method builds an okhttp Request (a form POST, a GET with an
 * encoded query, a raw PUT or a plain GET), takes the lazily built client from getOkHttpClient,
 * and enqueues the call with a new OkHttpClientCallBack that holds the caller's callback and an
 * OkHttpInfo. That callback can re-enqueue the same request, up to the OkHttpInfo retry count,
 * before it posts the result to the main Looper. The request methods return the enqueued Call, or
 * null when building or enqueueing throws.
 */
package com.valrorel.sdk.overseassdk.netword;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.entity.OkHttpInfo;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpClientInstance {
    /**
     * Created eagerly; the OkHttpClient itself lives in the static field below, so every caller
     * shares one client.
     */
    private static final OkHttpClientInstance instance = new OkHttpClientInstance();
    private static OkHttpClient mOkHttpClient;
    /**
     * Public and mutable; getOkHttpClient fills it with fixed entries, each key mapping to itself,
     * only when the map is still empty at the first client build, so entries added earlier are
     * kept.
     */
    public static HashMap<String, String> deviceIdMap = new HashMap();

    public static OkHttpClientInstance getInstance() {
        return instance;
    }

    /**
     * The first caller's time becomes the read timeout for all later calls, and later time values
     * are ignored. The queryMap argument is not used here. It is synchronized, so two first calls
     * on different threads build one client.
     */
    private synchronized OkHttpClient getOkHttpClient(long time, HashMap<String, String> queryMap) {
        if (mOkHttpClient != null) {
            return mOkHttpClient;
        }
        if (deviceIdMap.size() == 0) {
            deviceIdMap.put("5fc7abd75a81fb84", "5fc7abd75a81fb84");
            deviceIdMap.put("dc0ab6c526d98ecd", "dc0ab6c526d98ecd");
            deviceIdMap.put("167a3688daa8ec81", "167a3688daa8ec81");
            deviceIdMap.put("dcd1a29caea47f0c", "dcd1a29caea47f0c");
            deviceIdMap.put("445ac80830e8949b", "445ac80830e8949b");
            deviceIdMap.put("3778d0ff837b3800", "3778d0ff837b3800");
            deviceIdMap.put("8a1c6e2f37f0bf05", "8a1c6e2f37f0bf05");
            deviceIdMap.put("00495dc6614a3019", "00495dc6614a3019");
            deviceIdMap.put("0c0f16a93a94594c", "0c0f16a93a94594c");
        }
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // setSSL swallows its own failures, so if it fails the builder keeps OkHttp's default TLS
        // setup.
        setSSL(builder);
        // The connect timeout is fixed at 10 seconds; the read timeout is time in seconds, so a
        // first call with time 30 gives every later request a 30 s read timeout.
        mOkHttpClient = builder.connectTimeout(10, TimeUnit.SECONDS).readTimeout(time, TimeUnit.SECONDS).build();
        return mOkHttpClient;
    }

    /**
     * Each header value is turned to text with String.valueOf, so a null value is sent as the text
     * "null"; a null map gives a builder with no headers.
     */
    private Request.Builder addHeaders(HashMap<String, Object> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, String.valueOf(headers.get(key)));
            }
        }
        return builder;
    }

    /**
     * Uses a new OkHttpInfo, so headers, timeout, type and retry settings are whatever that class
     * starts with.
     */
    public Call post(String url, HashMap<String, Object> info, OkHttpInterface.CallBack callBack) {
        return post(url, info, new OkHttpInfo(), callBack);
    }

    public Call post(String url, HashMap<String, Object> info, OkHttpInfo okHttpInfo, OkHttpInterface.CallBack callBack) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (info != null) {
                for (String key : info.keySet()) {
                    builder.add(key, String.valueOf(info.get(key)));
                }
            }
            RequestBody body = builder.build();
            // okHttpInfo must not be null; a null one throws here and ends in the catch below.
            Request request = addHeaders(okHttpInfo.getHeaderData()).url(url).post(body).build();
            Call call = getOkHttpClient(okHttpInfo.getTime(), okHttpInfo.getQueryMap()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, okHttpInfo));
            return call;
        } catch (Throwable th) {
            th.printStackTrace();
            // On any throwable the callback is told at once with code -1 and a null Call, on the
            // calling thread rather than the main thread.
            callBack.onFailure(-1, null, "\u8c03\u7528\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef");
            return null;
        }
    }

    /**
     * Sends the whole JSON text as one query parameter x, e.g. {"a":1} becomes
     * url?x=%7B%22a%22%3A1%7D, using the one-argument URLEncoder.encode.
     */
    public Call adEventGetRequest(String url, String jsonData, OkHttpInfo okHttpInfo, OkHttpInterface.CallBack callBack) {
        try {
            // Unlike post and get, a null okHttpInfo is replaced with a new one instead of
            // throwing.
            if (okHttpInfo == null) {
                okHttpInfo = new OkHttpInfo();
            }
            String urlWithQuery = url + "?x=" + URLEncoder.encode(jsonData);
            Request request = addHeaders(okHttpInfo.getHeaderData()).url(urlWithQuery).build();
            Call call = getOkHttpClient(okHttpInfo.getTime(), okHttpInfo.getQueryMap()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, okHttpInfo));
            return call;
        } catch (Throwable th) {
            // Failures here only return null; the callback is not called.
            th.printStackTrace();
            return null;
        }
    }

    public Call get(String url, HashMap<String, Object> params, OkHttpInterface.CallBack callBack) {
        return get(url, params, new OkHttpInfo(), callBack);
    }

    public Call get(String url, HashMap<String, Object> params, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        StringBuilder sb = new StringBuilder();
        try {
            if (params != null) {
                for (String key : params.keySet()) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    // Only the values are UTF-8 encoded, the keys go in as they are, and pairs
                    // follow the HashMap's iteration order; e.g. {a: "x y"} gives a=x+y.
                    sb.append(String.format("%s=%s", key, URLEncoder.encode(String.valueOf(params.get(key)), "utf-8")));
                }
            }
            // With no params the builder is empty and the url stays unchanged; otherwise "?" and
            // the pairs are appended.
            String urlWithParams = String.format("%s%s", url, TextUtils.isEmpty(sb) ? sb.toString() : "?" + sb.toString());
            Request request = addHeaders(info.getHeaderData()).url(urlWithParams).build();
            Call call = getOkHttpClient(info.getTime(), info.getQueryMap()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, info));
            return call;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Headers and timeout come from the caller's okHttpInfo, but the callback gets a new
     * OkHttpInfo typed "get", so its retry count comes from that new object and success skips the
     * ret check.
     */
    public Call getTest(String url, OkHttpInfo okHttpInfo, OkHttpInterface.CallBack callBack) {
        try {
            OkHttpInfo callbackInfo = new OkHttpInfo();
            callbackInfo.setType("get");
            Request request = addHeaders(okHttpInfo.getHeaderData()).url(url).build();
            Call call = getOkHttpClient(okHttpInfo.getTime(), callbackInfo.getQueryMap()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, callbackInfo));
            return call;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public Call put(String url, byte[] body, OkHttpInfo okHttpInfo, OkHttpInterface.CallBack callBack) {
        try {
            // The body is sent with no media type on the body itself; the Content-Type header
            // below is set by hand, and headers in okHttpInfo are not applied.
            RequestBody requestBody = RequestBody.create(null, body);
            Request request = new Request.Builder()
                    .put(requestBody)
                    .addHeader("Content-Type", "application/octet-stream")
                    .url(url)
                    .build();

            Call call = getOkHttpClient(okHttpInfo.getTime(), okHttpInfo.getQueryMap()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, okHttpInfo));
            return call;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Plain GET with a new OkHttpInfo typed "img", so the timeout and retry count come from that
     * object and success skips the ret check.
     */
    public Call getImge(String url, OkHttpInterface.CallBack callBack) {
        try {
            OkHttpInfo imgInfo = new OkHttpInfo();
            imgInfo.setType("img");
            try {
                new OkHttpClient();
                Request request = new Request.Builder().get().url(url).build();
                Call call = getOkHttpClient(imgInfo.getTime(), imgInfo.getQueryMap()).newCall(request);
                call.enqueue(new OkHttpClientCallBack(callBack, imgInfo));
                return call;
            } catch (Throwable th) {
                th.printStackTrace();
                return null;
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public void setSSL(OkHttpClient.Builder builder) {
        try {
            // Uses the platform's default certificate and hostname checks
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Takes the first manager the factory returns; an empty array or a manager that is not
            // an X509TrustManager throws and is swallowed below, leaving the builder unchanged.
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Throwable th) {
        }
    }

    /**
     * One instance is made per request and reused for each retry, so retryCount adds up retries
     * from failures and from ret mismatches against the same info.getRetryNum() limit.
     */
    private class OkHttpClientCallBack extends OkHttpInterface {
        private OkHttpInterface.CallBack callBack;
        private OkHttpInfo info;

        private int retryCount = 0;

        private OkHttpClientCallBack(OkHttpInterface.CallBack callBack, OkHttpInfo info) {
            this.callBack = callBack;
            this.info = info;
            // Passes the request type on to OkHttpInterface.
            setType(info.getType());
        }

        public void onSuccess(final int code, final Call call, final Response response, final Object data) {
            try {
                // Types "get" and "img" bypass the ret check and are delivered straight to the
                // main thread.
                if (this.info.getType().equals("get")) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            try {
                                if (callBack != null) {
                                    callBack.onSuccess(code, call, response, data);
                                }
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }
                    });
                } else if (this.info.getType().equals("img")) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            try {
                                if (callBack != null) {
                                    callBack.onSuccess(code, call, response, data);
                                }
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }
                    });
                } else {
                    // A body that is not JSON (String.valueOf(null) is "null") reads as a missing
                    // ret, so it is retried like one and then delivered as it is.
                    if (!TextUtils.isEmpty(String.valueOf(data))) {
                        int ret = -1;
                        try {
                            ret = new JSONObject(String.valueOf(data)).optInt("ret", -1);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                        // A getRet() of -999 turns the ret check off. E.g. with getRet 0 and
                        // getRetryNum 2, a body {"ret":5} is retried with retryCount 1, then 2,
                        // and the third response is delivered whatever its ret.
                        if (this.info.getRet() != -999 && this.retryCount < this.info.getRetryNum() && ret != this.info.getRet()) {
                            this.retryCount++;
                            // Builds a new Call from the same Request and re-enqueues this same
                            // callback; the cached client is reused, so info.getTime() has no
                            // effect here.
                            OkHttpClientInstance.this.getOkHttpClient(this.info.getTime(), this.info.getQueryMap()).newCall(call.request()).enqueue(this);
                            return;
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            try {
                                if (callBack != null) {
                                    callBack.onSuccess(code, call, response, data);
                                }
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        public void onFailure(final int code, final Call call, final String msg) {
            // Any failure is retried while the shared budget lasts, whatever its code.
            if (this.retryCount < this.info.getRetryNum()) {
                this.retryCount++;
                OkHttpClientInstance.this.getOkHttpClient(this.info.getTime(), this.info.getQueryMap()).newCall(call.request()).enqueue(this);
                return;
            }
            // Only the last failure's code and message reach the caller, on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        if (callBack != null) {
                            callBack.onFailure(code, call, msg);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            });
        }
    }
}
