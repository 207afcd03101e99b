package com.valrorel.sdk.overseassdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.auth.FirebaseAuth;
import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.Flow_HW_Platform;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The SDK's own event reports (stand-in server), the analytics stand-ins and AppsFlyer attribution. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Opens the game and inits the SDK as on a fresh start of the process. */
    public static Activity start() throws Exception {
        Activity activity = GameHost.open();
        FlowU3dBridge.getInstance().init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true}");
        // ret 1 in event 0 means init succeeded.
        assertEquals(1, GameHost.event(0).getInt("ret"));
        return activity;
    }

    /** The reports ("x" of each request) the server kept on this path, oldest first. */
    public static List<JSONObject> reports(String path) {
        List<JSONObject> found = new ArrayList<>();
        try {
            for (JSONObject e : GameHost.server().events()) {
                if (e.getString("path").equals(path)) {
                    found.add(e.getJSONObject("x"));
                }
            }
        } catch (Exception e) {
            // Wrapped so that a server problem fails the test instead of reading as no reports.
            throw new RuntimeException(e);
        }
        return found;
    }

    /** Waits for a report on this path that matches and returns the latest such. */
    public static JSONObject report(String path, Predicate<JSONObject> match) {
        JSONObject[] found = new JSONObject[1];
        GameHost.pump(() -> {
            // forEach overwrites on every match, so the last, newest match wins.
            reports(path).stream().filter(match).forEach(x -> found[0] = x);
            return found[0] != null;
        });
        assertNotNull("no report on " + path, found[0]);
        return found[0];
    }

    /** What the server bound to the player: its "pushToken" or "invitedBy" ("" for none). */
    public static String bound(String uid, String key) {
        try {
            JSONObject binds = GameHost.server().user(uid);
            // "" when the server holds nothing for this uid.
            return binds == null ? "" : binds.optString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Predicate<JSONObject> event(String name, String key, String value) {
        return x -> name.equals(x.optString("event")) && value.equals(x.optJSONObject("data").optString(key));
    }

    private static boolean logged(String tag, String event) {
        // The space after the name keeps "level_up" from matching a longer event name with the
        // same start.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith("logEvent " + event + " "));
    }

    @Test
    public void pushEventReachesServerAndAnalytics() throws Exception {
        start();
        FlowU3dBridge.getInstance().pushEvent("level_up", "{\"level\":5,\"mode\":\"hard\"}", true);
        FlowU3dBridge.getInstance().pushEvent("level_quiet", "{\"level\":6}", false);
        assertEquals("hard", report("/flowapp/event", event("level_up", "level", "5")).getJSONObject("data").getString("mode"));
        report("/flowapp/event", event("level_quiet", "level", "6"));
        // Firebase and Facebook only get the events the game marks for them.
        assertTrue(logged("FirebaseAnalytics", "level_up") && logged("AppEventsLogger", "level_up"));
        assertFalse(logged("FirebaseAnalytics", "level_quiet") || logged("AppEventsLogger", "level_quiet"));
        // Firebase gets the event's values too.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("logEvent level_up ") && l.msg.contains("mode=hard")));

        // A config that is not JSON is not pushed; LogUtil reports the error as an "error" event.
        FlowU3dBridge.getInstance().pushEvent("level_broken", "{level", true);
        report("/flowapp/event", event("error", "name", "[FlowU3dBridge]pushEvent err"));
    }

    /** A new guest's login as on a fresh start (no api region yet); Unity's event 1, once the
     *  server's answer set the region and the 3 s polls after login ran. */
    public static JSONObject loginNewGuest() {
        // Clearing the saved first guest uid makes this login a new guest, not the earlier one.
        SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(), "first_guest_uid", "first_guest_uid", "");
        // Signing out keeps an earlier Firebase user from carrying over.
        FirebaseAuth.getInstance().signOut();
        // An empty region stands for a fresh start; the pump below waits for the login answer to
        // set it.
        IntenetUtil.setApiRegion("");
        UnityPlayer.messages.clear();
        FlowU3dBridge.getInstance().customLogin("4");
        JSONObject data = GameHost.event(1);
        assertTrue(GameHost.pump(() -> !IntenetUtil.getApiRegion().isEmpty()));
        // The 3 s idle runs the polls that follow login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return data;
    }

    @Test
    public void startSignUpAndLoginEvents() throws Exception {
        // Counted before start because the shared server keeps the reports of earlier tests.
        int starts = reports("/flowsdk/start").size();
        start();
        // The start event goes out once init succeeded.
        assertTrue(GameHost.pump(() -> reports("/flowsdk/start").size() > starts));
        // Index starts is the first report sent by this start.
        assertEquals(1, reports("/flowsdk/start").get(starts).getInt("f"));

        JSONObject player = loginNewGuest();
        String uid = player.getString("uid");
        // A player signed up less than a day ago reports sign-up and login.
        JSONObject reg = report("/flowsdk/event", x -> "reg".equals(x.optString("event")) && uid.equals(x.optString("uid")));
        assertEquals("guest", reg.getJSONObject("data").getString("reg_type"));
        assertEquals(player.getString("regtime"), reg.getJSONObject("data").getString("regtime"));
        report("/flowsdk/event", x -> event("login", "login_type", "guest").test(x) && uid.equals(x.optString("uid")));
    }

    @Test
    public void heartbeatEvery120sWithForegroundOrBackgroundType() throws Exception {
        Activity activity = start();
        // Beat ids start with this process's start time and "_", so beats from earlier tests do
        // not match.
        String id = FlowOverseasApplication.getStartTime() + "_";
        Predicate<JSONObject> newBeat = x -> "heartbeat".equals(x.optString("event"))
                && x.optJSONObject("data").optString("id").startsWith(id);

        // 120 s is one interval: the first beat has h_time "1" and type "1" while in the
        // foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        JSONObject first = report("/flowapp/event", newBeat.and(x -> "1".equals(x.optJSONObject("data").optString("h_time"))));
        assertEquals("1", first.getJSONObject("data").getString("type"));

        // After pause and stop the next beat is type "2", the background, and has h_time "2".
        Flow_HW_Platform.getInstance().onPause(activity);
        Flow_HW_Platform.getInstance().onStop(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        JSONObject later = report("/flowapp/event", newBeat.and(x -> "2".equals(x.optJSONObject("data").optString("type"))));
        assertEquals("2", later.getJSONObject("data").getString("h_time"));

        // Beside each beat the tamper check runs; with the placeholder APP_PARAM_TEST it fails
        // and reports (once per process).
        report("/flowapp/event", event("error", "name", "uploadErrParam2"));
    }

    /**
     * AppsFlyer hands the conversion to the listener the SDK registered at its init. AppsFlyer
     * takes one init per JVM, so the listener is pointed at this test's Application, as in a
     * fresh process.
     */
    private static void conversion(Map<String, Object> data) throws Exception {
        Object lib = AppsFlyerLib.getInstance();
        // Superclasses are walked as well, since the listener field may be declared on a parent
        // class.
        for (Class<?> c = lib.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == AppsFlyerConversionListener.class) {
                    f.setAccessible(true);
                    AppsFlyerConversionListener listener = (AppsFlyerConversionListener) f.get(lib);
                    for (Field captured : listener.getClass().getDeclaredFields()) {
                        if (captured.getType() == Context.class) {
                            captured.setAccessible(true);
                            // Any Context the listener captured is replaced with this test's
                            // Application.
                            captured.set(listener, FlowOverseasApplication.getApp());
                        }
                    }
                    listener.onConversionDataSuccess(data);
                    return;
                }
            }
        }
        // Reached only when no field of the listener's type was found.
        throw new AssertionError("AppsFlyer holds no conversion listener");
    }

    @Test
    public void inviteInstallIsBoundAfterLogin() throws Exception {
        FlowOverseasApplication app = FlowOverseasApplication.getApp();
        // Cleared so the conversion below is handled as the first one.
        SpUtil.getInstance().saveSp(app, "mediaSource", "mediaSource", "");
        SpUtil.getInstance().saveSp(app, "isGetConversion", "isGetConversion", false);
        start();
        String inviter = loginNewGuest().getString("uid");
        assertEquals(0, FlowU3dBridge.getInstance().socialFromType());

        // A new player installs from the inviter's link.
        Map<String, Object> data = new HashMap<>();
        data.put("media_source", "invite");
        // The campaign is "us." plus the FmdszUtils-encoded inviter uid, then URL-encoded as a
        // link would carry it.
        data.put("campaign", URLEncoder.encode("us." + FmdszUtils.getFmdszUtils().encode(inviter), "UTF-8"));
        data.put("af_ad_id", "system");
        conversion(data);
        assertEquals(1, FlowU3dBridge.getInstance().socialFromType());

        String player = loginNewGuest().getString("uid");
        assertTrue(GameHost.pump(() -> inviter.equals(bound(player, "invitedBy"))));
        // isGetConversion goes back to false once the invite has been bound.
        assertTrue(GameHost.pump(() -> !SpUtil.getInstance().getBoolean(app, "isGetConversion", "isGetConversion")));
    }
}
