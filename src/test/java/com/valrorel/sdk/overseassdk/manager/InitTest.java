/*
 * Starts init through the bridge on a game activity and checks the two things that can hold it:
 * the start-up consent and the white-device check. Whether the consent was accepted is kept in
 * SharedPreferences, so tests clear it first; event 0 reaches UnityPlayer.messages only once init
 * passes. The check is turned on by writing RECORDING_SCREEN into MyCommon's private static
 * channelConfig map by reflection, and retries are posted on FlowHwSdkManager.retryHandler; the
 * map is put back in finally because it outlives the test.
 */
package com.valrorel.sdk.overseassdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.DeviceInfoModel;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.server.StandInServer;
import com.valrorel.sdk.overseassdk.ui.UIManager;
import com.valrorel.sdk.overseassdk.ui.fragment.StartProtocolFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Init (event 0) as a game starts it through FlowU3dBridge: the consent, the white-device check. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /** The start-up consent the manager shows, once the main looper has run the transaction. */
    private static Dialog consent(Activity activity) {
        // Idling runs the fragment transaction so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(StartProtocolFragment.NAME);
        // Null means the consent was not shown.
        return fragment == null ? null : fragment.getDialog();
    }

    private static void resetConsent(Activity activity) {
        // Storing false makes init show the consent again, whatever an earlier test stored.
        SpUtil.getInstance().saveSp(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, false);
    }

    @Test
    public void acceptedConsentStartsTheSdk() throws Exception {
        Activity activity = GameHost.open();
        resetConsent(activity);
        // No hide_sdk_privacy option is passed, so the consent is shown.
        FlowU3dBridge.getInstance().init("GameManager", "2.4.0", "");
        Dialog dialog = consent(activity);
        assertTrue(dialog.isShowing());
        // No message yet: init waits for the consent answer.
        assertTrue(UnityPlayer.messages.isEmpty());

        dialog.findViewById(UIManager.getID(activity, "tv_private_ok")).performClick();
        JSONObject data = GameHost.event(0);
        assertEquals(1, data.getInt("ret"));
        assertEquals("android", data.getString("os"));
        assertFalse(dialog.isShowing());
        // Accepting stores true, which is what skips the consent on the next init.
        assertTrue(SpUtil.getInstance().getBoolean(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW));
        StandInServer server = GameHost.server();
        // Waits until the server has recorded an event named privacy.
        assertTrue(GameHost.pump(() -> server.events().toString().contains("\"privacy\"")));
        // Handed on: the game's version where every request reads it, APP_PARAM_1's login part.
        assertEquals("2.4.0", SpUtil.getInstance().getSpData(activity, "appv", "appv"));
        assertEquals("gp,fb,guest", FlowHwSdkManager.getInstance().getFlowAppParamEntity().getLoginParam());

        // Accepted once, the consent is not asked again.
        UnityPlayer.messages.clear();
        FlowU3dBridge.getInstance().init("GameManager", "2.4.0", "");
        assertNull(consent(activity));
        assertEquals(1, GameHost.event(0).getInt("ret"));
    }

    @Test
    public void declinedConsentHoldsInit() throws Exception {
        Activity activity = GameHost.open();
        resetConsent(activity);
        // Even with the consent not hidden, refusing must keep init from answering.
        FlowU3dBridge.getInstance().init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":false}");
        Dialog dialog = consent(activity);
        // ProtocolView1 has no decline button; Back is the player's only way to refuse.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling lets any work the Back key posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog stays up and nothing is stored or sent, so init stays held.
        assertTrue(dialog.isShowing());
        assertTrue(UnityPlayer.messages.isEmpty());
        assertFalse(SpUtil.getInstance().getBoolean(activity, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW));
    }

    @Test
    public void whiteDeviceCheckHoldsInitUntilTheDeviceIsListed() throws Exception {
        Activity activity = GameHost.open();
        // The device id is what the server must list before init may finish.
        String did = DeviceInfoModel.getInstance().getDeviceID(activity);
        // The channel config is read once into MyCommon's map; RECORDING_SCREEN is "0" in the asset.
        MyCommon.getChannelXml(activity, "RECORDING_SCREEN");
        Field field = MyCommon.class.getDeclaredField("channelConfig");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> config = (Map<String, String>) field.get(null);
        // Writing "1" turns the white-device check on for this init.
        config.put("RECORDING_SCREEN", "1");
        try {
            FlowU3dBridge.getInstance().init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true}");
            // The server refuses an unlisted device; the check is asked again 3 s later.
            assertTrue(GameHost.pump(() -> FlowHwSdkManager.retryHandler.hasMessagesOrCallbacks()));
            assertTrue(UnityPlayer.messages.isEmpty());

            GameHost.server().allowDevice(did);
            // Three seconds reach the retry, which the now-listed device passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(1, GameHost.event(0).getInt("ret"));
            // The manager keeps the id of the device that passed the check.
            assertEquals(did, FlowHwSdkManager.getInstance().getWhiteDeviceId());
        } finally {
            config.put("RECORDING_SCREEN", "0");
        }
    }

    /** A reply the check cannot read (no content object) is checked again, not dropped. */
    @Test
    public void anUnreadableWhiteDeviceReplyIsCheckedAgain() throws Exception {
        Activity activity = GameHost.open();
        GameHost.server().allowDevice(DeviceInfoModel.getInstance().getDeviceID(activity));
        List<Integer> codes = new ArrayList<>();
        // The callback is called directly with a reply that has no content object.
        new WhiteDeviceCheckCallBack(FlowHwSdkManager.getInstance(), (code, json) -> codes.add(code))
                .onSuccess(200, null, null, "{\"ret\":1}");
        // The device is listed, so the repeated check answers with code 1.
        assertTrue(GameHost.pump(() -> codes.contains(1)));
    }
}
