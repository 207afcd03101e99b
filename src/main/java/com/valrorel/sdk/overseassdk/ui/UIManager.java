/*
 * Resolves resources by name at runtime and converts between Android display units. Each name
 * lookup calls Resources.getIdentifier with a fixed resource type and the context's package,
 * returning 0 when nothing matches. getText combines these lookups with the SDK manager's current
 * activity, or the application context when there is none, to return localized text or an empty
 * string. The unit helpers scale by display density and round.
 */
package com.valrorel.sdk.overseassdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;

import java.io.InputStream;

public class UIManager {

    /**
     * Returns 0 when no id of this name exists. The get methods below follow the same pattern and
     * differ only in the type string.
     */
    public static int getID(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }


    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getAttr(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getDimen(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getMenu(Context context, String name) {
        return context.getResources().getIdentifier(name, "menu", context.getPackageName());
    }


    public static int getString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest for positive results. For example, 15dp at
     * density 1.5 gives 22.5 + 0.5 = 23px. For negative inputs the cast truncates toward zero, so
     * -1.2 becomes 0, not -1.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * At density 3.0, 45px gives 15 + 0.5, truncated to 15dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font size setting, so the same px value can map to
        // different sp values on one device.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Loads an image from the assets folder yhsdk/config/img, not from res. Returns null when the
     * file is missing or cannot be decoded. The stream is closed here.
     */
    public static Drawable getDrawableImg(Context context, String img) {
        try (InputStream is = context.getAssets().open("yhsdk/config/img/"+img)) {
            return Drawable.createFromStream(is, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefers the SDK manager's activity. When no activity is set, it falls back to the
     * application context.
     */
    public static String getText(String name) {
        try {
            Activity mActivity = FlowHwSdkManager.getInstance().getmActivity();
            if(mActivity == null){
                try {
                    Context app = FlowOverseasApplication.getApp();
                    // An unknown name yields id 0, which makes getString throw. That is printed
                    // here, and the method then returns "".
                    return app.getResources().getString(UIManager.getString(app, name));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }else{
                // A failure on this branch reaches the outer catch, which discards it without
                // printing, and "" is returned.
                return mActivity.getResources().getString(UIManager.getString(mActivity, name));
            }
        } catch (Throwable e) {
        }
        return "";
    }
}
