package com.valrorel.sdk.overseassdk.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server time (event 18): the server's clock, accepted only for this device. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void getTimeGivesTheServerClock() throws Exception {
        GameHost.openAsGuest();
        // answer runs the action, then waits for the game message of event 18.
        JSONObject time = GameHost.answer(18, () -> FlowU3dBridge.getInstance().getTime());
        assertEquals(1, time.getInt("ret"));
        assertEquals("success", time.getString("msg"));
        // The time is in seconds; 5 seconds of slack covers the round trip.
        assertTrue(Math.abs(Long.parseLong(time.getString("time")) - System.currentTimeMillis() / 1000) <= 5);
    }

    /** The answer names the device the request came from; for any other device it is refused. */
    @Test
    public void anAnswerForAnotherDeviceIsRefused() throws Exception {
        GameHost.openAsGuest();
        FlowOverseasApplication app = FlowOverseasApplication.getApp();
        String did = DeviceInfoModel.getInstance().getDeviceID(app);
        JSONObject time = GameHost.answer(18, () -> {
            FlowU3dBridge.getInstance().getTime();
            // The request has gone out; the answer is read on the main looper, after this.
            SpUtil.getInstance().saveSp(app, "device_info", DeviceInfoModel.DEVICE_ID, "another-device");
        });
        // Restored before the assert, so a failing assert leaves no other device ID for later
        // tests.
        SpUtil.getInstance().saveSp(app, "device_info", DeviceInfoModel.DEVICE_ID, did);
        // The refusal carries ret 0 and no time field.
        assertEquals("{\"ret\":0,\"msg\":\"get Service Time err\"}", time.toString());
    }
}
