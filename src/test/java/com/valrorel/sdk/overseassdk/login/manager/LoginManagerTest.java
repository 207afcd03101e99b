/*
 * Runs the login flows end to end through the Unity bridge, using LoginSteps to start the game
 * activity, pick Google accounts, sign out and read what the server keeps for a uid. Each test
 * calls the bridge, pumps the loopers until the expected event message or fragment appears, then
 * checks the JSON answer, shared preferences, the Firebase user and its display name. Several
 * tests change global state (the default Locale, the API region, the server's notice and ban,
 * channel config and manager fields reached by reflection) and restore it in finally blocks.
 */
package com.valrorel.sdk.overseassdk.login.manager;

import static com.valrorel.sdk.overseassdk.manager.LoginSteps.call;
import static com.valrorel.sdk.overseassdk.manager.LoginSteps.kept;
import static com.valrorel.sdk.overseassdk.manager.LoginSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.login.model.GoogleLoginModel;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.manager.LoginSteps;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.fragment.CustomLogin;
import com.valrorel.sdk.overseassdk.ui.fragment.FlowNoticeFragment;
import com.valrorel.sdk.overseassdk.ui.fragment.LoginExceptionSupportFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** Login (event 1), the login types, logout (event 9) and the user info, from the game's bridge. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private final FlowU3dBridge game = FlowU3dBridge.getInstance();

    /**
     * Values are stored under a file and key of the same name; a missing one reads as "", as the
     * logout test relies on.
     */
    private static String sp(String key) {
        return SpUtil.getInstance().getSpData(UnityPlayer.currentActivity, key, key);
    }

    private static FirebaseUser firebaseUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    @Test
    public void newPlayerPicksALoginInTheChooserAndAReturningOneIsSignedBackIn() throws Exception {
        // Three rounds on one activity: each signs out, opens the chooser with login(), clicks the
        // Google, Facebook then guest button, and checks the type the server kept for the new uid.
        GameHost.GameActivity act = LoginSteps.start(false);
        String[] buttons = {"flow_custom_gp_login", "flow_custom_fb_login", "flow_custom_guest_login"};
        String[] types = {"gp", "fb", "guest"};
        String uid = null;
        for (int i = 0; i < 3; i++) {
            LoginSteps.signOut(act);
            if (i == 1) {
                LoginSteps.freeFacebook(act);
            }
            // Old messages are cleared so event(1) reads this round's answer, not a leftover one.
            UnityPlayer.messages.clear();
            game.login();
            GameHost.pump(() -> shown(act, CustomLogin.class) != null);
            CustomLogin chooser = shown(act, CustomLogin.class);
            // While the chooser is open, a second login is refused with the "do not login again"
            // text rather than opening another chooser; its message is cleared afterwards.
            if (i == 0) {
                JSONObject again = call(1, game::login);
                assertEquals(0, again.getInt("ret"));
                assertEquals(UIManager.getText("flow_os_do_not_login_again"), again.getString("msg"));
                UnityPlayer.messages.clear();
            }
            chooser.getView().findViewById(UIManager.getID(act, buttons[i])).performClick();
            if (i == 0) {
                // Only the Google button goes through the account picker; a random account id
                // keeps this player apart from earlier ones.
                assertEquals(1100, LoginSteps.chooseGoogle(act, "gp-" + UUID.randomUUID()));
            }
            JSONObject in = GameHost.event(1);
            assertEquals(1, in.getInt("ret"));
            uid = in.getString("uid");
            // The button showed the last dialog, its loading one; the result closes it and the chooser.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertEquals(UIManager.getText("flow_os_loading"),
                    ((TextView) loading.findViewById(UIManager.getID(act, "textView"))).getText().toString());
            LoginSteps.settle();
            // Both the chooser fragment and the loading dialog must be gone once the result is
            // handled.
            assertTrue(GameHost.pump(() -> !chooser.isAdded() && !loading.isShowing()));
            assertEquals(types[i], kept(uid).getString("type"));
        }
        // The guest is still signed in to Firebase: the next login takes no chooser.
        JSONObject back = call(1, game::login);
        assertEquals(uid, back.getString("uid"));
        assertNull(shown(act, CustomLogin.class));
    }

    @Test
    public void customLoginSignsInByTypeAndCustomLoginTokenReusesTheFirebaseUser() throws Exception {
        // customLogin takes the type as a string: "2" Google, "3" Facebook, "4" guest, "7" the
        // kept login token; any other value, such as "1" at the end, opens the chooser.
        GameHost.GameActivity act = LoginSteps.start(false);
        UnityPlayer.messages.clear();
        game.customLogin("2");
        assertEquals(1100, LoginSteps.chooseGoogle(act, "gp-" + UUID.randomUUID()));
        assertEquals(1, GameHost.event(1).getInt("ret"));
        LoginSteps.settle();
        LoginSteps.freeFacebook(act);
        JSONObject fb = call(1, () -> game.customLogin("3"));
        // The Facebook answer carries the profile name, while the Firebase display name is set
        // later, so the test pumps until it starts with the expected prefix.
        assertEquals("Local Player", fb.getString("displayName"));
        assertTrue(GameHost.pump(() -> firebaseUser().getDisplayName().startsWith("FLOW!APP@#fb")));
        LoginSteps.settle();
        String guest = call(1, () -> game.customLogin("4")).getString("uid");
        LoginSteps.settle();
        // "7": the kept login token signs the same player in through the server's custom token.
        FirebaseAuth.getInstance().signOut();
        assertEquals(guest, call(1, () -> game.customLogin("7")).getString("uid"));
        assertEquals(guest, call(1, game::customLoginToken).getString("uid"));
        // With Firebase signed out, customLoginToken has no user to reuse and answers ret 0 with
        // the sign-in fail text.
        FirebaseAuth.getInstance().signOut();
        JSONObject none = call(1, game::customLoginToken);
        assertEquals(0, none.getInt("ret"));
        assertEquals(UIManager.getText("flow_os_sign_in_fail"), none.getString("msg"));
        // Any other type opens the chooser.
        UnityPlayer.messages.clear();
        game.customLogin("1");
        GameHost.pump(() -> shown(act, CustomLogin.class) != null);
        shown(act, CustomLogin.class).getView().findViewById(UIManager.getID(act, "flow_custom_guest_login")).performClick();
        assertEquals(1, GameHost.event(1).getInt("ret"));
    }

    @Test
    public void logoutSignsOutEverywhereAndKeepsALoggedOutGuestForItsNextLogin() throws Exception {
        // After logout the Firebase user, the Facebook token, and the saved uid and token are all
        // cleared; a guest that then logs out is kept as first_guest_uid, so the next guest login
        // returns the same uid.
        GameHost.GameActivity act = LoginSteps.start(false);
        call(1, () -> game.customLogin("3"));
        LoginSteps.settle();
        JSONObject out = call(9, game::logout);
        assertEquals(1, out.getInt("ret"));
        assertEquals("success", out.getString("msg"));
        assertNull(firebaseUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", sp("login_uid"));
        assertEquals("", sp("login_token"));
        try {
            String guest = call(1, () -> game.customLogin("4")).getString("uid");
            LoginSteps.settle();
            call(9, game::logout);
            assertEquals(guest, sp("first_guest_uid"));
            assertEquals(guest, call(1, () -> game.customLogin("4")).getString("uid"));
            LoginSteps.settle();
            // A Firebase name the SDK has not marked (no comma) still signs out and answers.
            firebaseUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ann").build());
            assertTrue(GameHost.pump(() -> "Ann".equals(firebaseUser().getDisplayName())));
            assertEquals(1, call(9, game::logout).getInt("ret"));
            assertNull(firebaseUser());
        } finally {
            LoginSteps.signOut(act);
        }
    }

    @Test
    public void userInfoComesFromTheLoginAndAnUpdateReachesFirebaseAndTheServer() throws Exception {
        // The guest starts with an empty display name; the country follows the default locale, US
        // here and DE in the region test.
        LoginSteps.start(true);
        String uid = call(1, () -> game.customLogin("4")).getString("uid");
        JSONObject info = new JSONObject(game.getUserInfo());
        assertEquals("", info.getString("displayName"));
        assertEquals("US", info.getString("country"));
        // The update arrives asynchronously, so the server record and the Firebase display name
        // are each pumped for separately.
        game.updateUserInfo("{\"displayName\":\"Ann\",\"photoUrl\":\"http://img.test/ann.png\"}");
        assertTrue(GameHost.pump(() -> "Ann".equals(kept(uid).optString("name"))));
        assertEquals("http://img.test/ann.png", kept(uid).getString("photo"));
        // The new name goes after the comma; the part before it keeps the login type, country and
        // region.
        assertTrue(GameHost.pump(() -> "FLOW!APP@#guest|US|us,Ann".equals(firebaseUser().getDisplayName())));
        // A token login afterwards reads the updated name and photo back, as does getUserInfo.
        JSONObject back = call(1, game::customLoginToken);
        assertEquals("Ann", back.getString("displayName"));
        assertEquals("http://img.test/ann.png", back.getString("photoUrl"));
        assertEquals("Ann", new JSONObject(game.getUserInfo()).getString("displayName"));
    }

    @Test
    public void regionComesFromTheServerIsKeptInTheFirebaseNameAndFollowsRedirects() throws Exception {
        // The default Locale is process-wide, so finally puts US back for the other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            LoginSteps.start(true);
            JSONObject in = call(1, () -> game.customLogin("4"));
            assertEquals("eu", in.getString("api_region"));
            assertEquals("DE", in.getString("country"));
            assertFalse(in.getString("sid").startsWith("x:"));
            String uid = in.getString("uid");
            assertTrue(GameHost.pump(() -> "FLOW!APP@#guest|DE|eu,".equals(firebaseUser().getDisplayName())));
            // After a restart the returning login reads the region from the name before any request.
            IntenetUtil.setApiRegion("");
            UnityPlayer.messages.clear();
            game.login();
            // Checked right after login() returns, before any looper runs, so the region was set
            // at once from the Firebase name.
            assertEquals("eu", IntenetUtil.getApiRegion());
            assertEquals(uid, GameHost.event(1).getString("uid"));
            // An update sent to another region's host follows the server's redirect.
            IntenetUtil.setApiRegion("us");
            game.updateUserInfo("{\"displayName\":\"Udo\"}");
            assertTrue(GameHost.pump(() -> "Udo".equals(kept(uid).optString("name"))));
        } finally {
            Locale.setDefault(Locale.US);
            IntenetUtil.setApiRegion("");
        }
    }

    @Test
    public void theAnswerShowsItsNoticeAndABannedPlayerIsSentOut() throws Exception {
        GameHost.GameActivity act = LoginSteps.start(false);
        String uid = call(1, () -> game.customLogin("4")).getString("uid");
        LoginSteps.settle();
        try {
            GameHost.server().notice("<b>Maintenance</b> at 10:00", 1);
            call(1, game::customLoginToken);
            assertTrue(GameHost.pump(() -> shown(act, FlowNoticeFragment.class) != null));
            View notice = shown(act, FlowNoticeFragment.class).getView();
            assertEquals("Maintenance at 10:00", ((TextView) notice.findViewById(UIManager.getID(act, "tv_flow_notice_content"))).getText().toString());
            assertEquals(View.INVISIBLE, notice.findViewById(UIManager.getID(act, "tv_flow_notice_ok")).getVisibility());
            // The notice is cleared first so only the ban affects the next login.
            GameHost.server().notice("", 0);
            GameHost.server().ban(uid);
            assertEquals(1, call(1, game::customLoginToken).getInt("ret"));
            assertTrue(GameHost.pump(() -> shown(act, LoginExceptionSupportFragment.class) != null));
            assertFalse(act.isFinishing());
            // idleFor advances the paused main looper's clock; the activity is not finishing until
            // those 5 s have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(act.isFinishing());
        } finally {
            GameHost.server().notice("", 0);
            LoginSteps.signOut(act);
        }
    }

    @Test
    public void recordingModeOnAnotherDeviceAnswersTheLoginWithAFailure() throws Exception {
        LoginSteps.start(false);
        // Reflection reaches the private static channel config map and the manager's white device
        // id; both are shared, so finally restores them.
        Field config = MyCommon.class.getDeclaredField("channelConfig");
        config.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> channel = (Map<String, String>) config.get(null);
        Field white = FlowHwSdkManager.class.getDeclaredField("whiteDeviceId");
        white.setAccessible(true);
        Object listed = white.get(FlowHwSdkManager.getInstance());
        white.set(FlowHwSdkManager.getInstance(), "another-device");
        // With RECORDING_SCREEN set to "1" and the white device id set to another device, login
        // answers ret 0 with the sign-in fail text.
        channel.put("RECORDING_SCREEN", "1");
        try {
            JSONObject out = call(1, game::login);
            assertEquals(0, out.getInt("ret"));
            assertEquals(UIManager.getText("flow_os_sign_in_fail"), out.getString("msg"));
        } finally {
            channel.put("RECORDING_SCREEN", "0");
            white.set(FlowHwSdkManager.getInstance(), listed);
        }
    }

    /** GoogleLoginModel.login with filter false links the account into the Firebase user; its answers. */
    private static List<JSONObject> linkingGoogleLogin(Activity act, String chosenId) {
        // Answers collect in a list filled by onLoginFinished; charge callbacks are ignored.
        List<JSONObject> answers = new ArrayList<>();
        GoogleLoginModel.getInstance().login(act, false, new FlowLoginCallback() {
            @Override
            public void onLoginFinished(int code, JSONObject result) {
                answers.add(result);
            }

            @Override
            public void onChargeFinished(int code, JSONObject result) {
            }
        });
        // A null id skips the account picker, for the case where the login is expected to fail
        // before one is needed.
        if (chosenId != null) {
            LoginSteps.chooseGoogle(act, chosenId);
        }
        // pump stops once an answer is in; the list comes back even if it is still empty, and
        // get(0) would then throw.
        GameHost.pump(() -> !answers.isEmpty());
        return answers;
    }

    @Test
    public void googleLoginThatLinksAnswersOnSuccessAndOnFailure() throws Exception {
        GameHost.GameActivity act = LoginSteps.start(false);
        String guest = call(1, () -> game.customLogin("4")).getString("uid");
        LoginSteps.settle();
        JSONObject linked = linkingGoogleLogin(act, "gp-" + UUID.randomUUID()).get(0);
        assertEquals(1, linked.getInt("ret"));
        assertEquals(guest, linked.getString("uid"));
        // With no Firebase user to link into, and no account switch running, the login fails.
        Field change = SwitchAccountManager.class.getDeclaredField("change");
        change.setAccessible(true);
        change.set(SwitchAccountManager.getInstance(), false);
        FirebaseAuth.getInstance().signOut();
        assertEquals(0, linkingGoogleLogin(act, null).get(0).getInt("ret"));
    }
}
