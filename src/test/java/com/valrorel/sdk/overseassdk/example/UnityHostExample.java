package com.valrorel.sdk.overseassdk.example;

import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, as a Unity game plays it: start the stand-in server, open the game's activity,
 * init the SDK, then log in as a guest. Each message Unity receives is printed.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void initThenLogin() throws Exception {
        GameHost.open();
        // Init runs only with a non-empty name and appv and a jsonCfg that parses.
        FlowU3dBridge.getInstance().init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true}");
        // Each GameHost.event call waits for the message of that event: 0 for init, 1 for login.
        GameHost.event(0);
        // "4" is the guest login type.
        FlowU3dBridge.getInstance().customLogin("4");
        GameHost.event(1);
    }
}
