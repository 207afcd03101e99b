/*
 * Rows written straight into the report tables (queue_sdk and queue_app) are expected to be sent
 * at a later SDK init and then deleted. The replay test seeds the rows, clears each handler's
 * cached queue by reflection, runs init again, and waits on every endpoint through
 * AnalyticsTest.report. The second test checks that the database opens again after closeDB.
 */
package com.valrorel.sdk.overseassdk.analytics.reporthandler;

import static com.valrorel.sdk.overseassdk.analytics.AnalyticsTest.event;
import static com.valrorel.sdk.overseassdk.analytics.AnalyticsTest.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.db.dbmodel.ReportDbUtils;
import com.valrorel.sdk.overseassdk.entity.FLowAdAnalyticsEntity;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;

/** datareport.db: what a failed send stored is sent again by check() when the SDK starts next. */
@RunWith(RobolectricTestRunner.class)
public class ReportQueueTest {

    @Test
    public void everyStoredRowIsReplayedAtTheNextStartAndRemoved() throws Exception {
        GameHost.open();
        // The nanoTime suffix keys this run's rows, so a match cannot pick up reports that earlier
        // tests left on the same server.
        String n = "" + System.nanoTime();
        ReportDbUtils db = ReportDbUtils.getInstance();
        assertTrue(db.openDB(FlowOverseasApplication.getApp()));
        // Rows as FlowAnalytics stores a failed start, sign-up, login and ad report, and a failed
        // game event (fields left out read as "").
        db.add("queue_sdk", "{\"f\":\"42\"}", "0");
        // The third argument picks the report kind, as the assertions below show: "0" start, "1"
        // sign-up, "2" login, "3" ad.
        db.add("queue_sdk", "{\"reg_type\":\"gp\",\"uid\":\"reg-" + n + "\",\"nickname\":\"Ann\"}", "1");
        db.add("queue_sdk", "{\"third_id\":\"login-" + n + "\",\"uid\":\"login-" + n + "\",\"login_type\":\"fb\"}", "2");
        FLowAdAnalyticsEntity ad = new FLowAdAnalyticsEntity();
        ad.setUnion("5");
        ad.setCode("unit-" + n);
        ad.setEvent("click");
        HashMap<String, String> map = new HashMap<>();
        map.put("adtype", "6");
        ad.setMap(map);
        db.add("queue_sdk", FlowHwSdkManager.getInstance().getGson().toJson(ad, FLowAdAnalyticsEntity.class), "3");
        // For queue_app the third argument is the event name: this row comes back as event
        // "queued_level" with data {"stage": n}.
        db.add("queue_app", "{\"stage\":\"" + n + "\"}", "queued_level");

        // The next start of the process: the handlers have not read the tables yet.
        for (Object handler : new Object[]{FlowSdkReportHandler.getInstance(), FlowAppReportHandler.getInstance()}) {
            Field queue = handler.getClass().getDeclaredField("queue");
            queue.setAccessible(true);
            // With queue null, the handlers are back to a fresh process, so any replay has to come
            // from the rows added above.
            queue.set(handler, null);
        }
        FlowU3dBridge.getInstance().init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true}");
        // Blocks until init's result (Unity event 0) before the polling below starts.
        GameHost.event(0);

        report("/flowsdk/start", x -> x.optInt("f") == 42);
        // The sign-up row carries no third_id, yet its replay is matched on one. A uid of
        // "reg-123" arrives as data.third_id "reg-123".
        JSONObject reg = report("/flowsdk/event", event("reg", "third_id", "reg-" + n)).getJSONObject("data");
        assertEquals("gp", reg.getString("reg_type"));
        assertEquals("Ann", reg.getString("nickname"));
        JSONObject login = report("/flowsdk/event", event("login", "third_id", "login-" + n)).getJSONObject("data");
        assertEquals("fb", login.getString("login_type"));
        // Ad reports are matched on top-level fields, not inside "data" as the event reports are.
        assertEquals("click", report("/flowsdk/ad", x -> x.optString("code").equals("unit-" + n)).getString("event"));
        report("/flowapp/event", event("queued_level", "stage", n));
        // Each row is deleted once the server took it.
        assertTrue(GameHost.pump(() -> db.query("queue_sdk", false).isEmpty() && db.query("queue_app", false).isEmpty()));
    }

    @Test
    public void theQueueOpensAgainAfterCloseDB() throws Exception {
        GameHost.open();
        ReportDbUtils db = ReportDbUtils.getInstance();
        assertTrue(db.openDB(FlowOverseasApplication.getApp()));
        db.closeDB();
        assertTrue(db.openDB(FlowOverseasApplication.getApp()));
        // add returns the new row id, which the lookup and the delete use. Deleting the row keeps
        // queue_app empty for the replay test's final check.
        long id = db.add("queue_app", "{}", "reopened");
        assertEquals(1, db.queryByKV("queue_app", "id", "" + id).size());
        db.del("queue_app", id);
    }
}
