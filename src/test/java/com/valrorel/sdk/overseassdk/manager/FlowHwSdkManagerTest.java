/*
 * Covers the jobs FlowHwSdkManager hands on by starting a game activity with ActivityController,
 * running init through the bridge, then calling the bridge or Flow_HW_Platform directly. Dialogs
 * are found through the activity's fragment manager and pressed as a player would, and timed work
 * is advanced by idling the main looper. Heartbeats are read from the events the server recorded,
 * and the permission test drives onRequestPermissionsResult and the lifecycle by hand, restoring
 * the targetSdkVersion it changed.
 */
package com.valrorel.sdk.overseassdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.Flow_HW_Platform;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.server.StandInServer;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs FlowHwSdkManager hands on: review, exit, pages, cutout, activity results, lifecycle, permissions. */
@RunWith(RobolectricTestRunner.class)
public class FlowHwSdkManagerTest {
    private final FlowU3dBridge game = FlowU3dBridge.getInstance();
    private final Flow_HW_Platform platform = Flow_HW_Platform.getInstance();

    /**
     * Static because heartbeats() is static and reads it; startGame sets it anew for each test.
     */
    private static StandInServer server;

    /** The game's activity, driven through its lifecycle, with the SDK started on it. */
    private ActivityController<GameHost.GameActivity> startGame() throws Exception {
        server = GameHost.server();
        ActivityController<GameHost.GameActivity> controller = Robolectric.buildActivity(GameHost.GameActivity.class).setup();
        // currentActivity is set before init so the SDK shows its dialogs and pages on this
        // activity; answer(0, ...) then waits for init's event.
        UnityPlayer.currentActivity = controller.get();
        GameHost.answer(0, () -> game.init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true}"));
        return controller;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static DialogFragment shown(Activity activity, String tag) {
        // Running pending transactions first lets a fragment that was just committed be found by
        // its tag.
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void clickYes(Activity activity) {
        // The exit dialog is the fragment with the empty tag, and tv_private_ok is its yes button.
        shown(activity, "").getView().findViewById(UIManager.getID(activity, "tv_private_ok")).performClick();
    }

    @Test
    public void requestReview() throws Exception {
        startGame();
        // Event 12 carries the answer to the rating request.
        assertEquals("{\"ret\":1,\"msg\":\"success\"}", GameHost.answer(12, game::requestReview).toString());
    }

    @Test
    public void exitAndBackAnswerYesWithExitSuccess() throws Exception {
        Activity activity = startGame().get();
        List<String> results = new ArrayList<>();
        // Exit and Back each show the same dialog; both callbacks are collected so the two answers
        // can be compared at the end.
        platform.exit(activity, (code, json) -> results.add(code + " " + json));
        clickYes(activity);
        platform.onBackPressed(activity, (code, json) -> results.add(code + " " + json));
        clickYes(activity);
        assertEquals(Collections.nCopies(2, "1 {\"ret\":1,\"msg\":\"exit success\"}"), results);
    }

    private static void assertPage(Activity activity, String title, String path) {
        DialogFragment dialog = shown(activity, "user_protocol");
        // The page's first child holds the layout: child 1 is the title text and child 2 the
        // WebView that loads the page.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.getView()).getChildAt(0);
        assertEquals(title, ((TextView) content.getChildAt(1)).getText().toString());
        // Only the path end is compared, so the check holds whatever host the pages are served
        // from.
        assertTrue(shadowOf((WebView) content.getChildAt(2)).getLastLoadedUrl().endsWith(path));
        dialog.dismiss();
    }

    @Test
    public void privacyAndTermsPagesShowOnTheGameActivity() throws Exception {
        Activity activity = startGame().get();
        game.showPrivate();
        assertPage(activity, "Privacy Policy", "/privacy/index?lang=en");
        game.showUser();
        assertPage(activity, "Terms and Conditions", "/privacy/user?lang=en");
    }

    @Test
    public void cutoutHeightIsTheTopSafeInset() throws Exception {
        Activity activity = startGame().get();
        shadowOf(activity.getWindowManager().getDefaultDisplay())
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 84, 0, 0), null, null, null, null));
        // With a cutout reported, the answer is the 84 px inset, not the 30 passed in.
        assertEquals(84, game.getCutoutHeight(30));
    }

    /** The Google account chooser answers through the game activity's onActivityResult. */
    @Test
    public void activityResultsReachTheGoogleLink() throws Exception {
        GameHost.GameActivity activity = GameHost.openAsGuest();
        // Sign Google out on this device, so the link has to ask for an account.
        GameHost.answer(9, game::logout);
        SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(), "first_guest_uid", "first_guest_uid", "");
        GameHost.answer(1, () -> game.customLogin("4"));

        game.link("gp", false);
        // Waits until the link has started the account chooser for a result.
        assertTrue(GameHost.pump(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The reply copies the chooser's extras and adds a fresh id from nanoTime, so each run
        // links an account id not used before.
        Intent account = new Intent().putExtras(chooser.intent).putExtra("id", "2" + System.nanoTime());
        // receiveResult hands the reply to the activity's onActivityResult; event 8 carries the
        // link answer.
        JSONObject linked = GameHost.answer(8, () -> shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, account));
        assertEquals("{\"ret\":1,\"msg\":\"link success\"}", linked.toString());
        assertTrue(game.getLinkedList().contains("gp"));
    }

    /** The heartbeat, every two minutes, reports type 2 while the game is in the background. */
    @Test
    public void pauseAndStopMarkTheHeartbeatBackground() throws Exception {
        ActivityController<GameHost.GameActivity> controller = startGame();
        // Pausing then stopping moves the game to the background before the next beat.
        controller.pause().stop();
        assertEquals("2", nextHeartbeatType());
        controller.start().resume();
        assertEquals("1", nextHeartbeatType());
    }

    private static String nextHeartbeatType() {
        // The count before idling lets the pump wait for a beat sent after the two minutes, and
        // the type is read from the newest one.
        int before = heartbeats().size();
        idle(Duration.ofMinutes(2));
        assertTrue(GameHost.pump(() -> heartbeats().size() > before));
        List<JSONObject> beats = heartbeats();
        return beats.get(beats.size() - 1).optJSONObject("data").optString("type");
    }

    private static List<JSONObject> heartbeats() {
        List<JSONObject> beats = new ArrayList<>();
        // Each recorded event keeps its payload under "x"; beats are those whose event name is
        // heartbeat.
        for (JSONObject e : server.events()) {
            JSONObject x = e.optJSONObject("x");
            if ("heartbeat".equals(x.optString("event"))) {
                beats.add(x);
            }
        }
        return beats;
    }

    /** The system refuses; the SDK's dialog shows and the given button is pressed. */
    private void refuse(Activity activity, String[] permissions, int button) {
        // Request code 1 with a single denied result is what makes the SDK show its dialog.
        platform.onRequestPermissionsResult(activity, 1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission denied", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Idling lets the work posted by the button run before the test looks again.
        idle(Duration.ZERO);
    }

    /**
     * A refused permission is asked for again ("Ask again"), or the app settings open ("Open
     * settings") and coming back (onResume) runs the request again. The SDK asks only when the
     * game targets API 29 or lower, so the test plays such a game.
     */
    @Test
    public void aRefusedPermissionIsAskedForAgainThroughTheDialog() throws Exception {
        ActivityController<GameHost.GameActivity> controller = startGame();
        Activity activity = controller.get();
        // The target is lowered to 29 for this test and restored in finally, so other tests keep
        // the real value.
        int target = activity.getApplicationInfo().targetSdkVersion;
        activity.getApplicationInfo().targetSdkVersion = 29;
        try {
            String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            List<String> results = new ArrayList<>();
            platform.onRequestRunPermission(activity, new ArrayList<>(Arrays.asList(storage)), (code, json) -> results.add(code + " " + json));
            // The request is sent after a delay; 700 ms of idling lets it reach the activity.
            idle(Duration.ofMillis(700));
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(storage, asked.requestedPermissions);
            // The positive button asks again, which must give a new request object.
            refuse(activity, storage, AlertDialog.BUTTON_POSITIVE);
            assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
            // The negative button opens the app's settings page instead of asking.
            refuse(activity, storage, AlertDialog.BUTTON_NEGATIVE);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
            // Refusals are never reported to the callback; only a grant is.
            assertTrue(results.isEmpty());
            // Back from settings still refused: asked again, not reported as granted.
            asked = shadowOf(activity).getLastRequestedPermission();
            // Coming back from settings runs onResume, which asks again while the permission is
            // still refused.
            controller.pause().resume();
            idle(Duration.ofMillis(700));
            assertTrue(results.isEmpty());
            assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
            refuse(activity, storage, AlertDialog.BUTTON_NEGATIVE);

            // Once granted, the next resume finds the permission and reports code 1 once.
            shadowOf(activity.getApplication()).grantPermissions(storage);
            controller.pause().resume();
            idle(Duration.ofMillis(700));
            assertEquals(1, results.size());
            assertTrue(results.get(0).startsWith("1 "));
        } finally {
            activity.getApplicationInfo().targetSdkVersion = target;
        }
    }
}
