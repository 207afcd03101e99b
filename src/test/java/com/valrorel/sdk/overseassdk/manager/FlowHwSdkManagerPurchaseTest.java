/*
 * Drives the purchase paths end to end: each test opens a game activity, logs a fresh guest in
 * through the bridge, then makes charge, restore, catalogue and currency calls and reads the
 * answers the bridge posts to UnityPlayer.messages. BillingClient's test hooks add catalogue
 * products and mark them paid, and ownership is read back with queryPurchases, so a consumed
 * purchase shows up as no longer owned. The server counts check requests and records deliveries,
 * and GameHost.pump waits on asynchronous work until a condition holds. Order state is read from
 * the order_info table, whose number column counts failed checks.
 */
package com.valrorel.sdk.overseassdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.unity3d.player.UnityPlayer;
import com.valrorel.sdk.overseassdk.GameHost;
import com.valrorel.sdk.overseassdk.bridge.unity.FlowU3dBridge;
import com.valrorel.sdk.overseassdk.buy.BuyManager;
import com.valrorel.sdk.overseassdk.buy.paymodel.GooglePlayModel;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleDBOpenHelper;
import com.valrorel.sdk.overseassdk.db.buy.GoogleDbUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleOrderFinishUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleRequestOrderPersonService;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.server.StandInServer;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/** The purchase jobs (events 6, 19, 4) as a game runs them through FlowU3dBridge, each on a new guest. */
@RunWith(RobolectricTestRunner.class)
public class FlowHwSdkManagerPurchaseTest {
    /**
     * Server path of the purchase check; tests compare its request count before and after a charge
     * to learn how many checks were sent.
     */
    private static final String VERIFY = "/sdk/api/response/100";
    private final FlowU3dBridge bridge = FlowU3dBridge.getInstance();
    private GameHost.GameActivity activity;
    private StandInServer server;

    @Before
    public void newGuest() throws Exception {
        activity = GameHost.open();
        server = GameHost.server();
        // Each test starts with the server not delivering orders itself, so deliveries reach the
        // game as event 6; only the has_notify_url case turns this on.
        server.serverDelivery(false);
        // A login, charge or restore an earlier test left running would hold these guards.
        FlowHwSdkManager.getInstance().isLogin = false;
        FlowHwSdkManager.getInstance().isCharge = false;
        FlowHwSdkManager.getInstance().isRecovery = false;
        // Clears the billing model's retry-query flag so no retry state from an earlier test
        // carries into this one.
        GooglePlayModel.getInstance().setRunRetryQuery(false);
        // Signing Firebase out makes the login below start a new guest rather than resume the
        // previous test's user.
        FirebaseAuth.getInstance().signOut();
        // The Play Store must be present before init so billing can be used during the test.
        playStore(true);
        // Init runs with the privacy consent hidden, so no dialog waits for a click; event 0
        // confirms init before the login is asked for.
        bridge.init("GameManager", "1.0.0", "{\"hide_sdk_privacy\":true}");
        GameHost.event(0);
        bridge.customLogin("4");
        GameHost.event(1);
        // The login is over when the server's session token ("s...") has replaced the SDK's own.
        assertTrue(GameHost.pump(() -> token().startsWith("s")));
    }

    /** Billing runs only with the Play Store app; AppsFlyer then binds Play services, which are absent. */
    private static void playStore(boolean installed) {
        Application app = RuntimeEnvironment.getApplication();
        if (installed) {
            // Refusing this bind makes it fail at once instead of waiting on a service nothing
            // provides.
            shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
            PackageInfo info = new PackageInfo();
            // canPay looks for this package, as canPayOnlyWithThePlayStore shows, so installing or
            // deleting it switches billing on or off.
            info.packageName = "com.android.vending";
            shadowOf(app.getPackageManager()).installPackage(info);
        } else {
            shadowOf(app.getPackageManager()).deletePackage("com.android.vending");
        }
    }

    private String token() {
        // The session token lives in SharedPreferences under the file and key both named
        // login_token; the server checks it on each request.
        return SpUtil.getInstance().getSpData(activity, "login_token", "login_token");
    }

    private void setToken(String token) {
        SpUtil.getInstance().saveSp(activity, "login_token", "login_token", token);
    }

    /**
     * Registers the sku at US$0.99, optionally marks it paid so the billing flow completes, then
     * sends the charge JSON; the "ext-" + sku value is what assertDelivered expects back as ext.
     */
    private void charge(String sku, boolean paid) {
        BillingClient.addProduct(sku, BillingClient.SkuType.INAPP, "US$0.99", "USD");
        if (paid) {
            BillingClient.markPaid(sku);
        }
        bridge.charge("{\"productId\":\"" + sku + "\",\"productName\":\"Gems\",\"money\":\"0.99\","
                + "\"currency\":\"USD\",\"notifyUrl\":\"role1\",\"consume_ext\":\"ext-" + sku + "\"}");
    }

