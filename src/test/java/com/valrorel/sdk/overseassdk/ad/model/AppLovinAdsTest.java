package com.valrorel.sdk.overseassdk.ad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.Flow_HW_Platform;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.ui.fragment.StartProtocolFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The ad jobs as a game starts them, against the AppLovin stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinAdsTest {
    /**
     * Compared verbatim with msg when a reward or interstitial load fails; the native failure in
     * failedLoadsReportTheirMessages carries "No network connection" instead.
     */
    private static final String MSG4 = "The ad failed to load. Please check your network connection and try again.";
    private Activity act;
    /**
     * Saved by network(false) and put back by network(true), so network(true) restores the old
     * connection only after a network(false) in the same test.
     */
    private NetworkInfo online;
    private final FlowU3dBridge bridge = FlowU3dBridge.getInstance();
    private final Flow_HW_Platform platform = Flow_HW_Platform.getInstance();

    @Before
    public void start() throws Exception {
        // open() comes first: it starts the server once and resets LoginManager's activity to this
        // test's activity.
        act = GameHost.open();
        bridge.init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true}");
        assertNotNull(GameHost.event(0));
        // Ad init finishes asynchronously, so no test starts until the model reports it is done.
        assertTrue(GameHost.pump(AppLovinModel.getInstance()::isInit));
    }

    /** The data of the first /flowsdk/ad report of this event for this unit, waiting for it. */
    private static JSONObject report(String unit, String event) throws Exception {
        // A one-slot array lets the lambda hand the matching report back out of pump.
        JSONObject[] found = new JSONObject[1];
        // The assignment inside the condition keeps the latest scan's result; pump gives up after
        // 10 s and the assert below then names the unit and event.
        GameHost.pump(() -> (found[0] = find(unit, event)) != null);
        assertNotNull(unit + " " + event, found[0]);
        return found[0].getJSONObject("data");
    }

    private static JSONObject find(String unit, String event) {
        // Any event lacking "x", "path", "code" or "event" throws, ends this whole scan and
        // returns null, so pump simply tries again on its next pass.
        try {
            for (JSONObject e : GameHost.server().events()) {
                JSONObject x = e.getJSONObject("x");
                // Events are scanned in arrival order, so the first matching report wins.
                if ("/flowsdk/ad".equals(e.getString("path")) && unit.equals(x.getString("code")) && event.equals(x.getString("event"))) {
                    return x;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** How many /flowsdk/ad reports of this event the server has for this unit. */
    private static int count(String unit, String event) {
        int n = 0;
        // Unlike find, this does not check the path, so any event whose x carries this code and
        // event is counted.
        try {
            for (JSONObject e : GameHost.server().events()) {
                JSONObject x = e.getJSONObject("x");
                // optString makes a missing code or event count as no match instead of throwing;
                // an event without "x" still throws and ends the count early with what was counted
                // so far.
                n += unit.equals(x.optString("code")) && event.equals(x.optString("event")) ? 1 : 0;
            }
        } catch (Exception ignored) {
        }
        return n;
    }

    /** Waits until the server has n load requests for this unit, and no more. */
    private static void requests(String unit, int n) {
        // Succeeds only if the count equals n at some check within 10 s; a count that jumps past n
        // never matches and the assert fails.
        assertTrue(unit, GameHost.pump(() -> count(unit, "request") == n));
    }

    /** Collects one result of a FlowDefCallback: [code, data]. */
    private static Object[] result() {
        // Slot 0 gets the callback's code and slot 1 its data; each test's lambda writes them in
        // that order.
        return new Object[2];
    }

    private static JSONObject await(Object[] r) {
        // Waiting on the data slot is enough, since the code was written just before it.
        assertTrue(GameHost.pump(() -> r[1] != null));
        return (JSONObject) r[1];
    }

    /**
     * Passed as rewardAdShow's extra map; its ext value comes back in the result data's ext field,
     * as rewardPreloadThenShowThroughPlatform checks.
     */
    private static HashMap<String, Object> ext(String ext) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ext", ext);
        return map;
    }

    /** Takes the device off the network and back on, as the ad service sees it. */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            online = cm.getActiveNetworkInfo();
        }
        // With a null active network the connectivity manager reports no connection, which the ad
        // loads see as being offline.
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    /** The ad views on the activity's window, in the order they were added. */
    private List<MaxAdView> adViews() {
        // Only direct children of the root view are scanned, so an ad view nested in another
        // layout would not be counted.
        ViewGroup root = (ViewGroup) act.getWindow().getDecorView().getRootView();
        List<MaxAdView> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MaxAdView) {
                views.add((MaxAdView) root.getChildAt(i));
            }
        }
        return views;
    }

    /** A Unity banner request for these units, each 320x50 at 0,0. */
    private static String banners(String... units) {
        StringBuilder json = new StringBuilder("[");
        for (String unit : units) {
            // A comma goes in once the builder holds more than the opening bracket, so
            // banners("a", "b") gives a two-object array.
            json.append(json.length() > 1 ? "," : "").append("{\"pname\":\"lobby\",\"uniondId\":\"").append(unit)
                    .append("\",\"index\":1,\"width\":320,\"height\":50,\"x\":0,\"y\":0}");
        }
        return json.append("]").toString();
    }

    @Test
    public void adConsentIsWhatTheUserAcceptedAtInit() throws Exception {
        // init hid the SDK's privacy dialog and nothing was accepted before
        assertFalse(AppLovinPrivacySettings.hasUserConsent(act));
        // Recording that the start protocol was shown and then running initSdk again lets consent
        // follow that acceptance.
        SpUtil.getInstance().saveSp(act, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, true);
        AppLovinModel.getInstance().initSdk(act, (code, data) -> { });
        assertTrue(GameHost.pump(() -> AppLovinPrivacySettings.hasUserConsent(act)));
    }

    @Test
    public void rewardPreloadThenShowThroughPlatform() throws Exception {
        String unit = "rw_platform";
        platform.rewardAdPreload(act, unit);
        // The "stuff" report marks the preload as loaded before the show starts.
        report(unit, "stuff");
        Object[] r = result();
        platform.rewardAdShow(act, unit, "shop", ext("gold10"), (code, data) -> { r[0] = code; r[1] = data; });
        JSONObject data = await(r);
        assertEquals(1, r[0]);
        assertEquals(1, data.getInt("ret"));
        assertEquals("success", data.getString("msg"));
        assertEquals("6", data.getString("adtype"));
        assertEquals("gold10", data.getString("ext"));
        JSONObject view = report(unit, "view");
        assertEquals("shop", view.getString("pname"));
        // rst2 decodes to adtype, ext and the view report's id joined by "&", here "6&gold10&"
        // plus that id.
        assertEquals("6&gold10&" + view.getString("id"), FmdszUtils.getFmdszUtils().decode(data.getString("rst2")));
        assertEquals("shop", report(unit, "revenue").getString("pname"));
        assertEquals("6", report(unit, "play").getString("adtype"));
        // the preload and the show met on one key: one request, one load
        requests(unit, 1);
        assertEquals(1, count(unit, "stuff"));
        // Idling lets any dialog opened during the show be dismissed before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardShowFromUnityIsGrantedByTheShell() throws Exception {
        bridge.rewardAdShow("rw_unity", "shop", "{\"ext\":\"x\"}");
        // A reward shown from Unity answers with event 2.
        JSONObject data = GameHost.event(2);
        assertEquals(1, data.getInt("ret"));
        assertEquals("success", data.getString("msg"));
        assertEquals("6", data.getString("adtype"));
    }

    @Test
    public void interstitialPreloadThenShowFromUnity() throws Exception {
        String unit = "in_unity";
        bridge.fullVideoAdPreload(unit);
        report(unit, "stuff");
        bridge.fullVideoAdShow(unit, "menu", "{\"ext\":\"e3\"}");
        JSONObject data = GameHost.event(3);
        assertEquals(1, data.getInt("ret"));
        // A successful interstitial answers with an empty msg, unlike the reward's "success", and
        // its rst2 below has no id part.
        assertEquals("", data.getString("msg"));
        assertEquals("3", data.getString("adtype"));
        assertEquals("e3", data.getString("ext"));
        assertEquals("3&e3", FmdszUtils.getFmdszUtils().decode(data.getString("rst2")));
        assertEquals("menu", report(unit, "view").getString("pname"));
        report(unit, "play");
        report(unit, "revenue");
        requests(unit, 1);
    }

    @Test
    public void nativePreloadShowAtPlaceAndClose() throws Exception {
        String unit = "mr_unity";
        bridge.nativeAdPreload(unit, 300, 250);
        report(unit, "stuff");
        bridge.nativeAdShow(unit, "hud", 300, 250, 10, 20);
        assertEquals(1, adViews().size());
        MaxAdView view = adViews().get(0);
        assertTrue(view.isShown());
        // Width and height come from the show call, and the left and top margins from its x and y.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(300, lp.width);
        assertEquals(250, lp.height);
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals("hud", report(unit, "view").getString("pname"));
        bridge.nativeAdClose(unit, "hud");
        // Closing takes the view off the window.
        assertNull(view.getParent());
        // closed units are forgotten: the next preload loads anew
        bridge.nativeAdPreload(unit, 300, 250);
        requests(unit, 2);
    }

    @Test
    public void pageBannersShowHideAndRetryAfterFailedLoad() throws Exception {
        // Two units in one request: bn_a is 100 px tall at y 500, bn_c sits at the top.
        bridge.pageBannerAdShow("[{\"pname\":\"lobby\",\"uniondId\":\"bn_a\",\"index\":1,\"width\":320,\"height\":100,\"x\":5,\"y\":500},"
                + "{\"pname\":\"lobby\",\"uniondId\":\"bn_c\",\"index\":2,\"width\":320,\"height\":100,\"x\":0,\"y\":0}]");
        assertTrue(GameHost.pump(() -> adViews().size() == 2));
        MaxAdView a = adViews().get(0), c = adViews().get(1);
        assertEquals("lobby", report("bn_a", "view").getString("pname"));
        report("bn_c", "view");
        // Idle so layout params are final before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) a.getLayoutParams();
        assertEquals(5, lp.leftMargin);
        // bottom-aligned: the 50 px creative sits at the bottom of the 100 px slot; y 0 stays on top
        assertEquals(550, lp.topMargin);
        assertEquals(0, ((FrameLayout.LayoutParams) c.getLayoutParams()).topMargin);
        assertTrue(a.isShown() && c.isShown());

        // An empty list hides each banner (GONE) but keeps its view on the window.
        bridge.pageBannerAdShow("[]");
        assertEquals(View.GONE, a.getVisibility());
        assertEquals(View.GONE, c.getVisibility());

        network(false);
        bridge.pageBannerAdShow("[{\"pname\":\"lobby\",\"uniondId\":\"bn_b\",\"index\":1,\"width\":320,\"height\":50,\"x\":0,\"y\":0}]");
        // The load failure is reported as an err whose event field is "request".
        JSONObject err = report("bn_b", "err");
        assertEquals("request", err.getString("event"));
        assertEquals("No network connection", err.getString("msg"));
        network(true);
        // Five seconds of looper time lets the retry run once the network is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(GameHost.pump(() -> adViews().size() == 3 && adViews().get(2).isShown()));
        // Two requests for bn_b: the failed one and the retry, which adds a third view while bn_a
        // stays hidden.
        requests("bn_b", 2);
        assertEquals(View.GONE, a.getVisibility());
    }

    @Test
    public void loadingBannersFollowTheLatestRequest() throws Exception {
        // Both units load, yet only one view is added, as the second request replaced the first.
        bridge.pageBannerAdShow(banners("bn_dropped"));
        bridge.pageBannerAdShow(banners("bn_named"));
        report("bn_dropped", "stuff");
        report("bn_named", "stuff");
        assertEquals(1, adViews().size());

        bridge.pageBannerAdShow(banners("bn_again"));
        // An empty request between two identical ones still ends with the second bn_again view
        // added and shown.
        bridge.pageBannerAdShow("[]");
        bridge.pageBannerAdShow(banners("bn_again"));
        report("bn_again", "stuff");
        assertEquals(2, adViews().size());
        assertTrue(adViews().get(1).isShown());
    }

    @Test
    public void bannerLoadFailuresKeepToTheLatestRequest() throws Exception {
        bridge.pageBannerAdShow(banners("bn_keep"));
        assertTrue(GameHost.pump(() -> adViews().size() == 1));
        MaxAdView keep = adViews().get(0);
        // a failed refresh keeps the shown banner, and the retry adds no second one
        network(false);
        // Thirty seconds offline gives the shown banner time to try a refresh, which fails and is
        // reported as err.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        report("bn_keep", "err");
        network(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After reconnecting, still one request and one view for bn_keep.
        requests("bn_keep", 1);
        assertEquals(1, adViews().size());

        // a failed load is retried with the newer request, which hides every banner
        network(false);
        bridge.pageBannerAdShow(banners("bn_keep", "bn_lost"));
        report("bn_lost", "err");
        // The empty request arrives while bn_lost is failing, so after reconnecting bn_lost has no
        // second request and bn_keep ends hidden.
        bridge.pageBannerAdShow("[]");
        network(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        requests("bn_lost", 1);
        assertEquals(View.GONE, keep.getVisibility());
    }

    @Test
    public void bannersMoveToANewActivityAndGoWithADestroyedOne() throws Exception {
        bridge.pageBannerAdShow(banners("bn_move"));
        assertTrue(GameHost.pump(() -> adViews().size() == 1));
        MaxAdView moved = adViews().get(0);
        Activity next = Robolectric.buildActivity(GameHost.GameActivity.class).setup().get();
        UnityPlayer.currentActivity = next;
        // Asking again from the new current activity moves the same view onto its root instead of
        // making a new one.
        bridge.pageBannerAdShow(banners("bn_move"));
        assertSame(next.getWindow().getDecorView().getRootView(), moved.getParent());
        assertTrue(moved.isShown());
        // the banners made on a destroyed activity go with it; the next request loads anew
        platform.onDestroy(act);
        assertNull(moved.getParent());
        bridge.pageBannerAdShow(banners("bn_move"));
        requests("bn_move", 2);
    }

    @Test
    public void expiredAdsLoadAnewWhenShown() throws Exception {
        platform.rewardAdPreload(act, "rw_old");
        bridge.fullVideoAdPreload("in_old");
        report("rw_old", "stuff");
        report("in_old", "stuff");
        // Five hours on the clock makes both preloaded ads stale.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        Object[] r = result();
        platform.rewardAdShow(act, "rw_old", "shop", ext("e"), (code, data) -> { r[0] = code; r[1] = data; });
        assertEquals(1, await(r).getInt("ret"));
        bridge.fullVideoAdShow("in_old", "menu", "");
        assertEquals(1, GameHost.event(3).getInt("ret"));
        // Each show still succeeds, through a second load request per unit.
        requests("rw_old", 2);
        requests("in_old", 2);
    }

    @Test
    public void showWhileLoadingOrWithoutPreloadShowsOnLoad() throws Exception {
        Object[] r = result();
        platform.rewardAdPreload(act, "rw_loading");
        // Showing before the preload finishes waits for that load and makes no second request.
        platform.rewardAdShow(act, "rw_loading", "shop", ext("e"), (code, data) -> { r[0] = code; r[1] = data; });
        assertEquals(1, await(r).getInt("ret"));
        requests("rw_loading", 1);

        // An interstitial with no preload and an empty ext string loads on show and answers with
        // ext "".
        bridge.fullVideoAdShow("in_cold", "menu", "");
        JSONObject data = GameHost.event(3);
        assertEquals(1, data.getInt("ret"));
        assertEquals("", data.getString("ext"));
        requests("in_cold", 1);

        // Remembered so the new native view is found at the next index.
        int shown = adViews().size();
        bridge.nativeAdPreload("mr_loading", 300, 250);
        bridge.nativeAdShow("mr_loading", "hud", 300, 250, 10, 20);
        assertTrue(GameHost.pump(() -> adViews().size() == shown + 1 && adViews().get(shown).isShown()));
        requests("mr_loading", 1);
    }

    @Test
    public void failedLoadsReportTheirMessages() throws Exception {
        network(false);
        Object[] rw = result();
        // Offline, the reward callback gets code 0 with the failure message, adtype 6 and the ext
        // passed in.
        platform.rewardAdShow(act, "rw_fail", "shop", ext("e6"), (code, data) -> { rw[0] = code; rw[1] = data; });
        JSONObject data = await(rw);
        assertEquals(0, rw[0]);
        assertEquals(0, data.getInt("ret"));
        assertEquals(MSG4, data.getString("msg"));
        assertEquals("6", data.getString("adtype"));
        assertEquals("e6", data.getString("ext"));
        assertEquals("request", report("rw_fail", "err").getString("event"));
        // The dialog shown during the failed show is dismissed once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        bridge.fullVideoAdShow("in_fail", "menu", "{\"ext\":\"e3\"}");
        data = GameHost.event(3);
        assertEquals(0, data.getInt("ret"));
        assertEquals(MSG4, data.getString("msg"));
        assertEquals("3", data.getString("adtype"));
        assertEquals("e3", data.getString("ext"));

        Object[] mr = result();
        // A native failure answers with adtype 5 and the network message, not MSG4.
        platform.nativeAdShow(act, "hud", "mr_fail", 300, 250, 0, 0, (code, d) -> { mr[0] = code; mr[1] = d; });
        data = await(mr);
        assertEquals(0, data.getInt("ret"));
        assertEquals("No network connection", data.getString("msg"));
        assertEquals("5", data.getString("adtype"));

        // a failed preload tells no one and is forgotten, so the next show loads anew
        platform.rewardAdPreload(act, "rw_fail_pre");
        report("rw_fail_pre", "err");
        network(true);
        Object[] again = result();
        platform.rewardAdShow(act, "rw_fail_pre", "shop", ext(""), (code, d) -> { again[0] = code; again[1] = d; });
        assertEquals(1, await(again).getInt("ret"));
        // Two requests: the failed preload and the successful load made by the show.
        requests("rw_fail_pre", 2);
    }
}
