package com.valrorel.sdk.overseassdk.commom;

import android.content.Context;

/**
 * Window size in px and dp conversion, from the context's display metrics.
 */
public class DensityUtil {

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dp at density
        // 2.625 is 26.25 + 0.5 = 26.75, which gives 26.
        return (int) (dpValue * scale + 0.5f);
    }
}
