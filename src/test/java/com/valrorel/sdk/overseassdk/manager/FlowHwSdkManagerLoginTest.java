package com.valrorel.sdk.overseassdk.manager;

import static com.valrorel.sdk.overseassdk.manager.LoginSteps.call;
import static com.valrorel.sdk.overseassdk.manager.LoginSteps.kept;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsModel.FlowAppFlyerAnalytics;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.push.FlowFirebaseMessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/** What a successful login hands on (LoginResultCallback): the push token, the invite binding, the restore. */
@RunWith(RobolectricTestRunner.class)
public class FlowHwSdkManagerLoginTest {
    @Test
    public void loginHandsOnThePushTokenTheInviteBindingAndTheRestore() throws Exception {
        GameHost.GameActivity act = LoginSteps.start(false);
        String inviter = call(1, () -> FlowU3dBridge.getInstance().customLogin("4")).getString("uid");
        LoginSteps.settle();
        LoginSteps.signOut(act);
        // An install from the inviter's link, as AppsFlyer's conversion listener keeps it.
        Field campaign = FlowAppFlyerAnalytics.class.getDeclaredField("campaign");
        campaign.setAccessible(true);
        // The campaign is "us." followed by the encoded inviter uid; the invite binding reads the
        // inviter from it.
        campaign.set(FlowAppFlyerAnalytics.getInstance(), "us." + FmdszUtils.getFmdszUtils().encode(inviter));
        // True marks a conversion that has not been handed on yet; the check at the end expects
        // the login to clear it.
        SpUtil.getInstance().saveSp(act, "isGetConversion", "isGetConversion", true);
        FlowHwSdkManager manager = FlowHwSdkManager.getInstance();
        manager.isCharge = true; // a charge left running
        try {
            String uid = call(1, () -> FlowU3dBridge.getInstance().customLogin("4")).getString("uid");
            // The login on its own leaves the charge flag set; only the restore's pay callback
            // clears it.
            assertTrue(manager.isCharge);
            // 1.5 s later the restore of unfinished purchases answers through the pay callback
            // this login set, which ends the charge that was running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(GameHost.pump(() -> !manager.isCharge));
            String token = FlowFirebaseMessageUtil.getInstance().getToken();
            assertFalse(token.isEmpty());
            assertTrue(GameHost.pump(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Event 1 comes before the server's answer that makes the user known there.
                return kept(uid) != null && token.equals(kept(uid).optString("pushToken"))
                        && !SpUtil.getInstance().getBoolean(act, "isGetConversion", "isGetConversion");
            }));
        } finally {
            // Cleared so later tests do not bind an inviter; signing out leaves no session for the
            // next test.
            campaign.set(FlowAppFlyerAnalytics.getInstance(), "");
            LoginSteps.signOut(act);
        }
    }
}
