package com.valrorel.sdk.overseassdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.netword.IntenetUtil;
import com.valrorel.sdk.overseassdk.server.StandInServer;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Call;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/** Leaderboard: scores, pages (event 17), the friend board, the region redirect, a cut-short answer. */
@RunWith(RobolectricTestRunner.class)
public class FlowLeaderboardScoreTest {
    private final FlowU3dBridge game = FlowU3dBridge.getInstance();

    private static String uid() {
        return SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid");
    }

    /**
     * Submits a score as the game does and waits until the server keeps it. Login and link send
     * the stored score themselves when the server answers; that lands first.
     */
    private void score(long score) throws Exception {
        String uid = uid();
        StandInServer server = GameHost.server();
        // Waits first for the stored score that login or link sends; landing after the new score,
        // it would overwrite it.
        GameHost.pump(() -> Long.valueOf(FlowLeaderboardScore.getInstance().getScore()).equals(server.score(uid)));
        // The game passes an int; every score in these tests fits.
        game.leaderboardScore((int) score);
        assertTrue(GameHost.pump(() -> Long.valueOf(score).equals(server.score(uid))));
    }

    private JSONArray page(String type, boolean next) {
        JSONObject answer = GameHost.answer(17, () -> game.leaderboardQuery(type, next));
        // The answer is the message so a failure shows what the server said.
        assertEquals(answer.toString(), 1, answer.optInt("ret"));
        return answer.optJSONArray("data");
    }

    @Test
    public void scoresShowOnTheBoards() throws Exception {
        GameHost.openAsGuest();
        score(4242);
        game.leaderboardQueryInit("global", 10, "{\"user_before\":0}");
        JSONObject mine = page("global", true).getJSONObject(0);
        assertEquals(uid(), mine.getString("uid"));
        assertEquals(4242, mine.getLong("score"));

        // With a stale region the query goes to another region's host, which sends it on.
        String region = IntenetUtil.getApiRegion();
        // Any region other than the current one: "eu" becomes "us", anything else "eu".
        IntenetUtil.setApiRegion("eu".equals(region) ? "us" : "eu");
        game.leaderboardQueryInit("global", 10, "{\"user_before\":0}");
        JSONArray redirected = page("global", true);
        // Restored before the asserts so the rest of the test queries the player's own region.
        IntenetUtil.setApiRegion(region);
        assertEquals(uid(), redirected.getJSONObject(0).getString("uid"));

        game.leaderboardQueryInit("friend", 10, "{\"user_before\":0}");
        JSONObject unlinked = GameHost.answer(17, () -> game.leaderboardQuery("friend", true));
        assertEquals("{\"ret\":0,\"msg\":\"Pls login or link to facebook first\"}", unlinked.toString());
        // Linking sends the stored score itself, which score() waits for before submitting 4343.
        GameHost.answer(8, () -> game.link("fb", true));
        score(4343);
        game.leaderboardQueryInit("friend", 10, "{\"user_before\":0}");
        JSONArray friends = page("friend", true);
        assertEquals(uid(), friends.getJSONObject(0).getString("uid"));
        assertEquals(4343, friends.getJSONObject(0).getLong("score"));

        // Options that are not JSON get a failure.
        game.leaderboardQueryInit("global", 10, "not json");
        assertEquals(0, GameHost.answer(17, () -> game.leaderboardQuery("global", true)).getInt("ret"));
    }

    /**
     * First page from user_before above the player; "next" goes on from the last page it read
     * (firstOffset), "previous" from the first (lastOffset), each keeping its own cursor.
     */
    @Test
    public void nextAndPreviousPagesFollowTheirOwnOffsets() throws Exception {
        GameHost.openAsGuest();
        // Four guests, submitted out of rank order; the last, holding 8_000_001, stays logged in.
        long[] scores = {8_000_003, 8_000_002, 8_000_000, 8_000_001};
        for (int i = 0; i < scores.length; i++) {
            if (i > 0) {
                GameHost.answer(9, game::logout);
                // Forgetting the logged-out guest makes the next login a new player rather than
                // the last one.
                SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(), "first_guest_uid", "first_guest_uid", "");
                GameHost.answer(1, () -> game.customLogin("4"));
            }
            score(scores[i]);
        }
        // Page size 1, starting one above the player: with the player at rank r, first is r-1,
        // next r, previous r-2, next again r+1.
        game.leaderboardQueryInit("global", 1, "{\"user_before\":1}");
        JSONObject first = page("global", true).getJSONObject(0);
        JSONObject next = page("global", true).getJSONObject(0);
        JSONObject previous = page("global", false).getJSONObject(0);
        JSONObject nextAgain = page("global", true).getJSONObject(0);
        assertEquals(uid(), next.getString("uid"));
        int rank = next.getInt("rank");
        assertEquals(rank - 1, first.getInt("rank"));
        assertEquals(rank - 2, previous.getInt("rank"));
        // r+1 shows "previous" did not move the "next" cursor.
        assertEquals(rank + 1, nextAgain.getInt("rank"));
    }

    /** A request's answer whose body is cut short while read (the network drops) is a failure. */
    @Test
    public void aBodyCutShortIsAFailure() throws Exception {
        String[] failed = new String[1];
        OkHttpInterface answer = new OkHttpInterface() {
            public void onSuccess(int code, Call call, Response response, Object result) { }
            public void onFailure(int code, Call call, String msg) { failed[0] = msg; }
        };
        answer.setType("get");
        answer.onResponse(null, new Response.Builder().request(new Request.Builder().url("http://sdk.test/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(new Buffer().writeUtf8("{}"), null, 10)).build());
        // Ends in onFailure, not onSuccess with whatever was read.
        assertEquals("网络异常", failed[0]);
    }
}
