/*
 * Wraps the native BnFmdsz text codec with the app context; the codec is created lazily on the
 * first getFmdszUtils call.
 */
package com.valrorel.sdk.overseassdk.commom;

import android.util.Base64;

import com.bn.bnnative.BnFmdsz;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;

public class FmdszUtils {
    private static FmdszUtils instance = new FmdszUtils();


    private  static BnFmdsz bnFmdsz =null;
    public static FmdszUtils getFmdszUtils() {

        if(bnFmdsz==null){
            bnFmdsz = new BnFmdsz();
        }
        return  instance;
    }
    /**
     * Each call passes a fresh key taken from the current time in milliseconds. Failures return
     * "".
     */
    public  String encode(String text){
      String e_text = "";
        try {
            String key = ""+System.currentTimeMillis();
            e_text = bnFmdsz.textEncode(FlowOverseasApplication.getApp(),text,key);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return e_text;
    }

    /**
     * Drops the first two characters, runs the native decode, then Base64-decodes that result with
     * the platform charset. Short input or a native failure returns "". A Base64 failure returns
     * the native output as it is.
     */
    public String decode(String text){
        String d_text = "";
        try {
            d_text = bnFmdsz.textDecode(FlowOverseasApplication.getApp(),text.substring(2,text.length()));
            byte[] b = Base64.decode(d_text,Base64.NO_WRAP);
            d_text = new String(b);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return d_text;
    }
}