    /** A paid purchase whose check the server refused (bad session): its order row stays for a restore. */
    private String pendingPurchase(String sku) {
        // The good token is kept so it can be put back once the check has been refused.
        String good = token();
        int checks = server.requests(VERIFY);
        charge(sku, true);
        // The token is broken after the charge call, and the toast wait below is what lets the
        // check run under it and be refused.
        setToken("bad");
        assertTrue(toastShown("Payment successful. Your items are on their way."));
        // A refused check is sent again at once, twice, before it counts as one failed try.
        assertEquals(checks + 3, server.requests(VERIFY));
        // With the good session back, a later restore or login can check the order and deliver it.
        setToken(good);
        // get(0) throws if no row is left, so this also proves the refused order was kept.
        Map<String, Object> row = GoogleDbUtil.getInstance().checkInfo("order_info", "skuId", sku).get(0);
        // number counts failed tries: the three refused requests above make one, which
        // restoreDropsAnOrderAfterFiveFailedChecks raises to 5.
        assertEquals(1, row.get("number"));
        return (String) row.get("order_id");
    }

    /** Clears the messages, makes the game's call and returns the data of the event it brings. */
    private static JSONObject answer(int event, Runnable call) {
        // Clearing first means GameHost.event finds the reply to this call and not one left by an
        // earlier call.
        UnityPlayer.messages.clear();
        call.run();
        return GameHost.event(event);
    }

