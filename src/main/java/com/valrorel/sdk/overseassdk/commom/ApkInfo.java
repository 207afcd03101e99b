package com.valrorel.sdk.overseassdk.commom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Facts about the host app's own package.
 */
public class ApkInfo {

    /**
     * The dotted versionName, "" when the package has none.
     */
    public static String getApkVersion(Context context) {
        try {
            // versionName is null when the manifest sets none, so "" is the only value a caller
            // sees for a missing version.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws.
        return "";
    }

    /**
     * Resource id of the app icon.
     */
    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * The app icon drawn into a bitmap (adaptive icons are not BitmapDrawables).
     */
    public static Bitmap getAppIconBitmap(Context context) {
        Drawable drawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // Intrinsic size is -1 for a drawable with no fixed size, and createBitmap rejects sizes
        // below 1, so both sides are clamped to 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Class name of the package's MAIN/LAUNCHER activity.
     */
    public static String getLauncherActivityNameByPackageName(Context context, String pkg) {
        // Precondition: pkg must be installed and have a launcher activity; otherwise the launch
        // intent is null and this chain throws to the caller.
        return context.getPackageManager().getLaunchIntentForPackage(pkg).getComponent().getClassName();
    }
}
