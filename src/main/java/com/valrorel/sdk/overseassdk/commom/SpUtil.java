/*
 * Wraps Android SharedPreferences in a process-wide singleton that stores no state of its own.
 * Each call opens the named preference file ("xml") through the given Context, writes one key with
 * apply(), removes one key, or reads one key with a default. Every method catches Throwable and
 * only prints the stack trace, so failures never reach the caller. A failed read returns "", false
 * or 0, which the caller cannot tell apart from a stored value equal to that default.
 */
package com.valrorel.sdk.overseassdk.commom;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    /**
     * Created eagerly at class load, with no fields, so every caller shares the same stateless
     * object.
     */
    private final static SpUtil instance = new SpUtil();

    public static SpUtil getInstance() {
        return instance;
    }


    private SharedPreferences getSharedPreferences(Context context, String xml) {
        // MODE_PRIVATE restricts the file to this app. The platform returns the same cached
        // instance for the same file name, so later reads in the process see values written by
        // apply() before it finishes on disk.
        return context.getSharedPreferences(xml, Context.MODE_PRIVATE);
    }


    /**
     * apply() writes to disk in the background and reports no result, so a failed disk write is
     * not seen here.
     */
    public void saveSp(Context context, String xml, String key, String value) {
        try {
            SharedPreferences.Editor editor = this.getSharedPreferences(context, xml).edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing a key that is not stored changes nothing.
     */
    public void delKey2Sp(Context context, String xml, String key) {
        try {
            SharedPreferences.Editor editor = this.getSharedPreferences(context, xml).edit();
            editor.remove(key);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a long. Reading the same key later with getSpData makes getString throw
     * ClassCastException, which is caught, so "" is returned.
     */
    public void saveSp(Context context, String xml, String key, long value) {
        try {
            SharedPreferences.Editor editor = this.getSharedPreferences(context, xml).edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void saveSp(Context context, String xml, String key, boolean value) {
        try {
            SharedPreferences.Editor editor = this.getSharedPreferences(context, xml).edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getSpData(Context context, String xml, String key) {
        String value;
        try {
            // A missing key gives "", the same result as a caught error.
            value = this.getSharedPreferences(context, xml).getString(key, "");
        } catch (Throwable e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    public boolean getBoolean(Context context, String xml, String key) {
        try {
            return this.getSharedPreferences(context, xml).getBoolean(key, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public long getLong(Context context, String xml, String key) {
        try {
            // A missing key and a key stored with another type both end in 0.
            return this.getSharedPreferences(context, xml).getLong(key, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
}
