/*
 * Exercises cloud save through the bridge. Each save or read is answered as event 10 or 11, and
 * GameHost.answer waits for that event. Saves need a linked account, so each test links Facebook
 * first. The SDK then gets time-limited storage URLs from the server, caches them in shared
 * preferences, and uploads or downloads through them. The tests edit those cached entries through
 * sp to force an expiry, a refused upload and broken entries. They also set fixed server answers
 * and check that each such failure still answers with ret 0.
 */
package com.valrorel.sdk.overseassdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.Flow_HW_Platform;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Cloud save (events 10, 11): a linked account, storage URLs from the server, LZ4, RC4, CRC32. */
@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {
    private final FlowU3dBridge game = FlowU3dBridge.getInstance();

    /** Links the local Facebook account, or switches to the player it is already linked to. */
    private void linkFacebook() {
        // Event 8 answers the link. The assert then checks that fb is in the linked list,
        // whichever way the link went.
        GameHost.answer(8, () -> game.link("fb", true));
        assertTrue(game.getLinkedList().contains("fb"));
    }

    /** Where StorageUtils keeps a URL: "<url>FLOW!APP@#<expire>" under "<kind>,<uid>,<key>". */
    private static String sp(String kind, String key, String value) {
        FlowOverseasApplication app = FlowOverseasApplication.getApp();
        // The key joins the kind (put_url or get_url), the logged-in uid and the save key, so each
        // player and slot has its own cached URL. Passed null, sp only reads the entry.
        String name = kind + "," + SpUtil.getInstance().getSpData(app, "login_uid", "login_uid") + "," + key;
        if (value != null) {
            SpUtil.getInstance().saveSp(app, name, name, value);
        }
        return SpUtil.getInstance().getSpData(app, name, name);
    }

    private static long now() {
        // Seconds, the unit of the expiry stored after the marker.
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void saveAndReadNeedALinkedAccount() throws Exception {
        GameHost.openAsGuest();
        JSONObject unbound = GameHost.answer(10, () -> game.remoteDataSave("job", "{\"gold\":5}"));
        // Before any link, both save and read answer ret 2 and never reach storage.
        assertEquals("{\"ret\":2,\"msg\":\"need to bind\"}", unbound.toString());
        assertEquals(2, GameHost.answer(11, () -> game.remoteDataRead("job")).getInt("ret"));

        linkFacebook();
        // A slot that was never saved reads as success with empty data, not as a failure.
        assertEquals("{\"ret\":1,\"msg\":\"success\",\"data\":{}}", GameHost.answer(11, () -> game.remoteDataRead("job")).toString());
        JSONObject saved = GameHost.answer(10, () -> game.remoteDataSave("job", "{\"gold\":5,\"name\":\"Ann\"}"));
        assertEquals("{\"ret\":1,\"msg\":\"success\"}", saved.toString());
        JSONObject read = GameHost.answer(11, () -> game.remoteDataRead("job"));
        assertEquals("{\"ret\":1,\"msg\":\"success\",\"data\":{\"gold\":5,\"name\":\"Ann\"}}", read.toString());
    }

    /** URLs are used until their expiry; a refused PUT fails with code 0; a bad CRC fails the load. */
    @Test
    public void urlExpiryFailedPutAndCrc() throws Exception {
        GameHost.openAsGuest();
        linkFacebook();
        GameHost.answer(10, () -> game.remoteDataSave("rules", "{\"v\":1}"));
        String[] first = sp("put_url", "rules", null).split("FLOW!APP@#");
        // The stored expiry is about an hour ahead: within 5 seconds of now + 3600, which allows
        // for the time the save took.
        assertTrue(Math.abs(Long.parseLong(first[1]) - (now() + 3600)) <= 5);

        // An expiry one second in the past makes the next save fetch a new URL, and the not-equal
        // check below proves it did.
        sp("put_url", "rules", first[0] + "FLOW!APP@#" + (now() - 1));
        assertEquals(1, GameHost.answer(10, () -> game.remoteDataSave("rules", "{\"v\":2}")).getInt("ret"));
        String url = sp("put_url", "rules", null).split("FLOW!APP@#")[0];
        assertNotEquals(first[0], url);

        // Not expired for the SDK, but the server refuses it (403).
        sp("put_url", "rules", url + "0FLOW!APP@#" + (now() + 600));
        // Appending 0 gives a URL the server does not know. The expiry ten minutes ahead keeps the
        // SDK from fetching a new one, so the upload goes to that URL.
        List<String> results = new ArrayList<>();
        // The platform is called directly rather than through the bridge, so the raw callback code
        // is visible: code 0 with ret 0.
        Flow_HW_Platform.getInstance().remoteDataSave("rules", "{\"v\":3}", (code, json) -> results.add(code + " " + json.optInt("ret")));
        assertTrue(GameHost.pump(() -> !results.isEmpty()));
        assertEquals("0 0", results.get(0));
        // The refused upload left the earlier v:2 data in place.
        assertEquals("{\"v\":2}", GameHost.answer(11, () -> game.remoteDataRead("rules")).getJSONObject("data").toString());

        OkHttpClient http = new OkHttpClient();
        // The stored blob is fetched straight from the server. Its first byte has its lowest bit
        // flipped and the blob is put back, so its checksum no longer matches and the read must
        // answer load data fail.
        byte[] blob = http.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        blob[0] ^= 1;
        assertEquals(200, http.newCall(new Request.Builder().url(url).put(RequestBody.create(blob)).build()).execute().code());
        assertEquals("{\"ret\":0,\"msg\":\"load data fail\"}", GameHost.answer(11, () -> game.remoteDataRead("rules")).toString());
    }

    /** Each of these fails the save or the load with ret 0 instead of leaving it unanswered. */
    @Test
    public void faultyAnswersAndEntriesFail() throws Exception {
        GameHost.openAsGuest();
        linkFacebook();
        StandInServer server = GameHost.server();
        try {
            // Two faulty answers are tried on the storage path: an HTML page, and a JSON reply
            // with ret 2. Each must fail both the save and the read.
            for (String body : new String[]{"<html>busy</html>", "{\"ret\":2,\"msg\":\"busy\"}"}) {
                server.answer("/sdk/user/storage", body);
                assertEquals(0, GameHost.answer(10, () -> game.remoteDataSave("odd", "{}")).getInt("ret"));
                assertEquals(0, GameHost.answer(11, () -> game.remoteDataRead("odd")).getInt("ret"));
            }
        } finally {
            // The override on the path is dropped with null, whether or not an assert failed.
            server.answer("/sdk/user/storage", null);
        }
        // Cached URL entries without an expiry.
        sp("put_url", "odd", "x");
        // These entries have no marker or expiry after the URL. Both calls must still answer ret 0
        // rather than never answering.
        sp("get_url", "odd", "x");
        assertEquals(0, GameHost.answer(10, () -> game.remoteDataSave("odd", "{}")).getInt("ret"));
        assertEquals(0, GameHost.answer(11, () -> game.remoteDataRead("odd")).getInt("ret"));
        // Saved text that is no JSON object.
        assertEquals(1, GameHost.answer(10, () -> game.remoteDataSave("text", "plain")).getInt("ret"));
        assertEquals(0, GameHost.answer(11, () -> game.remoteDataRead("text")).getInt("ret"));
    }
}
