package com.valrorel.sdk.overseassdk.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.login.model.GoogleLoginModel;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;


/** The game's side in the login tests. */
public class LoginSteps {
    /** Opens the game and inits the SDK, with nobody signed in and no login running. */
    public static GameHost.GameActivity start(boolean useRegion) throws Exception {
        GameHost.GameActivity act = GameHost.open();
        FlowU3dBridge.getInstance().init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true,\"use_region\":" + useRegion + "}");
        // Waiting for init's answer keeps later steps from racing init.
        GameHost.event(0);
        // Login state and region left by an earlier test are reset so each login test starts from
        // nobody signed in.
        FlowHwSdkManager.getInstance().isLogin = false;
        IntenetUtil.setApiRegion("");
        signOut(act);
        return act;
    }

    /** Signs out of Firebase, Facebook and Google and forgets a logged-out guest. */
    public static void signOut(Activity act) {
        FirebaseAuth.getInstance().signOut();
        com.facebook.login.LoginManager.getInstance().logOut();
        GoogleLoginModel.getInstance().logout();
        // An empty first guest uid makes the next guest login create a new player.
        SpUtil.getInstance().saveSp(act, "first_guest_uid", "first_guest_uid", "");
        GameHost.pump(() -> true);
    }

    /** Waits for the SDK to take the server's answer to the last login: its token replaces the "x:" one. */
    public static void settle() {
        // pump returning false means the token kept its "x:" prefix until the wait ran out.
        if (!GameHost.pump(() -> !SpUtil.getInstance().getSpData(UnityPlayer.currentActivity, "login_token", "login_token").startsWith("x:"))) {
            throw new AssertionError("no answer to the login");
        }
    }

    /** Frees the one local Facebook account from its player: its next login is a new player. */
    public static void freeFacebook(Activity act) {
        // The login must be answered first so a Firebase user exists to unlink from.
        call(1, () -> FlowU3dBridge.getInstance().customLogin("3"));
        settle();
        // After unlinking, the Facebook account belongs to no player; signing out leaves no
        // session holding it.
        FirebaseAuth.getInstance().getCurrentUser().unlink("facebook.com");
        signOut(act);
    }

    /** Runs a bridge call and returns the data of the event it answers with. */
    public static JSONObject call(int event, Runnable call) {
        UnityPlayer.messages.clear();
        call.run();
        return GameHost.event(event);
    }

    /** Answers the Google account chooser with the account of this id, or cancels it (null). */
    public static int chooseGoogle(Activity act, String id) {
        // The chooser starts asynchronously; taking the intent before it appears would find
        // nothing.
        GameHost.pump(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // The chosen id rides on a copy of the started intent; a cancel sends no data.
        Intent data = id == null ? null : new Intent(started.intent).putExtra("id", id);
        shadowOf(act).receiveResult(started.intent, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        // The request code lets the caller check which flow started the chooser.
        return started.requestCode;
    }

    /** The shown fragment of this type, or null. */
    public static <T> T shown(Activity act, Class<T> type) {
        for (Fragment f : act.getFragmentManager().getFragments()) {
            // isAdded skips fragments still listed by the manager but no longer attached.
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** What the stand-in server keeps of the user. */
    public static JSONObject kept(String uid) {
        try {
            return GameHost.server().user(uid);
        } catch (Exception e) {
            // Wrapped unchecked so the helper can sit inside pump conditions and lambdas.
            throw new IllegalStateException(e);
        }
    }
}
