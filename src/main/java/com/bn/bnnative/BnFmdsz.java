/*
 * Loads the ibnfmdsz native library when the class is first initialized and exposes two native
 * methods that take a Context and return a String.
 */
package com.bn.bnnative;

import android.content.Context;

public class BnFmdsz {

    static {
        System.loadLibrary("ibnfmdsz");
    }

    public native String textDecode(Context context, String content);

    public native String textEncode(Context context, String content, String pathName);
}