    private static List<JSONObject> events(int event) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Each message is a string array whose third element is the JSON payload holding event and
        // data.
        for (String[] m : UnityPlayer.messages) {
            JSONObject json = new JSONObject(m[2]);
            if (json.getInt("event") == event) {
                found.add(json.getJSONObject("data"));
            }
        }
        return found;
    }

    private static boolean toastShown(String text) {
        return GameHost.pump(() -> ShadowToast.showedToast(text));
    }

    private static List<?> rows(String orderSn) {
        return GoogleDbUtil.getInstance().checkInfo("order_info", "order_id", orderSn);
    }

    private boolean owned(String sku) {
        // Consumed purchases drop out of this list, so false after chargeFinish or a restore means
        // the purchase was consumed.
        for (Purchase p : BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            if (p.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static void assertDelivered(JSONObject result, String sku, String orderSn) throws Exception {
        // ret 1 is the success answer; the order number and ext must match what the charge sent.
        assertEquals(1, result.getInt("ret"));
        assertEquals(sku, result.getString("productId"));
        assertEquals(orderSn, result.getString("orderSn"));
        assertEquals("ext-" + sku, result.getString("ext"));
    }

    @Test
    public void unpaidChargeIsCancelledAndDeliversNothing() throws Exception {
        UnityPlayer.messages.clear();
        // The server refuses an order without a product: the loading dialog closes, nothing is said.
        Dialog before = ShadowDialog.getLatestDialog();
        // A charge without productId is one the server refuses.
        bridge.charge("{\"productName\":\"Gems\"}");
        // Comparing with the dialog seen before makes the wait need a new loading dialog that has
        // closed, not pass on an old one.
        assertTrue(GameHost.pump(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()));
        // The second charge arrives while the first still waits on billing, so it gets the
        // in-progress toast and the unpaid first one ends as cancelled.
        charge("unpaid_gem", false);
        charge("unpaid_gem", false);
        assertTrue(toastShown("A payment is already in progress."));
        assertTrue(toastShown("Purchase cancelled."));
        // Exactly two toasts: the refused order above showed none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(events(6).isEmpty());
        assertFalse(owned("unpaid_gem"));
    }

    @Test
    public void paidChargeDeliversAndChargeFinishClearsTheOrder() throws Exception {
        JSONObject result = answer(6, () -> charge("paid_gem", true));
        String orderSn = result.getString("orderSn");
        // An order number is "us_" followed by digits.
        assertTrue(orderSn, orderSn.matches("us_\\d+"));
        assertDelivered(result, "paid_gem", orderSn);
        // Delivery keeps the order row; only chargeFinish removes it.
        assertEquals(1, rows(orderSn).size());
        assertTrue(owned("paid_gem"));

        // chargeFinish consumes the purchase, deletes the row, records the finish and tells the
        // server the order is delivered.
        bridge.chargeFinish(orderSn);
        assertTrue(GameHost.pump(() -> rows(orderSn).isEmpty()));
        assertFalse(owned("paid_gem"));
        // The finish store holds exactly one entry for this order under the "1" argument.
        assertEquals(1, GoogleOrderFinishUtil.getInstance().selectIsFinishOrder(orderSn, "1").size());
        assertTrue(server.delivered(orderSn));
    }

    @Test
    public void manualRestoreDeliversAPendingOrderOrSaysThereIsNone() throws Exception {
        UnityPlayer.messages.clear();
        // With no pending order, a manual restore answers with a toast and sends no event 6.
        bridge.chargeRecovery();
        assertTrue(toastShown("There are no purchases to restore."));
        assertTrue(events(6).isEmpty());

        String orderSn = pendingPurchase("manual_gem");
        // The refused check delivered nothing, so only the restore below can deliver it.
        assertTrue(events(6).isEmpty());
        assertDelivered(answer(6, bridge::chargeRecovery), "manual_gem", orderSn);
        bridge.chargeFinish(orderSn);
        assertTrue(GameHost.pump(() -> !owned("manual_gem") && server.delivered(orderSn)));
    }

    @Test
    public void loginRestoresAPendingOrderAfterOneAndAHalfSeconds() throws Exception {
        String orderSn = pendingPurchase("auto_gem");
        // Logging in again, and waiting for event 1, schedules the automatic restore.
        answer(1, () -> bridge.customLogin("4"));
        UnityPlayer.messages.clear();
        // At 1400 ms the restore scheduled 1.5 s after login has not run; pumping lets any ready
        // work finish and still no event 6 has come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        GameHost.pump(() -> true);
        assertTrue(events(6).isEmpty());
        // The last 100 ms reaches 1500 ms, and the restore delivers the pending order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertDelivered(GameHost.event(6), "auto_gem", orderSn);
        bridge.chargeFinish(orderSn);
        assertTrue(GameHost.pump(() -> !owned("auto_gem")));
    }

    @Test
    public void chargeProductsGivesCataloguePrices() throws Exception {
        BillingClient.addProduct("price_a", BillingClient.SkuType.INAPP, "US$1.99", "USD");
        BillingClient.addProduct("price_b", BillingClient.SkuType.INAPP, "HK$15.00", "HKD");
        // price_none is not in the catalogue, so data holds two entries, in the asked order.
        JSONObject result = answer(19, () -> bridge.chargeProducts("[\"price_a\",\"price_b\",\"price_none\"]"));
        assertEquals(1, result.getInt("ret"));
        assertEquals(2, result.getJSONArray("data").length());
        JSONObject b = result.getJSONArray("data").getJSONObject(1);
        assertEquals("price_b", b.getString("productId"));
        // The price is split into symbol and amount: "HK$15.00" gives code "HK$" and money
        // "15.00".
        assertEquals("15.00", b.getString("money"));
        assertEquals("HKD", b.getString("currency"));
        assertEquals("HK$", b.getString("code"));

        // When no asked product is known the answer is ret 0 with msg "fail".
        result = answer(19, () -> bridge.chargeProducts("[\"price_none\"]"));
        assertEquals(0, result.getInt("ret"));
        assertEquals("fail", result.getString("msg"));
    }

    @Test
    public void chargeCurrencyTakesTheProbeProductElseAppParam() throws Exception {
        // APP_PARAM_1 is "USD,US$,coins_100^...": coins_100 is the probe product.
        JSONObject result = answer(4, bridge::chargeCurrency);
        // coins_100 is not in the catalogue yet, so both values come from the app param.
        assertEquals("USD", result.getString("currency"));
        assertEquals("US$", result.getString("code"));
        // Once the probe product exists its price decides: "€0,99" with EUR gives code "€".
        BillingClient.addProduct("coins_100", BillingClient.SkuType.INAPP, "€0,99", "EUR");
        result = answer(4, bridge::chargeCurrency);
        assertEquals("EUR", result.getString("currency"));
        assertEquals("€", result.getString("code"));
    }

    @Test
    public void canPayOnlyWithThePlayStore() {
        assertTrue(BuyManager.getInstance().canPay(activity));
        playStore(false);
        assertFalse(BuyManager.getInstance().canPay(activity));
    }

    @Test
    public void ordersTheServerDeliveredOrRefusedAreConsumedWithoutDelivery() throws Exception {
        // Flag 1: the server has the order delivered already; a restore consumes it, no delivery.
        String orderSn = answer(6, () -> charge("flag1_gem", true)).getString("orderSn");
        // The callbacks are empty because the pump below waits on the server's record instead.
        SdkApi.getInstance().finishOrder(orderSn, new OkHttpInterface.CallBack() {
            public void onSuccess(int code, Call call, Response response, Object result) {
            }

            public void onFailure(int code, Call call, String msg) {
            }
        });
        assertTrue(GameHost.pump(() -> server.delivered(orderSn)));
        JSONObject result = answer(6, bridge::chargeRecovery);
        assertEquals("Restoring purchases is finished.", result.getString("msg"));
        // No orderSn in the answer means nothing was handed to the game.
        assertFalse(result.has("orderSn"));
        assertTrue(GameHost.pump(() -> !owned("flag1_gem")));

        // Flag 0: a purchase for an order the server does not know is consumed and never delivered.
        UnityPlayer.messages.clear();
        BillingClient.addProduct("flag0_gem", BillingClient.SkuType.INAPP, "US$0.99", "USD");
        BillingClient.markPaid("flag0_gem");
        int checks = server.requests(VERIFY);
        // us_0 is an order number the server never issued.
        GooglePlayModel.getInstance().buy(activity, "us_0", "flag0_gem", "", "", "", "flag0_gem", "1", "");
        // The wait needs both a new check and the purchase gone, so consumption follows the check.
        assertTrue(GameHost.pump(() -> server.requests(VERIFY) > checks && !owned("flag0_gem")));
        assertTrue(events(6).isEmpty());

        // has_notify_url: the server delivers itself; the order is consumed, cleared and reported.
        server.serverDelivery(true);
        result = answer(6, () -> charge("notify_gem", true));
        String notified = result.getString("orderSn");
        assertDelivered(result, "notify_gem", notified);
        // The server delivered the order itself, and the row is gone without any chargeFinish.
        assertTrue(server.delivered(notified));
        assertTrue(rows(notified).isEmpty());
        assertTrue(GameHost.pump(() -> !owned("notify_gem")));
    }

    @Test
    public void restoreDropsAnOrderAfterFiveFailedChecks() throws Exception {
        String orderSn = pendingPurchase("retry_gem");
        // Raising the failure count to 5 puts the order at the limit the next restore acts on.
        GoogleDbUtil.getInstance().update("number", "5", "order_id", orderSn);
        UnityPlayer.messages.clear();
        bridge.chargeRecovery();
        // The restore treats the order as nothing to restore, deletes its row and consumes the
        // purchase without delivering.
        assertTrue(toastShown("There are no purchases to restore."));
        assertTrue(rows(orderSn).isEmpty());
        assertTrue(GameHost.pump(() -> !owned("retry_gem")));
        assertTrue(events(6).isEmpty());
    }

    /** The order stores close every cursor they read; a request order is deleted by its order id. */
    @Test
    public void orderStoresCloseTheirCursorsAndDeleteRequestOrders() {
        List<Cursor> opened = new ArrayList<>();
        // The cursor factory records every cursor the stores open, so the test can check each one
        // was closed.
        SQLiteDatabase db = SQLiteDatabase.create((d, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            opened.add(c);
            return c;
        });
        // SQLiteDatabase.create gives an in-memory database; the helper's onCreate builds the
        // order tables in it.
        new GoogleDBOpenHelper(activity).onCreate(db);
        GoogleDbUtil orders = GoogleDbUtil.getInstance();
        // The store's private database field is swapped for the recording one and put back in
        // finally, so later tests use the real database.
        Object kept = ReflectionHelpers.getField(orders, "database");
        ReflectionHelpers.setField(orders, "database", db);
        try {
            orders.save(1, "u1", "o1", "", 0, "gem", "g1", "t1", "pkg", "", "USD", "gem", "1", "", 1L);
            // Both reads return the one saved row, and each opens one cursor.
            assertEquals(1, orders.checkInfo("order_info", "", "").size());
            assertEquals(1, orders.checkUnfinishedList("order_info", 1).size());
        } finally {
            ReflectionHelpers.setField(orders, "database", kept);
        }
        // Two reads gave exactly two cursors, and both must be closed by now.
        assertEquals(2, opened.size());
        assertTrue(opened.get(0).isClosed() && opened.get(1).isClosed());

        GoogleRequestOrderPersonService requests = GoogleRequestOrderPersonService.getInstance();
        requests.init(activity);
        requests.save(0, "u1", "gem", "g1", "", "0.99", "USD", "gem", "", 1L);
        // The request order is deleted by g1, the flow_order_id it was saved with.
        requests.delete("g1");
        assertTrue(requests.checkInfo("order_info", "flow_order_id", "g1").isEmpty());
    }
}
