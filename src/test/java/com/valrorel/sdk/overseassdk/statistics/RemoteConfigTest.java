/*
 * Drives the SDK's Firebase Remote Config handling. Each test sets remote values before init and
 * then checks what init and later calls make of them: the A/B content merged into event 13, the
 * version-range update prompt, the api_url host that login goes to, and the link list built from
 * login_types. The remote values and the SDK singletons outlive a single test. So each test puts
 * its values back in a finally block, and reflection resets private state such as the cached link
 * list and the fetched flag.
 */
package com.valrorel.sdk.overseassdk.statistics;

import static com.valrorel.sdk.overseassdk.analytics.AnalyticsTest.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valrorel.sdk.overseassdk.Flow_HW_Platform;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.analytics.AnalyticsTest;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.login.manager.FlowInviteUtils;
import com.valrorel.sdk.overseassdk.login.manager.SwitchAccountManager;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.ui.fragment.UpdateDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Remote config read at init: A/B content (event 13), the update prompt, api_url, login_types. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void abtestConfigCarriesAbContent() throws Exception {
        // nanoTime gives the experiment id a value that no earlier test could have left behind, so
        // the report matched below can only come from this init.
        String id = "exp-" + System.nanoTime();
        FirebaseRemoteConfig.setRemoteValue("ab_id", id);
        FirebaseRemoteConfig.setRemoteValue("ab_content", "{\"color\":\"red\"}");
        FirebaseRemoteConfig.setRemoteValue("js_content", "{\"color\":\"blue\",\"speed\":2}");
        try {
            AnalyticsTest.start();
        } finally {
            // The three values are cleared whether or not init threw, so later tests in the same
            // process start without them.
            for (String key : new String[]{"ab_id", "ab_content", "js_content"}) {
                FirebaseRemoteConfig.setRemoteValue(key, "");
            }
        }
        FlowU3dBridge.getInstance().abtestConfig();
        JSONObject data = GameHost.event(13);
        assertEquals(1, data.getInt("ret"));
        // js_content adds its keys without overwriting ab_content's.
        assertEquals("red", data.getJSONObject("content").getString("color"));
        assertEquals(2, data.getJSONObject("content").getInt("speed"));
        // The A/B id goes with every report's device info.
        report("/flowsdk/start", x -> id.equals(x.optJSONObject("di").optString("ab")));
    }

    /** js_content that is not JSON (and no ab_content) still answers event 13, after init's fetch or a fetch again. */
    @Test
    public void abtestConfigAnswersWhenJsContentIsNotJson() throws Exception {
        FirebaseRemoteConfig.setRemoteValue("js_content", "not json");
        try {
            AnalyticsTest.start();
            // configFetched is private, so reflection flips it. This lets both branches of
            // abtestConfig be asked in one test, and each must still answer event 13 with an empty
            // content object.
            Field fetched = FlowFirebaseRemoteConfig.class.getDeclaredField("configFetched");
            fetched.setAccessible(true);
            for (boolean f : new boolean[]{true, false}) {
                fetched.set(FlowFirebaseRemoteConfig.getInstance(), f);
                JSONObject data = GameHost.answer(13, FlowU3dBridge.getInstance()::abtestConfig);
                assertEquals(0, data.getJSONObject("content").length());
            }
        } finally {
            FirebaseRemoteConfig.setRemoteValue("js_content", "");
        }
    }

    /**
     * The main looper is idled first, because showing a dialog fragment is posted and would not be
     * listed yet. Every UpdateDialogFragment is collected, so a second prompt shows up in the
     * count.
     */
    private static List<UpdateDialogFragment> prompts(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<UpdateDialogFragment> found = new ArrayList<>();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof UpdateDialogFragment) {
                found.add((UpdateDialogFragment) f);
            }
        }
        return found;
    }

    @Test
    public void updatePromptOnlyWhenVersionLiesInsideTheRange() throws Exception {
        Activity activity = GameHost.open();
        // The package info is edited in place, so the app reports 1.2.3 to the SDK. The original
        // name is put back in the finally block.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        String version = info.versionName;
        info.versionName = "1.2.3";
        // 1.2.2 < 1.2.3 < 1.2.4, so the init below must show exactly one prompt, and that prompt
        // carries the url part.
        FirebaseRemoteConfig.setRemoteValue("update", "1.2.2,1.2.4,market://details?id=game");
        try {
            FlowU3dBridge.getInstance().init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true}");
            GameHost.event(0);
            List<UpdateDialogFragment> shown = prompts(activity);
            assertEquals(1, shown.size());
            assertEquals("market://details?id=game", shown.get(0).getBundleInfo().getString("url"));
            // Dismissing the prompt lets each case below start counting from zero.
            shown.get(0).dismissAllowingStateLoss();

            // "min,max,url": min < version < max, parts weighed by 100 (1.2.10 is above 1.2.3).
            String[][] cases = {{"1.2.3,1.2.4,u", "0"}, {"1.2.2,1.2.3,u", "0"}, {"1.3.0,2.0.0,u", "0"},
                    {"1.0.0,1.2.10,u", "1"}, {"1.2,1.3,u", "1"}, {",1.2.4,u", "1"}, {"1.0.0,,u", "0"}, {"1.0.0,2.0.0", "0"}};
            // Each case runs the remote config init directly and expects that many prompts. Both
            // bounds are exclusive, so 1.2.3 as min or max gives none. With parts weighed by 100,
            // 1.2.10 is 1*10000+2*100+10 = 10210 against 10203, so it lies above 1.2.3. An empty
            // min still prompts, while an empty max or a value with no url gives none.
            for (String[] c : cases) {
                FirebaseRemoteConfig.setRemoteValue("update", c[0]);
                // The callback is ignored, because only the prompt that this init shows is
                // checked.
                FlowFirebaseRemoteConfig.getInstance().init(activity, (code, result) -> { });
                shown = prompts(activity);
                assertEquals(c[0], Integer.parseInt(c[1]), shown.size());
                shown.forEach(UpdateDialogFragment::dismissAllowingStateLoss);
            }
        } finally {
            FirebaseRemoteConfig.setRemoteValue("update", "");
            info.versionName = version;
        }
    }

    /**
     * Reflection writes SwitchAccountManager's private static linkListCache. The test clears it
     * before and after, so a value cached by another test can't answer getLinkList.
     */
    private static void linkListCache(String value) throws Exception {
        Field cache = SwitchAccountManager.class.getDeclaredField("linkListCache");
        cache.setAccessible(true);
        cache.set(null, value);
    }

    @Test
    public void apiUrlAndLoginTypes() throws Exception {
        // api_url is set to host:port of the local test server, so login requests sent to that
        // host still reach the server the test reads from.
        String apiHost = "api.test:" + GameHost.server().port();
        linkListCache("");
        FirebaseRemoteConfig.setRemoteValue("api_url", apiHost);
        FirebaseRemoteConfig.setRemoteValue("login_types", "guest,gp");
        Activity activity = AnalyticsTest.start();
        try {
            // The accounts a player can link: the login types but guest.
            assertEquals("gp", Flow_HW_Platform.getInstance().getLinkList());
            // The login asks the api_url host; its answer's invite link names that host.
            AnalyticsTest.loginNewGuest();
            assertTrue(FlowInviteUtils.getInvite_url(), FlowInviteUtils.getInvite_url().startsWith("http://" + apiHost + "/"));
        } finally {
            // The default host and empty login_types are put back, and init runs again so the SDK
            // reads them. The main looper is idled for the posted work, then the login list and
            // link cache are emptied so later tests don't inherit this setup.
            FirebaseRemoteConfig.setRemoteValue("api_url", SdkUrlApi.apiHost);
            FirebaseRemoteConfig.setRemoteValue("login_types", "");
            FlowFirebaseRemoteConfig.getInstance().init(activity, (code, result) -> { });
            shadowOf(Looper.getMainLooper()).idle();
            FlowFirebaseRemoteConfig.getInstance().getLoginList().clear();
            linkListCache("");
        }
    }
}
