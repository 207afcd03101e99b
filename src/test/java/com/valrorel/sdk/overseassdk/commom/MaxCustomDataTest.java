/*
 * Checks that the custom data built for an ad splits on '^' into six fields: app id, a fixed 5,
 * the saved login uid, the device id, the ad entity id passed in, and the skip_third_adrevenue
 * value from Remote Config. The uid and remote value are set before init, and the remote value
 * goes back to 0 afterwards.
 */
package com.valrorel.sdk.overseassdk.commom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The custom data every ad carries: appid^5^uid^did^ad entity id^skip_third_adrevenue. */
@RunWith(RobolectricTestRunner.class)
public class MaxCustomDataTest {
    @Test
    public void sixFieldsTheLastFromRemoteConfig() throws Exception {
        GameHost.open();
        Context app = FlowOverseasApplication.getApp();
        SpUtil.getInstance().saveSp(app, "login_uid", "login_uid", "u42");
        FirebaseRemoteConfig.setRemoteValue("skip_third_adrevenue", "1");
        try {
            FlowU3dBridge.getInstance().init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true}");
            assertNotNull(GameHost.event(0));
            String did = DeviceInfoModel.getInstance().getDeviceID(app);
            // Splitting with limit -1 keeps trailing empty fields, so an empty last field would
            // still be counted and fail the six-way match.
            assertArrayEquals(new String[]{MyCommon.getAppID(app), "5", "u42", did, "1700_9", "1"},
                    MyCommon.getMaxCustomData("1700_9").split("\\^", -1));
        } finally {
            FirebaseRemoteConfig.setRemoteValue("skip_third_adrevenue", "0");
        }
    }
}
