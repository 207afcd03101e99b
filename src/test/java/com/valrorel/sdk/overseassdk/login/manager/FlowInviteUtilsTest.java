/*
 * Drives the invite features through the Unity bridge after a guest login and checks the JSON each
 * event delivers. The share test reads the chooser intent Robolectric recorded, takes the c
 * parameter from the link, checks it holds the API region and the uid as encoded by FmdszUtils,
 * then feeds a result back to the activity. The last test clears the API region to show that
 * count, reward and bind still get answers without a region prefix, and restores it.
 */
package com.valrorel.sdk.overseassdk.login.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Response;

/** Invites (events 14, 15, 16): system share, Messenger, the invite count and the reward. */
@RunWith(RobolectricTestRunner.class)
public class FlowInviteUtilsTest {
    private final FlowU3dBridge game = FlowU3dBridge.getInstance();

    @Test
    public void inviteBySystemShareAndMessenger() throws Exception {
        GameHost.GameActivity activity = GameHost.openAsGuest();
        String uid = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid");
        game.socialInvite("system");
        // The share starts a chooser for a result; the target intent sits under EXTRA_INTENT and
        // carries the link as EXTRA_TEXT.
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(12133121, share.requestCode);
        String text = share.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("http://.*/invite\\?pid=invite&c=[^&]+&af_ad_id=system"));
        // c names the inviter: "<region>.<encoded uid>".
        String c = URLDecoder.decode(text.replaceAll(".*&c=([^&]+)&.*", "$1"), "UTF-8");
        assertEquals(IntenetUtil.getApiRegion(), c.substring(0, c.indexOf('.')));
        assertEquals(uid, FmdszUtils.getFmdszUtils().decode(c.substring(c.indexOf('.') + 1)));
        // The share sheet's result comes back through the game activity's onActivityResult.
        String shared = GameHost.answer(14, () -> shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null)).toString();
        assertEquals("{\"ret\":1,\"msg\":\"success\"}", shared);

        // The fb channel answers success on event 14 without any share result being fed back.
        assertEquals("{\"ret\":1,\"msg\":\"success\"}", GameHost.answer(14, () -> game.socialInvite("fb")).toString());
    }

    @Test
    public void inviteCountAndReward() throws Exception {
        GameHost.openAsGuest();
        // A new guest has invited nobody, so the count is 0.
        assertEquals("{\"ret\":1,\"msg\":\"success\",\"count\":0}", GameHost.answer(15, game::socialInviteCount).toString());
        // A player who came by no invite has no reward to take.
        assertEquals("{\"ret\":0,\"msg\":\"no invite\"}", GameHost.answer(16, game::socialInviteReward).toString());
    }

    /** Before a login answer has given the region, the invite requests go to the plain host. */
    @Test
    public void invitesBeforeTheRegionIsKnown() throws Exception {
        GameHost.openAsGuest();
        String region = IntenetUtil.getApiRegion();
        // An empty region makes request URLs carry no region prefix; finally puts the old value
        // back, since the region is static.
        IntenetUtil.setApiRegion("");
        try {
            assertEquals("{\"ret\":1,\"msg\":\"success\",\"count\":0}", GameHost.answer(15, game::socialInviteCount).toString());
            assertEquals("{\"ret\":0,\"msg\":\"no invite\"}", GameHost.answer(16, game::socialInviteReward).toString());
            String[] bind = new String[1];
            // bindUser is called directly; whichever callback runs stores its text in a
            // one-element array the pump lambda can read.
            SdkApi.getInstance().bindUser("2", new OkHttpInterface.CallBack() {
                public void onSuccess(int code, Call call, Response response, Object body) {
                    bind[0] = String.valueOf(body);
                }

                public void onFailure(int code, Call call, String msg) {
                    bind[0] = msg;
                }
            });
            // pump reports whether the condition came true, so the assert fails if neither
            // callback ran.
            assertTrue(GameHost.pump(() -> bind[0] != null));
            // The server refuses the bind because this guest came by no invite.
            assertEquals("{\"ret\":0,\"msg\":\"invite not accepted\"}", bind[0]);
        } finally {
            IntenetUtil.setApiRegion(region);
        }
    }
}
