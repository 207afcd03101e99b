package com.valrorel.sdk.overseassdk.bridge.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FlowU3dBridge's own checks before init: no object name, an empty appv, a bad jsonCfg. */
@RunWith(RobolectricTestRunner.class)
public class FlowU3dBridgeInitTest {
    private static final String HIDE = "{\"hide_sdk_privacy\":true}";

    @Test
    public void initIsNotRunWithoutNameAppvOrValidConfig() throws Exception {
        GameHost.open();
        FlowU3dBridge bridge = FlowU3dBridge.getInstance();
        // This jsonCfg does not parse, so init is not run.
        bridge.init("GameManager", "1.0.0", "{hide_sdk_privacy:");
        bridge.init("", "1.0.0", HIDE);
        // The call with the empty name did not replace the stored name.
        assertEquals("GameManager", bridge.getCallback());
        // An empty appv still takes the object name, but init is not run.
        bridge.init("Other", "", HIDE);
        // Answers to the game are posted to the main looper. Idling it first means an empty list
        // shows nothing was sent, not merely nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Other", bridge.getCallback());
        assertTrue(UnityPlayer.messages.isEmpty());

        // The same call with an appv does reach the game, on the main looper as above.
        bridge.init("Other", "1.0.0", HIDE);
        shadowOf(Looper.getMainLooper()).idle();
        // The first field of a message is the object it targets, so it follows the last init's
        // name.
        assertEquals("Other", UnityPlayer.messages.get(0)[0]);
    }
}
