/*
 * Adapts OkHttp's Callback to simpler onSuccess and onFailure methods that take a request code.
 * Transport errors become code -1 with a readable message. A response with a non-success HTTP
 * status becomes that status code with the server message. A successful response body is handed
 * over as a Bitmap, a byte array or a String, chosen by the type set with setType. CallBack
 * repeats the same two methods as a plain interface.
 */
package com.valrorel.sdk.overseassdk.statistics.interf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkHttpInterface implements Callback {
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Defaults to "", so the body is delivered as a String unless setType chose "img" or "get".
     */
    private String type = "";

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            String msg = "网络异常";
            if (!TextUtils.isEmpty(e.getMessage())) {
                msg += " , ";
                // A message of exactly "timeout" gets a connection-timeout note; any other message
                // gets a request-failed note; an empty message gets only the base text.
                if (e.getMessage().equals("timeout")) {
                    msg += "连接超时";
                } else {
                    msg += "请求服务器失败";
                }
            }
            onFailure(-1, call, msg);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (!response.isSuccessful()) {
                String msg = "服务器异常";
                msg += " , ";
                msg += response.message();
                // The response is closed before onFailure is called, but response.code() still
                // works afterwards because the status is already read.
                response.close();
                onFailure(response.code(), call, msg);
            } else {
                // "img" gives a decoded Bitmap, "get" gives raw bytes, and any other type gives
                // the body as a String.
                if (type.equals("img")) {
                    Bitmap src = BitmapFactory.decodeStream(response.body().byteStream());
                    onSuccess(response.code(), call, response, src);
                } else if (type.equals("get")) {
                    byte[] byteArray = response.body().bytes();
                    onSuccess(response.code(), call, response, byteArray);
                } else {
                    onSuccess(response.code(), call, response, response.body().string());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A body that fails to read (e.g. the network drops) is reported as a network failure.
            onFailure(-1, call, "网络异常");
        }

    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks until read returns -1; the caller
     * still owns the input stream and must close it.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len;
        while ((len = is.read(b)) != -1) {
            bos.write(b, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    public abstract void onSuccess(int requestCode, Call call, Response response, Object result);

    public abstract void onFailure(int requestCode, Call call, String errMsg);

    public interface CallBack {
        void onSuccess(int requestCode, Call call, Response response, Object result);

        void onFailure(int requestCode, Call call, String errMsg);
    }
}
