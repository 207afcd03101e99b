package com.valrorel.sdk.overseassdk.commom;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.statistics.FlowFirebaseRemoteConfig;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static helpers shared by the whole SDK: result JSON, the channel config, request signing,
 * order regions, the loading dialog and a few intents.
 */
public class MyCommon {

    /**
     * The channel config: one element per key under the root, e.g.
     * {@code <channel><FLOW_APP_ID>1001</FLOW_APP_ID></channel>}.
     */
    private static final String CHANNEL_XML = "yhsdk/config/channel.xml";
    /**
     * Null until a read succeeds; read and written under the MyCommon class lock.
     */
    private static HashMap<String, String> channelConfig = null;

    /**
     * Only touched inside runnables posted to the main looper, so show and close never race on it.
     */
    private static Dialog loadingDialog = null;

    /**
     * {"ret":0,"msg":msg}
     */
    public static JSONObject failCallback(String msg) {
        JSONObject object = new JSONObject();
        try {
            // ret 0 marks failure; the success results in this SDK carry ret 1.
            object.put("ret", 0);
            object.put("msg", msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * {"msg":msg}; the result code travels beside it.
     */
    public static JSONObject jsonMsg(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("msg", msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return object;
    }

    public static String getAppID(Context context) {
        return getChannelXml(context, "FLOW_APP_ID");
    }

    public static String getAppKey(Context context) {
        return getChannelXml(context, "FLOW_APP_KEY");
    }

    public static String getJHChannel(Context context) {
        return getChannelXml(context, "JH_CHANNEL");
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Value of a key in the channel config asset, "" for a missing key. The file is read once;
     * a read that fails is tried again on the next call.
     */
    public static String getChannelXml(Context context, String key) {
        synchronized (MyCommon.class) {
            // Concurrent first calls parse the file once; a caller that finds the map already set
            // skips the read.
            if (channelConfig == null) {
                HashMap<String, String> config = new HashMap<>();
                try (InputStream is = context.getAssets().open(CHANNEL_XML)) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, "UTF-8");
                    for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                        // Depth 2 is a direct child of the root; the root and deeper elements are
                        // skipped. A repeated key keeps its last value. A child element that has
                        // children of its own makes nextText throw, which fails the whole read.
                        if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                            config.put(parser.getName(), parser.nextText().trim());
                        }
                    }
                    // Assigned only after the whole file parsed, so a partial map is never cached.
                    channelConfig = config;
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Every key reads as "" on this call, and the cache stays null so the next
                    // call reads again.
                    return "";
                }
            }
        }
        // Only reached once channelConfig was set inside the lock.
        String value = channelConfig.get(key);
        return value == null ? "" : value;
    }

    /**
     * md5 (lower hex) of the key-sorted "key=value" pairs joined with "&", followed directly by
     * appKey. Values are written as String.valueOf gives them, as the request sends them.
     */
    public static String getSign(HashMap<String, Object> params, String appKey) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts keys by String order, upper case before lower case, and a null key throws.
        // Example: {b=2, a=1} with appKey "K" signs "a=1&b=2K".
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            // A null value is written as "null".
            builder.append(entry.getKey()).append("=").append(String.valueOf(entry.getValue()));
        }
        builder.append(appKey);
        // UTF-8 bytes, so non-ASCII values are hashed as their UTF-8 encoding.
        return DeviceInfoModel.getInstance().encryptionMD5(builder.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Custom data handed to MAX for one ad entity:
     * appid^union^uid^did^adEntityId^skipThirdAdRevenue. AnalyticsUtils.revenueEvent reads the
     * sixth field ("1" = skip third-party revenue reports).
     */
    public static String getMaxCustomData(String adEntityId) {
        Context app = FlowOverseasApplication.getApp();
        // Fields are split on "^" downstream, so a value that contains "^" shifts every later
        // field.
        return getAppID(app)
                + "^" + "5"
                + "^" + SpUtil.getInstance().getSpData(app, "login_uid", "login_uid")
                + "^" + DeviceInfoModel.getInstance().getDeviceID(app)
                + "^" + adEntityId
                + "^" + FlowFirebaseRemoteConfig.getInstance().getSkipThirdAdRevenue();
    }

    /**
     * An SDK order number that starts with a region of lower-case letters followed by "_"
     * (e.g. "eu_1700000000123") belongs to that region's server; any other gives "".
     */
    public static String getRegionByOrderId(String orderSn) {
        if (TextUtils.isEmpty(orderSn)) {
            return "";
        }
        // Only the first "_" counts: "eu_12_3" gives "eu". A leading "_" gives index 0 and
        // therefore "".
        int index = orderSn.indexOf("_");
        if (index <= 0) {
            return "";
        }
        String region = orderSn.substring(0, index);
        // "EU_1" or "e1_1" give "", since only lower-case letters count as a region.
        return region.matches("[a-z]+") ? region : "";
    }

    /**
     * "scheme://host/path" becomes "scheme://<region>-host/path"; an empty region leaves url as it
     * is.
     */
    public static String addRegionToUrl(String region, String url) {
        if (TextUtils.isEmpty(region)) {
            return url;
        }
        int index = url.indexOf("://") + 3;
        return url.substring(0, index) + region + "-" + url.substring(index);
    }

    /**
     * Show and close run on the main thread in the order they are called (the game calls from
     * its own thread, billing and ad results from theirs).
     */
    public static void showLoadingDialog(final Activity activity, final String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any dialog still up is dismissed first, so at most one loading dialog exists.
            closeDialog();
            try {
                Dialog dialog = new Dialog(activity, UIManager.getStyle(activity, "FLowCustomDialog"));
                View view = LayoutInflater.from(activity).inflate(UIManager.getLayout(activity, "flow_custom_dialog"), null);
                TextView textView = view.findViewById(UIManager.getID(activity, "textView"));
                textView.setText(msg);
                dialog.setContentView(view);
                // Not cancelable, so only closeLoadingDialog removes it.
                dialog.setCancelable(false);
                // Stored before show(), so a dialog whose show() throws is still cleared by the
                // next close.
                loadingDialog = dialog;
                dialog.show();
            } catch (Throwable e) {
                // A failure here only leaves the game without the dialog; the flow that called
                // goes on.
                e.printStackTrace();
            }
        });
    }

    /**
     * Safe when nothing shows.
     */
    public static void closeLoadingDialog() {
        new Handler(Looper.getMainLooper()).post(MyCommon::closeDialog);
    }

    private static void closeDialog() {
        // The field is cleared before dismiss, so a dismiss that throws leaves no stale reference
        // behind.
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the url outside the app.
     */
    public static void fly(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The result comes back to the activity's onActivityResult with requestCode.
     */
    public static void systemShare(Activity activity, String text, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title keeps the system default title.
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    /**
     * Opens the url in the Play Store app, or in any app that takes it when the store is absent.
     */
    public static void goGooglePlayStore(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limits the intent to the Play Store app; when it is absent, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage(SDKParams.Store.GOOGLE_PLAY);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // fly catches its own failures, so nothing escapes when no app can open the url.
            fly(activity, url);
        }
    }
}
