/*
 * Covers linking extra accounts to a logged-in player through the bridge (event 8) and reading the
 * link lists. The Google test checks the cancelled and successful answers, getLinkedList, the
 * server's linked array and a repeated link. The list test sets the Remote Config login types and
 * clears the static linkListCache by reflection so each start recomputes it. The last test links a
 * Facebook account owned by another player: refused unless the switch flag is true, in which case
 * the login moves to that player.
 */
package com.valrorel.sdk.overseassdk.login.manager;

import static com.valrorel.sdk.overseassdk.manager.LoginSteps.call;
import static com.valrorel.sdk.overseassdk.manager.LoginSteps.kept;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.Flow_HW_Platform;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.manager.LoginSteps;
import com.valrorel.sdk.overseassdk.statistics.FlowFirebaseRemoteConfig;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.UUID;

/** Linking an account (event 8), the account switch it can end in, and the link lists. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountManagerTest {
    private final FlowU3dBridge game = FlowU3dBridge.getInstance();

    @Test
    public void linkAddsAGoogleAccountToThePlayerAndTheLists() throws Exception {
        GameHost.GameActivity act = LoginSteps.start(false);
        // Signed out, unLink has nothing to do.
        SwitchAccountManager.getInstance().unLink(act, "playgames.google.com");
        String uid = call(1, () -> game.customLogin("4")).getString("uid");
        // A fresh guest has no linked accounts, so the list is the empty string.
        assertEquals("", game.getLinkedList());
        // A cancelled account chooser is reported in the SDK's own words.
        UnityPlayer.messages.clear();
        game.link("gp", false);
        // A null account id cancels the picker; event 8 answers ret 0 with a message ending in the
        // cancel text, so other text may come before it.
        assertEquals(1101, LoginSteps.chooseGoogle(act, null));
        JSONObject cancelled = GameHost.event(8);
        assertEquals(0, cancelled.getInt("ret"));
        assertTrue(cancelled.getString("msg").endsWith(UIManager.getText("flow_os_sign_in_cancel")));
        UnityPlayer.messages.clear();
        game.link("gp", false);
        LoginSteps.chooseGoogle(act, "gp-" + UUID.randomUUID());
        JSONObject linked = GameHost.event(8);
        assertEquals(1, linked.getInt("ret"));
        assertEquals("link success", linked.getString("msg"));
        // getLinkedList answers gp straight away, while the server's linked array is pumped for
        // because it updates later.
        assertEquals("gp", game.getLinkedList());
        assertTrue(GameHost.pump(() -> kept(uid).optJSONArray("linked").toString().contains("gp")));
        // Linking the same type again answers "no need to link".
        assertEquals("no need to link", call(8, () -> game.link("gp", false)).getString("msg"));
    }

    @Test
    public void linkListTakesTheRemoteLoginTypesBeforeTheChannelOnes() throws Exception {
        // linkListCache is static, so it is emptied before each read and in finally; otherwise
        // getLinkList would return a value computed in an earlier test.
        Field cache = SwitchAccountManager.class.getDeclaredField("linkListCache");
        cache.setAccessible(true);
        FirebaseRemoteConfig.setRemoteValue("login_types", "fb,guest");
        try {
            LoginSteps.start(false);
            cache.set(null, "");
            // With login types "fb,guest" the link list drops guest and leaves fb.
            assertEquals("fb", Flow_HW_Platform.getInstance().getLinkList());
            // Only the guest type: nothing to link.
            FirebaseRemoteConfig.setRemoteValue("login_types", "guest");
            LoginSteps.start(false);
            cache.set(null, "");
            assertEquals("", Flow_HW_Platform.getInstance().getLinkList());
        } finally {
            FirebaseRemoteConfig.setRemoteValue("login_types", "");
            // The remote login list is cleared too, so later starts fall back to the channel
            // types.
            FlowFirebaseRemoteConfig.getInstance().getLoginList().clear();
            cache.set(null, "");
        }
    }

    @Test
    public void linkingAnotherPlayersAccountSwitchesToThatPlayerOnlyWhenAsked() throws Exception {
        GameHost.GameActivity act = LoginSteps.start(false);
        String fbPlayer = call(1, () -> game.customLogin("3")).getString("uid");
        LoginSteps.settle();
        LoginSteps.signOut(act);
        String guest = call(1, () -> game.customLogin("4")).getString("uid");
        LoginSteps.settle();
        // Without the switch flag the link is refused with the server's message, and the saved uid
        // stays the guest's.
        JSONObject refused = call(8, () -> game.link("fb", false));
        assertEquals(0, refused.getInt("ret"));
        assertEquals("要绑定的账号已绑定过其他账号", refused.getString("msg"));
        assertEquals(guest, SpUtil.getInstance().getSpData(act, "login_uid", "login_uid"));
        // With the switch flag true the answer is ret 2 with the Facebook player's uid, and the
        // saved uid, Firebase user and linked list all change to that player.
        JSONObject switched = call(8, () -> game.link("fb", true));
        assertEquals(2, switched.getInt("ret"));
        assertEquals(fbPlayer, switched.getString("uid"));
        assertTrue(switched.has("displayName"));
        assertEquals(fbPlayer, SpUtil.getInstance().getSpData(act, "login_uid", "login_uid"));
        // The SDK uid here is the Firebase uid with an "f:" prefix.
        assertEquals(fbPlayer, "f:" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("fb", game.getLinkedList());
    }
}
