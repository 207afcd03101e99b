package com.valrorel.sdk.overseassdk.buy.paymodel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.commom.FmdszUtils;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.commom.SpUtil;
import com.valrorel.sdk.overseassdk.commom.TimeUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleDbUtil;
import com.valrorel.sdk.overseassdk.db.buy.GoogleOrderFinishUtil;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.netword.SdkUrlApi;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;
import com.valrorel.sdk.overseassdk.ui.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the PurchasesUpdatedListener of the BillingClient it builds in init, so every
 * purchase result from launchBillingFlow comes back into onPurchasesUpdated on this same instance.
 */
public class GooglePlayModel implements PurchasesUpdatedListener {

    static String logTag = "[GooglePlayModel]";

    /**
     * Created eagerly when the class loads. Every caller shares the one set of purchase fields
     * below, so each buy call replaces the order details stored by the previous one.
     */
    private static GooglePlayModel instance = new GooglePlayModel();

    /**
     * Set by init and used later to read the logged-in uid from shared preferences. It stays null
     * if init was never called with a non-null context.
     */
    Context context;

    /**
     * Built in init. The methods below call it only after checking initialized, except
     * isInAppItems and isSubscriptions, which catch any exception and return false.
     */
    BillingClient billingClient;

    /**
     * True only after onBillingSetupFinished reports OK. It is reset to false on a failed setup or
     * a disconnect. buy, queryPurchases, consume, notConsume, getProductInfo and getCurrencyCode
     * check it before doing anything.
     */
    private boolean initialized;

    /**
     * Text added after the last setup failure, either a fixed message for BILLING_UNAVAILABLE or
     * the numeric response code.
     */
    private String initFailMessage = "";

    String flowOrderId = "";

    /**
     * roleId, serverId, gameExt, productCode, notifyExt and payType hold the arguments of the
     * latest buy call. onPurchasesUpdated receives only the Purchase from Play, so it reads these
     * fields to save them with the order.
     */
    private String roleId = "";

    private String serverId = "";

    private String gameExt = "";

    private String productCode = "";

    private String notifyExt = "";

    /**
     * onSendNotifyUrl also overwrites this with the pay type decoded from the server reply.
     * setChargeFinish uses it as the product type when the database row has none.
     */
    private String payType = "";

    /**
     * Guard that makes queryPurchases refuse a second restore while one is running. It is cleared
     * when startSendNotifyList reaches the end of its list, or on any failure path that ends the
     * pass.
     */
    private boolean retryQueryRunning = false;

    /**
     * Counts replayed orders whose verification returned code 2 during the current restore pass.
     * It is reset to 0 before the pass starts and again after the summary is sent.
     */
    int unfinishedCount = 0;

    /**
     * Set to the number of rows still queued at each step of startSendNotifyList and zeroed when
     * the pass ends.
     */
    private int pendingCount = 0;

    /**
     * Maps the server's order_sn to the Play purchase token for purchases the server reports as
     * not yet delivered. setChargeFinish consumes the token, and it removes the entry once the
     * finish request succeeds. The map is static, so entries stay for as long as the class is
     * loaded.
     */
    private static HashMap<String, String> pendingTokens = new HashMap<>();

    /**
     * Counts verification replies in a row whose ret is not 1, across all orders. onSendNotifyUrl
     * resends while the count is at most 2, so an order gets up to three requests before it gives
     * up. It resets to 0 on a ret of 1 or after giving up.
     */
    private int verifyRetryCount = 0;

    /**
     * Retry counter shared by consume and notConsume. Each failed consume or acknowledge adds one,
     * and the call is repeated while the count is at most 20. Each successful consume or
     * acknowledge resets it to 0.
     */
    int consumeRetryCount = 0;

    public static GooglePlayModel getInstance() {
        return instance;
    }

    /**
     * Builds a BillingClient with pending purchases enabled and this object as its listener, then
     * starts the connection. The connection runs asynchronously, so initialized stays false until
     * onBillingSetupFinished reports OK. With a null context the method only logs and returns, and
     * no client is built.
     */
    public void init(Context context) {

        try {

            if (context == null) {
                LogUtil.d(logTag + "context is null ,init fail");
                return;
            }
            LogUtil.d(logTag + "init start");

            // Kept for the shared-preference reads in onPurchasesUpdated and buy. Other paths use
            // the application context instead.
            this.context = context;

            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

            // startConnection returns at once, and the result arrives later on this listener. A
            // purchase started before then fails with the not-initialized callback.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        LogUtil.d("[Google Play] : Pay Init Success");

                        // The two feature checks only write to the log. Their results have no
                        // effect on initialized.
                        LogUtil.d("[Google Play] : 检测当前手机是否能使用 ( 在VR上购买/ 查询应用内商品 ) : " + isInAppItems());
                        LogUtil.d("[Google Play] : 检测当前手机是否能使用 ( 购买/ 查询订阅 )" + isSubscriptions());
                        initialized = true;
                    } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        // 当前版本不支持结算功能
                        initialized = false;
                        initFailMessage = " , 当前版本 不支持 结算功能";
                        LogUtil.d("[Google Play] : Pay Init Connection Fail , 当前版本 不支持 结算功能");
                        LogUtil.e("谷歌支付链接失败", new Throwable("当前版本 不支持 结算功能"));
                    } else {
                        initialized = false;
                        initFailMessage = " , Code : " + responseCode;
                        LogUtil.d("[Google Play] : Pay Init Connection Fail , code : " + responseCode);
                        LogUtil.e("谷歌支付链接失败", new Throwable("code :" + responseCode));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    LogUtil.d("[Google Play] : Pay Init Fail");
                    initialized = false;
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("flow_GooglePlay_init", e);
        }
    }

    /**
     * Static callback that receives the results of buy and onPurchasesUpdated. queryPurchases also
     * uses it for non-consumable restores, and onPurchasesUpdated passes it to a silent restore.
     * It is set through setPayCallback.
     */
    static FlowLoginCallback payCallback = null;

    /**
     * Stores the order details, asks Play for the SkuDetails of skuCode and starts the purchase
     * screen on the UI thread. The final result arrives in onPurchasesUpdated. Failures before the
     * screen opens report code 0 through payCallback. skuCode is the id Play looks up, while
     * productId is stored as productCode and later sent to the server.
     */
    public void buy(final Activity activity, final String flowOrderId, final String skuCode, final String roleId, final String serverId, String gameExt, final String productId, final String payType, final String notifyExt) {

        if (!initialized) {
            LogUtil.d(logTag + "Google play not init");
            payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
            return;
        }

        // payType must not be null. Only the non-consumable type gets the time suffix. The
        // suffixed id starts with a comma only if flowOrderId is empty, and onPurchasesUpdated and
        // queryPurchases use a leading comma to choose the region-from-manager path.
        if (payType.equals("2")) {//类型为非消耗型
            this.flowOrderId = flowOrderId + "," + TimeUtil.unixTime();
        } else {
            this.flowOrderId = flowOrderId;
        }

        this.roleId = roleId;
        this.serverId = serverId;
        this.productCode = productId;
        this.gameExt = gameExt;
        this.notifyExt = notifyExt;
        this.payType = payType;

        LogUtil.d(logTag + "google play buy start");

        try {

            // Queries a single INAPP SKU. Subscription SKUs are not requested on this path.
            List<String> skuList = new ArrayList<>();
            skuList.add(skuCode);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {

                            int responseCode = billingResult.getResponseCode();
                            LogUtil.d(logTag + "buy querySkuDetailsAsync BillingResponseCode:" + responseCode);
                            // A response code other than OK, or a null list, ends the purchase
                            // with a failure callback and never shows a purchase screen.
                            if (responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                                LogUtil.e("谷歌支付拉起失败", new Throwable("code :" + responseCode));
                                payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                                return;
                            }

                            if (skuDetailsList.size() <= 0) {
                                LogUtil.e(logTag + "谷歌play拉起异常", new Exception("商品列表长度为0"));
                                payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                                return;
                            }

                            // Each returned entry is checked against skuCode. An entry that does
                            // not match sends its own failure callback and is skipped, and a
                            // matching entry goes on to launch the flow.
                            for (final SkuDetails skuDetails : skuDetailsList) {

                                final String skuId = skuDetails.getSku();

                                if (!skuId.equals(skuCode)) {
                                    LogUtil.e(logTag + "谷歌play拉起异常", new Exception("没有对应商品"));
                                    payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                                    continue;
                                }

                                // Posts the launch to the activity's UI thread, because this
                                // listener is a billing callback, not code the activity is
                                // running.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            LogUtil.d(logTag + "Buy Start , skuId : " + skuCode + ", flowOrderId:" + GooglePlayModel.this.flowOrderId + ",ext:" + notifyExt);
                                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .setObfuscatedAccountId(SpUtil.getInstance().getSpData(context, "login_uid", "login_uid"))
                                                    .setObfuscatedProfileId(GooglePlayModel.this.flowOrderId)
                                                    .build();
                                            BillingResult response = billingClient.launchBillingFlow(activity, flowParams);
                                            int responseCode = response.getResponseCode();

                                            LogUtil.d(logTag + "launchBillingFlow responseCode :" + responseCode);

                                            // An OK code here only means the purchase screen
                                            // opened. Whether the user paid is reported later
                                            // through onPurchasesUpdated.
                                            if (responseCode != BillingClient.BillingResponseCode.OK) {
                                                LogUtil.e("谷歌支付拉起失败", new Throwable("code :" + responseCode));
                                                payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                                            }

                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                            LogUtil.e(logTag + "谷歌play拉起异常", e);
                                            payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                                        }

                                    }
                                });
                            }
                        }

                    });
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(logTag + "谷歌play拉起异常", e);
            payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
        }

    }

    /**
     * Writes the restore guard directly. While it is true, every queryPurchases call reports
     * restore-in-progress until it is cleared.
     */
    public void setRunRetryQuery(boolean running) {
        this.retryQueryRunning = running;
    }

    public boolean isRunRetryQuery() {
        return retryQueryRunning;
    }


    /**
     * Restores purchases Play still holds. Each purchased INAPP item is checked by its profile id,
     * then all database rows for the current user are re-verified one at a time by
     * startSendNotifyList, whose summary goes to flowLoginCallback. needToast marks a manual
     * restore: it re-verifies non-consumables even when they are already flagged as delivered, and
     * shows a toast when there is nothing to restore.
     */
    public void queryPurchases(FlowLoginCallback flowLoginCallback, boolean needToast) {

        try {

            if (!initialized) {
                LogUtil.d("[Google Play] : 查询未消耗商品失败, Pay No Init");
                flowLoginCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_no_init")));
                return;
            }

            // Refuses a second restore while one is running. The guard is set before the Play
            // query, so a call made during the same pass is turned away.
            if (retryQueryRunning) {
                flowLoginCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_restore_progress")));
                return;
            }

            retryQueryRunning = true;

            LogUtil.d(logTag + "start queryPurchases");

            // Synchronous query of owned INAPP purchases that returns a result object rather than
            // calling back.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

            int responseCode = purchasesResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                LogUtil.e("谷歌恢复购买失败", new Throwable("code :" + responseCode));
                // A failed query ends the pass with code 0 and clears the guard, without reading
                // or writing the database.
                flowLoginCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_restore_success")));
                retryQueryRunning = false;
                return;
            }

            // Scopes the final database query to this user and forms the second half of the
            // delivered-flag key below.
            String userId = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), "login_uid", "login_uid");

            List<Purchase> purchaseList = purchasesResult.getPurchasesList();

            LogUtil.d("[Google Play] : queryPurchases Start");

            for (Purchase purchase : purchaseList) {

                String skuId = purchase.getSku();
                String orderId = purchase.getOrderId();
                String originalJson = purchase.getOriginalJson();
                String packageName = purchase.getPackageName();
                long purchaseTime = purchase.getPurchaseTime();
                String purchaseToken = purchase.getPurchaseToken();
                String signature = purchase.getSignature();
                int purchaseState = purchase.getPurchaseState();

                // A pending purchase is skipped in this pass. It is neither saved nor verified
                // until Play reports it as purchased.
                if (purchaseState == Purchase.PurchaseState.PENDING) {
                    LogUtil.d(logTag + "purchase is PENDING skuId:" + skuId);
                    LogUtil.d(logTag + "purchase is PENDING order:" + orderId);
                    continue;
                } else if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    LogUtil.d(logTag + "purchase is PURCHASED");
                } else if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    LogUtil.d(logTag + "purchase is UNSPECIFIED_STATE");
                }

                String getProfileId = "";
                String getAccountId = "";

                LogUtil.d("[Google Play] : 当前商品存在未消耗商品, 准备进行消耗重试, skuID : " + skuId);

                // Without account identifiers the profile id stays "", so the purchase takes the
                // database branch below.
                final AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                if (identifiers != null) {
                    getProfileId = identifiers.getObfuscatedProfileId();
                    getAccountId = identifiers.getObfuscatedAccountId();
                }

                // A profile id that starts with a comma takes the non-consumable route and is
                // verified directly rather than through the database replay. A null or empty
                // profile id goes to the else branch.
                if (getProfileId != null && getProfileId.startsWith(",")) {

                    // The region from the SDK manager goes right after the scheme. Consumable
                    // replays instead take their region from the stored order id.
                    String notifyUrl = SdkUrlApi.scheme + FlowHwSdkManager.getInstance().getFlowAppApiRegion() + SdkUrlApi.apiHost + "/sdk/api/response/100";

                    if (needToast) {//手动点击的恢复
                        // A manual restore verifies the purchase again even if the local delivered
                        // flag already says "1".
                        LogUtil.d(logTag + "purchase isAcknowledged token:" + purchaseToken);
                        onSendNotifyUrl(getProfileId, orderId, packageName, skuId, purchaseToken, 0, notifyUrl, getPayCallback());
                    } else {
                        // The key is the Play order id plus a comma plus the uid, the same key
                        // notConsume sets to "1" after a successful acknowledge. When the entry is
                        // missing, the default is the key itself, which is not "1", so the
                        // purchase is verified.
                        String deliveredFlag = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(), orderId + "," + userId, orderId + "," + userId);
                        if (!deliveredFlag.equals("1")) {//本地没有确认记录
                            LogUtil.d(logTag + "该产品为非消耗型并没用户发货记录 准备进行支付校验 orderId:" + orderId);
                            onSendNotifyUrl(getProfileId, orderId, packageName, skuId, purchaseToken, 0, notifyUrl, getPayCallback());
                        }
                    }

                } else {

                    LogUtil.d(logTag + "恢复购买获取的订单号:" + getProfileId);

                    // Looks up the local row whose googleOrder column equals the Play order id.
                    List<Map<String, Object>> queryList = GoogleDbUtil.getInstance().checkInfo("order_info", "googleOrder", orderId);

                    if (queryList.size() <= 0) {// 本地不存在

                        LogUtil.e("谷歌支付查询未消耗-掉单", new Throwable("谷歌查询未发货异常 谷歌 返回的订单号是空"));

                        // Play holds this purchase but the database has no row for it, so a row is
                        // saved in the argument layout of onPurchasesUpdated's save call. Role,
                        // server and notify ext are empty, "USD" takes the game ext position, the
                        // sku takes the product position and "1" the pay type, so the replay below
                        // picks the row up for this user.
                        GoogleDbUtil.getInstance().save(1, userId, getProfileId, "", 1, skuId, orderId, purchaseToken, packageName, "", "USD", skuId, "1", "", TimeUtil.unixTime());
                    } else if (queryList.size() > 0) {// 本地已经存在

                        String type = queryList.get(0).get("product_type").toString();

                        String google_order = queryList.get(0).get("order_id").toString();
                        String number = queryList.get(0).get("number").toString();

                        // number is the per-order failure count that onSendNotifyUrl increases
                        // after a failed verification. A non-numeric value throws and ends the
                        // pass in the catch with code 0.
                        int retryNumber = Integer.parseInt(number);
                        LogUtil.d(logTag + "当前重试次数:" + retryNumber);

                        // 超过重试次数后删除本地记录并直接消耗
                        if (retryNumber >= 5) {
                            // At 5 or more failures the row is deleted before the final query, so
                            // it drops out of this pass. The purchase is then consumed or
                            // acknowledged using the stored product type without further
                            // verification. For example, number 4 keeps the row for one more
                            // replay, and number 5 removes it.
                            GoogleDbUtil.getInstance().delete(getProfileId);
                            LogUtil.e("当前订单已超出重试回调次数", new Throwable("当前订单已超出重试回调次数 order:" + getProfileId));
                            consume(purchaseToken, type, google_order, orderId);
                        }
                    }


                }
            }

            // Every row for the current user is replayed. That includes rows just saved in the
            // loop and excludes rows just deleted.
            List<Map<String, Object>> queryList = GoogleDbUtil.getInstance().checkInfo("order_info", "user_id", userId);

            // No rows means there is nothing to replay. The caller gets code 0 with the
            // no-transactions text, and the guard is cleared.
            if (queryList.size() <= 0) {//没任何订单 不需要重试

                flowLoginCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_no_transactions_to_restore")));
                retryQueryRunning = false;

                if (needToast) {
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_buy_no_transactions_to_restore"), Toast.LENGTH_SHORT).show();
                }

                return;
            }


            // Reset before the pass so the count in the summary covers only this pass.
            unfinishedCount = 0;

            JSONArray jsonArray = new JSONArray();

            // The pass continues asynchronously. The guard stays set until startSendNotifyList
            // reaches an empty list or fails.
            startSendNotifyList(queryList, jsonArray, flowLoginCallback);

            return;


        } catch (Throwable e) {
            e.printStackTrace();
            // Any exception in the synchronous part ends the pass with code 0 and clears the
            // guard, so a later restore can start.
            flowLoginCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_restore_success")));
            retryQueryRunning = false;
        }

    }



    /**
     * Verifies the queued rows one after another. It sends the first row to onSendNotifyUrl, and
     * that call's completion removes the row and calls this method again with the shorter list, so
     * only one request is in flight at a time. Code 1 results are collected in jsonArray and code
     * 2 results counted in unfinishedCount. An empty list ends the pass. The list is changed in
     * place, so callers should pass one they do not reuse.
     */
    public void startSendNotifyList(List<Map<String, Object>> queryList, JSONArray jsonArray, FlowLoginCallback flowLoginCallback) {

        try {

            pendingCount = queryList.size();

            if (queryList != null && queryList.size() > 0) {

                // Each column is read with toString, so a missing column throws. The catch below
                // then ends the pass with code 0 and clears the guard.
                int number = Integer.parseInt(queryList.get(0).get("number").toString());
                String googleToken = queryList.get(0).get("googleToken").toString();
                String packageName = queryList.get(0).get("packageName").toString();
                String googleOrder = queryList.get(0).get("order_id").toString();
                String productId = queryList.get(0).get("product_id").toString();
                String inAppOrderId = queryList.get(0).get("googleOrder").toString();
                String productType = queryList.get(0).get("product_type").toString();

                String notifyUrl;
                // Non-consumable rows, product type "2", use the manager's current region. All
                // other rows use the region derived from their stored SDK order id.
                if (!productType.equals("2")) {
                    notifyUrl = MyCommon.addRegionToUrl(MyCommon.getRegionByOrderId(googleOrder), SdkUrlApi.scheme + SdkUrlApi.apiHost + "/sdk/api/response/100");
                } else {
                    notifyUrl = SdkUrlApi.scheme + FlowHwSdkManager.getInstance().getFlowAppApiRegion() + SdkUrlApi.apiHost + "/sdk/api/response/100";
                }

                // The order_id column is passed as the SDK order id and the googleOrder column as
                // the Play order id, the same pairing queryPurchases uses for its lookup.
                onSendNotifyUrl(googleOrder, inAppOrderId, packageName, productId, googleToken, number, notifyUrl, new FlowLoginCallback() {
                    @Override
                    public void onLoginFinished(int code, JSONObject result) {

                    }

                    @Override
                    public void onChargeFinished(int code, JSONObject result) {

                        // The first row is removed whatever the result, so a failed order is not
                        // retried within this pass. onSendNotifyUrl has already increased its
                        // number on network, ret and parse failures.
                        queryList.remove(0);

                        if (code == 1) {//回调成功
                            jsonArray.put(result);
                        } else if (code == 2) {
                            // Code 2 only comes back when the server reply had has_notify_url set
                            // and flag "2", because onSendNotifyUrl then passes the flag through
                            // as the callback code.
                            unfinishedCount++;
                        }

                        startSendNotifyList(queryList, jsonArray, flowLoginCallback);
                    }
                });
            } else {

                // The list is empty, so the pass is over and a new restore may start.
                retryQueryRunning = false;

                LogUtil.d(logTag + "startSendNotifyList 当前已经轮训完所需重试的订单");
                JSONObject object = new JSONObject();

                // With no code 1 results the caller gets a single summary: ret 1 and code 1 when
                // nothing was unfinished, otherwise ret 0, code 0 and a message that includes the
                // count. For example, two rows that return 0 and 2 give unfinishedCount 1, so the
                // callback receives code 0 with unfinished 1.
                if (jsonArray.length() <= 0) {

                    object.put("ret", 1);
                    object.put("msg", UIManager.getText("flow_restore_success"));

                    if (unfinishedCount > 0) {
                        object.put("ret", 0);
                        object.put("msg", UIManager.getText("flow_os_google_buy_order_restored_completed_but_other_order_timeout1") + " " + unfinishedCount + " " + UIManager.getText("flow_os_google_buy_order_restored_completed_but_other_order_timeout2"));
                        object.put("unfinished", unfinishedCount);
                    }

                    flowLoginCallback.onChargeFinished(unfinishedCount > 0 ? 0 : 1, object);
                } else {
                    // Otherwise each collected result goes out as a separate code 1 callback, and
                    // the unfinished count is not reported.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        flowLoginCallback.onChargeFinished(1, jsonArray.optJSONObject(i));
                    }
                }

                unfinishedCount = 0;

                pendingCount = 0;

            }
        } catch (Throwable t) {
            t.printStackTrace();

            retryQueryRunning = false;

            // Reads the first row's order id only for the error log, and only if the list still
            // has a row with that column.
            String orderId = queryList != null && queryList.size() > 0 && queryList.get(0).containsKey("order_id")
                    ? queryList.get(0).get("order_id").toString() : "";
            try {
                JSONObject object = new JSONObject();
                object.put("ret", 0);
                object.put("msg", UIManager.getText("flow_restore_success"));
                flowLoginCallback.onChargeFinished(0, object);
            } catch (Throwable e) {
                t.printStackTrace();
            }

            LogUtil.d("[Google Play] : startSendNotifyList Fail");
            LogUtil.e("重试订单回调失败order_id:" + orderId, t);
        }
    }

    /**
     * @param googlePlayOrderId SDK订单号
     * @param googleOrderId     谷歌订单号
     * @param packageName       包名
     * @param productId         商品ID
     * @param token             token
     * @param number            重试次数
     */
    private void onSendNotifyUrl(String googlePlayOrderId, String googleOrderId, String packageName, String productId, String token, int number, String notifyUrl, FlowLoginCallback callback) {

        // Sends the purchase to the server's verification endpoint and turns the reply into a
        // callback code. When has_notify_url is set, the decoded flag becomes the code. Otherwise
        // code 1 means the game should deliver, with the token parked for setChargeFinish, and
        // code 0 covers invalid, already delivered and failed orders. unixTime travels with the
        // request and has to come back in the decoded payload.
        final int retryNumber = number;
        final String orderId = googleOrderId;
        // Taken once per attempt. A redirect or ret retry calls this method again, which takes a
        // new time for the new request.
        final long unixTime = TimeUtil.unixTime();

        SdkApi.getInstance().responseGoogleOrder(googlePlayOrderId, googleOrderId, packageName, productId, token, unixTime, notifyUrl, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object obj) {

                try {

                    // A reply with no body resets the ret retry counter and reports code 0,
                    // without changing the row's failure count.
                    if (obj == null) {
                        verifyRetryCount = 0;
                        LogUtil.e("支付验证请求成功返回数据为空", new Throwable("验证返回的数据为null"));

                        MyCommon.failCallback(UIManager.getText("flow_os_buy_fail"));
                        callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));

                        return;
                    }

                    String json = String.valueOf(obj);

                    JSONObject result = new JSONObject(json);

                    int ret = result.optInt("ret");
                    String msg = result.optString("msg");

                    JSONObject returObj = new JSONObject();

                    if (ret == 1) {
                        verifyRetryCount = 0;

                        JSONObject content = result.optJSONObject("content");

                        if (content == null) {
                            LogUtil.e(logTag + "onSendNotifyUrl", new Throwable("验证返回的content为null"));
                            callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                            return;
                        }

                        String redirectApiRegion = content.optString("redirect_api_region");

                        // A non-empty redirect_api_region sends the same order again to that
                        // region's host, built as region plus a dash before apiHost, with the same
                        // retry number and callback. For example, region "eu" gives scheme + "eu-"
                        // + apiHost + path. Nothing is written locally before the resend.
                        if (!TextUtils.isEmpty(redirectApiRegion)) {
                            LogUtil.d(logTag + "onSendNotifyUrl 存在 redirectApiRegion 准备重新发起验证请求");
                            String redirectNotifyUrl = SdkUrlApi.scheme + redirectApiRegion + "-" + SdkUrlApi.apiHost + "/sdk/api/response/100";
                            onSendNotifyUrl(googlePlayOrderId, orderId, packageName, productId, token, retryNumber, redirectNotifyUrl, callback);
                            return;
                        }

                        boolean hasNotifyUrl = content.optBoolean("has_notify_url");
                        boolean notified = content.optBoolean("notified");
                        String orderSn = content.optString("order_sn");
                        String ext = content.optString("ext");
                        String dataStr = content.optString("data");

                        try {
                            // Replaces the row's SDK order id with the server's order_sn. Later
                            // updates, deletes, the finish record and setChargeFinish all key on
                            // order_sn. A failure here is only printed, and verification goes on.
                            GoogleDbUtil.getInstance().update("order_id", orderSn, "order_id", googlePlayOrderId);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        if (dataStr.isEmpty()) {
                            LogUtil.e(logTag + "onSendNotifyUrl", new Throwable("请求成功 加密data为空"));
                            callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                            return;
                        }

                        // 解密后格式: ..._^payType,flag,time  flag(0:非法订单, 1:已发货, 2:未发货)
                        String payLoad = FmdszUtils.getFmdszUtils().decode(dataStr);
                        // Takes the text after the first "_^" marker. A payload without the marker
                        // throws, and the outer catch reports a failed verification and increases
                        // the row's number.
                        String data = payLoad.split("_\\^")[1];
                        String datas[] = data.split(",");

                        // Fewer than three comma-separated fields are rejected with code 0. Fields
                        // after the third are ignored.
                        if (datas.length < 3) {
                            LogUtil.e(logTag + "onSendNotifyUrl", new Throwable("请求成功 加密data err data:" + data));
                            callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                            return;
                        }

                        String payType = datas[0];

                        // Overwrites the shared payType field. setChargeFinish uses that field
                        // when the database row has no product type.
                        getInstance().payType = payType;

                        String flag = datas[1];

                        // The echoed time has to equal, as decimal text, the unixTime sent with
                        // this request. If 1000 was sent, a payload ending in ",1000" passes and
                        // ",999" fails. A mismatch increases number on the row now keyed by
                        // orderSn and returns code 0 with an empty object.
                        if (!datas[2].equals(unixTime + "")) {
                            LogUtil.e(logTag + "onSendNotifyUrl", new Throwable("请求成功 加密time err data:" + data));
                            MyCommon.failCallback(UIManager.getText("flow_os_buy_fail"));
                            GoogleDbUtil.getInstance().update("number", retryNumber + 1 + "", "order_id", orderSn);
                            callback.onChargeFinished(0, returObj);
                            return;
                        }

                        // With has_notify_url set, the row is deleted and the purchase consumed or
                        // acknowledged for every flag value, and the flag itself becomes the
                        // callback code.
                        if (hasNotifyUrl) {

                            if (flag.equals("0")) {
                                returObj.put("ret", 0);
                                LogUtil.e(logTag + "校验失败的非法订单", new Throwable("非法订单:" + orderSn));
                            } else {
                                returObj.put("ret", 1);
                            }
                            returObj.put("msg", msg);
                            returObj.put("productId", productId);
                            returObj.put("orderSn", orderSn);
                            returObj.put("ext", ext);
                            GoogleDbUtil.getInstance().delete(orderSn);

                            // Uses the decoded pay type. "1" is consumed, "2" is acknowledged, and
                            // consume does nothing for any other value.
                            consume(token, payType + "", orderSn, orderId);

                            callback.onChargeFinished(Integer.parseInt(flag), returObj);
                            return;
                        } else if (!hasNotifyUrl) {

                            // An invalid order is still consumed, so Play drops it, and it reports
                            // code 0 with an empty object. Its database row is kept.
                            if (flag.equals("0")) {
                                LogUtil.e(logTag + "校验失败的非法订单", new Throwable("非法订单:" + orderSn));

                                consume(token, payType, orderSn, orderId);
                                callback.onChargeFinished(0, returObj);//失败状态
                                return;
                            } else if (flag.equals("1")) {
                                LogUtil.e(logTag + "已发货", new Throwable("已发货:" + orderSn));

                                consume(token, payType, orderSn, orderId);
                                callback.onChargeFinished(0, returObj);
                                return;
                            } else if (flag.equals("2")) {

                                // A finish record for orderSn with "1", the state setChargeFinish
                                // writes after its finish request succeeds, means the game already
                                // delivered this order even though the server still reports it as
                                // not delivered.
                                List<?> isFinishOrderList = GoogleOrderFinishUtil.getInstance().selectIsFinishOrder(orderSn, "1");

                                if (isFinishOrderList.size() > 0) {// 本地已有发货完成记录

                                    // The non-consumable is not acknowledged here. Its token is
                                    // parked again so a later setChargeFinish can finish it, and
                                    // code 0 stops a second delivery.
                                    if (payType.equals("2")) {
                                        LogUtil.d(logTag + "通知研发 发货");
                                        pendingTokens.put(orderSn, token);

                                        returObj.put("ret", 0);
                                        returObj.put("msg", msg);
                                        returObj.put("productId", productId);
                                        returObj.put("orderSn", orderSn);
                                        returObj.put("ext", ext);

                                        callback.onChargeFinished(0, returObj);
                                    } else if (payType.equals("1")) {//消耗型
                                        returObj.put("ret", 0);
                                        returObj.put("msg", msg);
                                        returObj.put("productId", productId);
                                        returObj.put("orderSn", orderSn);
                                        returObj.put("ext", ext);

                                        // The consumable is consumed right away, because the local
                                        // record shows it was already delivered.
                                        consume(token, payType + "", orderSn, orderId);

                                        callback.onChargeFinished(0, returObj);
                                    }

                                    // Logged for both pay types. Any other pay type sends no
                                    // callback and only reaches this log.
                                    LogUtil.e(logTag + "发货异常", new Throwable("服务端status为2未发放,本地数据库存在内购订单对象消耗并上报err orderId:" + orderSn));

                                    return;
                                } else {

                                    // 通知研发发货, 由 setChargeFinish 完成消耗
                                    LogUtil.d(logTag + "通知研发 发货");

                                    // Parking the token leaves the purchase unconsumed until the
                                    // game calls setChargeFinish with this orderSn. Code 1 with
                                    // ret 1 tells the game to deliver.
                                    pendingTokens.put(orderSn, token);

                                    returObj.put("ret", 1);
                                    returObj.put("msg", msg);
                                    returObj.put("productId", productId);
                                    returObj.put("orderSn", orderSn);
                                    returObj.put("ext", ext);

                                    callback.onChargeFinished(1, returObj);
                                    return;
                                }
                            }
                        }
                        // Without a notify URL, any flag other than "0", "1" or "2" ends here
                        // without calling the callback.
                        return;
                    } else {

                        // A ret other than 1 resends the same request. Three such replies in a row
                        // mean two resends, and the third reply gives up: it resets the counter,
                        // increases number, shows the delivery-in-progress toast and reports code
                        // 0.
                        verifyRetryCount++;
                        if (verifyRetryCount <= 2) {
                            onSendNotifyUrl(googlePlayOrderId, orderId, packageName, productId, token, retryNumber, notifyUrl, callback);
                            return;
                        }
                        verifyRetryCount = 0;
                        LogUtil.e("支付验证请求成功返回ret:" + ret, new Throwable("ret不为1 msg:" + msg));
                        returObj.put("ret", 0);
                        returObj.put("msg", UIManager.getText("flow_os_buy_fail"));
                        // Keyed by the SDK order id, because order_sn has not been written to the
                        // row on this path.
                        GoogleDbUtil.getInstance().update("number", retryNumber + 1 + "", "order_id", googlePlayOrderId);
                        Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_payment_success_delivery_is_in_progress"), Toast.LENGTH_SHORT).show();
                        callback.onChargeFinished(0, returObj);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Any parse or JSON error counts as a failed attempt against the row keyed by
                    // the SDK order id and reports code 0.
                    GoogleDbUtil.getInstance().update("number", retryNumber + 1 + "", "order_id", googlePlayOrderId);
                    callback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                }
            }

            // A network failure is not resent here. It increases the row's number, so later
            // restores can reach the limit of 5 in queryPurchases, and the caller gets code 0 with
            // the payment-timeout text.
            @Override
            public void onFailure(int code, Call call, String msg) {

                try {
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_payment_success_delivery_is_in_progress"), Toast.LENGTH_SHORT).show();
                    LogUtil.e("支付验证请求失败", new Throwable("code:" + code + ",call:" + call.toString() + ",msg:" + msg));
                    GoogleDbUtil.getInstance().update("number", retryNumber + 1 + "", "order_id", googlePlayOrderId);
                    JSONObject returnObj = new JSONObject();
                    returnObj.put("ret", 0);
                    returnObj.put("msg", UIManager.getText("flow_os_buy_fail_payment_timeout"));
                    callback.onChargeFinished(0, returnObj);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by the game after it delivers an order the server reported as not delivered. It finds
     * the parked token, consumes or acknowledges it with the product type stored in the database,
     * falling back to the shared payType, writes a local finish record and reports the finish to
     * the server. An order id with no parked token is only logged, and nothing is consumed.
     */
    public void setChargeFinish(String orderId) {

        if (pendingTokens.containsKey(orderId)) {
            String token = pendingTokens.get(orderId);

            List<Map<String, Object>> list = GoogleDbUtil.getInstance().checkInfo("order_info", "order_id", orderId);

            if (list != null) {
                LogUtil.d(logTag + "找到对应list");
                if (list.size() > 0) {
                    final Map<String, Object> map = list.get(0);

                    // The row's product type takes priority over the payType field, because that
                    // field only holds the value from the latest buy or verification.
                    Object productType = map.get("product_type");
                    Object orderId1 = map.get("order_id");
                    Object googleOrder = map.get("googleOrder");

                    if (productType != null) {
                        consume(token, productType.toString(), orderId1 + "", googleOrder + "");
                    } else {
                        consume(token, payType, orderId1 + "", googleOrder + "");
                    }
                } else {
                    // With no matching row, the consume uses the shared payType and an empty Play
                    // order id.
                    consume(token, payType, orderId, "");
                }
            } else {
                LogUtil.d(logTag + "没找到对应list orderId:" + orderId);
                consume(token, payType, orderId, "");
            }

            // The finish record starts as "0" before the request and is set to "1" on success.
            // onSendNotifyUrl checks for the "1" state.
            GoogleOrderFinishUtil.getInstance().addGoogleOrderEntity(orderId, "0");

            // The consume above is started before this request and does not wait for it.
            SdkApi.getInstance().finishOrder(orderId, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, Object obj) {
                    LogUtil.d(logTag + "setChargeFinish Success");
                    // Only on success are the row deleted and the token removed from the map. On
                    // failure both stay, so calling setChargeFinish again repeats the consume and
                    // the request.
                    GoogleOrderFinishUtil.getInstance().update("type", "1", "order_sn", orderId);

                    GoogleDbUtil.getInstance().delete(orderId);
                    pendingTokens.remove(orderId);
                }

                @Override
                public void onFailure(int code, Call call, String msg) {
                    LogUtil.d(logTag + "setChargeFinish err:" + msg);
                    LogUtil.e("请求发货完成状态失败", new Throwable("code:" + code + ",msg:" + msg));
                }
            });
        } else {
            LogUtil.d(logTag + "finishOrder接口传进来的订单号不存在Map");
            LogUtil.e(logTag + "setChargeFinish err", new Throwable("finishOrder接口传进来的订单号不存在Map,非法订单"));
        }
    }

    /**
     * Play's purchase result callback. On OK, each purchase is saved to the database with the
     * details stored by the latest buy and sent for verification, with results going to
     * payCallback. Every error code shows a toast and reports code 0 through payCallback when it
     * is set. failMsg collects a log text that is logged at the end unless the OK branch cleared
     * it.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        LogUtil.d(logTag + " 用户发起支付回调的时候 会进入 此方法 : " + responseCode);
        // failMsg starts non-empty, so every branch except OK leaves text in it and triggers the
        // error log at the end.
        String failMsg = "支付取消";

        try {

            switch (responseCode) {
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_feature_not_supported"), Toast.LENGTH_SHORT).show();
                    failMsg = "Google Play : 当前设备上的Play商店不支持请求的功能";
                    if (payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_feature_not_supported")));
                    }
                    break;

                case BillingClient.BillingResponseCode.OK:
                    if (list != null && list.size() > 0) {

                        for (Purchase purchase : list) {
                            String skuId = purchase.getSku();
                            String orderId = purchase.getOrderId();
                            String token = purchase.getPurchaseToken();
                            String packageName = purchase.getPackageName();
                            String getProfileId = "";
                            String getAccountId = "";

                            if (purchase.getAccountIdentifiers() != null) {
                                getProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                                getAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                            }

                            // An empty profile id stops the whole loop with one failure callback,
                            // so later purchases in the same list are not saved in this call.
                            if (TextUtils.isEmpty(getProfileId)) {
                                LogUtil.e(logTag + " onPurchasesUpdated", new Throwable("return orderId is null"));
                                if (payCallback != null) {
                                    payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                                }
                                return;
                            }

                            // Uses the context stored by init.
                            String userId = SpUtil.getInstance().getSpData(context, "login_uid", "login_uid");

                            // The row is saved before verification, so a failed request or an
                            // interrupted flow leaves a row that queryPurchases can replay. Role,
                            // server, ext, product and pay type come from the last buy call, not
                            // from the purchase.
                            GoogleDbUtil.getInstance().save(1, userId, getProfileId, roleId, 0, skuId, orderId, token, packageName, serverId, gameExt, productCode, payType, notifyExt, TimeUtil.unixTime());

                            // Without a callback the purchase stays saved but unverified until a
                            // restore picks it up.
                            if (payCallback == null) {
                                continue;
                            }

                            // Profile ids without a leading comma take their region from the order
                            // id, and those with one use the manager's region, the same choice
                            // startSendNotifyList makes. productCode from the last buy is sent
                            // rather than the purchase's sku.
                            if (!TextUtils.isEmpty(getProfileId) && !getProfileId.startsWith(",")) {
                                String notifyUrl = SdkUrlApi.scheme + SdkUrlApi.apiHost + "/sdk/api/response/100";
                                notifyUrl = MyCommon.addRegionToUrl(MyCommon.getRegionByOrderId(getProfileId), notifyUrl);
                                onSendNotifyUrl(getProfileId, orderId, packageName, productCode, token, 0, notifyUrl, payCallback);
                            } else {
                                String notifyUrl = SdkUrlApi.scheme + FlowHwSdkManager.getInstance().getFlowAppApiRegion() + SdkUrlApi.apiHost + "/sdk/api/response/100";
                                onSendNotifyUrl(getProfileId, orderId, packageName, productCode, token, 0, notifyUrl, payCallback);
                            }
                        }
                    } else {
                        LogUtil.e(logTag + "谷歌支付回调异常", new Throwable("回调成功 但getObfuscatedProfileId为空"));
                        if (payCallback != null) {
                            payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
                        }
                    }
                    // Cleared so the OK path, including its failure callbacks, skips the error log
                    // at the end.
                    failMsg = "";
                    break;

                case BillingClient.BillingResponseCode.USER_CANCELED:
                    LogUtil.d(logTag + "支付取消");
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_buy_cancel"), Toast.LENGTH_SHORT).show();
                    failMsg = "支付取消";
                    if (payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_cancel")));
                    }
                    break;

                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_network_error"), Toast.LENGTH_SHORT).show();
                    failMsg = "Google Play : 网络连接中断";
                    if (payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_network_error")));
                    }
                    break;

                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_not_support_billing_api"), Toast.LENGTH_SHORT).show();
                    failMsg = "Google Play : 请求的类型不支持结算API版本";
                    if (payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_not_support_billing_api")));
                    }
                    break;

                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_product_unavailable"), Toast.LENGTH_SHORT).show();
                    failMsg = "Google Play : 请求的产品无法购买";
                    if (payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_product_unavailable")));
                    }
                    break;

                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_app_config_error"), Toast.LENGTH_SHORT).show();
                    failMsg = "Google Play : 应用签名或权限配置错误";
                    if (payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_app_config_error")));
                    }
                    break;

                case BillingClient.BillingResponseCode.ERROR:
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_internal_error"), Toast.LENGTH_SHORT).show();
                    failMsg = "Google Play : API操作期间发生致命错误";
                    if (payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_internal_error")));
                    }
                    break;

                // Starts a silent restore, with needToast false, that sends its results to
                // payCallback, then reports code 0 for this purchase. payCallback may therefore
                // receive both this failure and later restore results. If a restore is already
                // running, the restore call reports restore-in-progress instead.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_product_already_owned"), Toast.LENGTH_SHORT).show();
                    failMsg = "Google Play : 由于物品已经拥有, 因此未能购买";
                    if (payCallback != null) {
                        queryPurchases(getPayCallback(), false);
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_product_already_owned")));
                    }
                    break;


                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_play_store_conn_fail"), Toast.LENGTH_SHORT).show();
                    failMsg = "Google Play : 服务器请求超时";
                    if (payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_play_store_conn_fail")));
                    }
                    break;

                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    // 当前设备的 Play 商店未连接。 请稍后重试。
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_play_store_conn_fail"), Toast.LENGTH_SHORT).show();
                    failMsg = "Google Play Store 服务没有连接, 请稍候重试";
                    if (payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_play_store_conn_fail")));
                    }
                    break;

                // Any code not listed above is reported with the product-unavailable text, and its
                // number is kept in failMsg.
                default:
                    Toast.makeText(FlowOverseasApplication.getApp(), UIManager.getText("flow_os_google_buy_fail_product_unavailable"), Toast.LENGTH_SHORT).show();
                    failMsg = "Google Play : 未知错误 , code : " + responseCode;
                    if (payCallback != null) {
                        payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_product_unavailable")));
                    }
                    break;
            }

            if (!failMsg.isEmpty()) {
                LogUtil.e("支付回调-失败:" + failMsg, new Exception(failMsg));
            }
        } catch (Throwable t) {
            // An exception partway through the loop leaves the purchases already handled in place
            // and reports one failure.
            t.printStackTrace();
            LogUtil.e(logTag + "onPurchasesUpdated err", t);
            if (payCallback != null) {
                payCallback.onChargeFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
            }
        }
    }

    /**
     * Acknowledges a non-consumable purchase. On success it stores delivered flag "1" under the
     * Play order id plus a comma plus the uid, which lets automatic restores skip verifying it
     * again. On failure it retries after one second on the main looper.
     */
    public void notConsume(final String token, final String orderId, final String googleOrderId) {

        if (!initialized) {
            LogUtil.d("[Google Play] : 消耗商品失败, Pay No Init");
            return;
        }

        try {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogUtil.d("[Google Play] : 非消耗类型消耗成功 " + "billingResult:" + billingResult.toString() + ",orderId:" + orderId);
                        consumeRetryCount = 0;

                        String getUid = SpUtil.getInstance().getSpData(FlowOverseasApplication.getApp(),"login_uid","login_uid");
                        SpUtil.getInstance().saveSp(FlowOverseasApplication.getApp(),googleOrderId + "," + getUid,googleOrderId + "," + getUid,"1");

                    } else {
                        // The delayed runnable keeps the failed result for logging, and the retry
                        // reuses the same token and ids.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("[Google Play] : 非消耗类型消耗失败 , Code : " + billingResult.getResponseCode() + ",Token:" + token);
                                LogUtil.e("[Google Play] : 非消耗类型消耗失败", new Throwable("token:" + token + ",billingResult:" + billingResult.getResponseCode()));
                                consumeRetryCount++;
                                // The shared counter allows 20 retries after the first attempt.
                                // The failure that takes it to 21 resets it to 0 and stops
                                // retrying.
                                if (consumeRetryCount <= 20) {
                                    notConsume(token, orderId, googleOrderId);
                                } else {
                                    consumeRetryCount = 0;
                                }
                            }
                        }, 1000L);
                    }
                }
            };

            // 确认购买具体操作
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses by pay type: "1" consumes the token asynchronously, "2" hands it to notConsume, and
     * any other value does nothing. Consume failures retry at once, with no delay, while the
     * shared counter is at most 20.
     */
    public void consume(final String token, final String payType, final String orderId, final String googleOrderId) {

        if (!initialized) {
            LogUtil.d("[Google Play] : 消耗商品失败, Pay No Init");
            return;
        }

        if (payType.equals("1")) {//代表消耗

            try {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(final BillingResult billingResult, final String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtil.d("[Google Play] : 支付消耗成功 ");
                            consumeRetryCount = 0;
                        } else {
                            LogUtil.d("[Google Play] : 支付消耗失败 , Code : " + billingResult.getResponseCode() + ",Token:" + purchaseToken);
                            LogUtil.e("[Google Play] : 支付普通消耗失败", new Throwable("token:" + purchaseToken + ",billingResult:" + billingResult.getResponseCode()));

                            consumeRetryCount++;
                            if (consumeRetryCount <= 20) {
                                // Retries with the token Play returns in the callback, the one
                                // from the failed consume.
                                consume(purchaseToken, payType, orderId, googleOrderId);
                            }
                        }
                    }
                };

                billingClient.consumeAsync(consumeParams, listener);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.d("[Google Play] : 消耗商品失败");
                LogUtil.e("flow_consume_err", e);
            }
        } else if (payType.equals("2")) {//代表非消耗
            notConsume(token, orderId, googleOrderId);
        }

    }


    /**
     * Asks Play whether the IN_APP_ITEMS_ON_VR feature is supported. It returns true only for an
     * OK code, and false for any other code or an exception, including a client that was never
     * built.
     */
    public boolean isInAppItems() {
        try {
            // Check if this is supported on the device.
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            }
            LogUtil.d("[Google Play] : 检测当前手机是否能使用 ( 在VR上购买/ 查询应用内商品 ) : " + billingResult);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(logTag + "isInAppItems", e);
        }
        return false;
    }

    /**
     * 判断当前设备安装的Google Play是否支持订阅
     */
    public boolean isSubscriptions() {
        // Same pattern as isInAppItems, applied to the SUBSCRIPTIONS feature.
        try {
            // Check if this is supported on the device.
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            }
            LogUtil.d("[Google Play] : 检测当前手机是否能使用 : " + billingResult);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(logTag + "isSubscriptions", e);
        }
        return false;
    }

    /**
     * Queries INAPP details for productIds. For each SKU it reports the product id, the price with
     * its symbol text removed, the currency code and that symbol text. A not-initialized client, a
     * failed query or an empty result reports code 0.
     */
    public void getProductInfo(List<String> productIds, final FlowSdkCallback callback) {

        if (!initialized) {
            LogUtil.d("[Google Play] : 查询未消耗商品失败, Pay No Init");
            callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_no_init")));
            return;
        }

        try {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setType(BillingClient.SkuType.INAPP);
            params.setSkusList(productIds);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            JSONObject returnObj = new JSONObject();

                            // A non-OK code, a null list or an empty list all report code 0 with
                            // ret 0 and msg "fail".
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.size() <= 0) {
                                LogUtil.d(logTag + "queryPaymentRegion responseCode:" + billingResult.getResponseCode());
                                LogUtil.e(logTag + "querySkuDetailsAsync err", new Exception("responseCode:" + billingResult.getResponseCode()));

                                try {
                                    returnObj.put("ret", 0);
                                    returnObj.put("msg", "fail");
                                } catch (Throwable t) {

                                }
                                callback.onFinished(0, returnObj);
                            } else {

                                JSONArray jsonArray = new JSONArray();

                                try {
                                    for (int i = 0; i < skuDetailsList.size(); i++) {

                                        JSONObject object = new JSONObject();

                                        // Splits the formatted price at its first run of
                                        // non-digits. For example, "US$4.99" gives code "US$" and
                                        // price "4.99". A price text with no non-digit characters
                                        // throws, and the catch below still reports code 1 with
                                        // whatever the object holds so far.
                                        Pattern pattern = Pattern.compile("[^0-9]+");
                                        String priceText = skuDetailsList.get(i).getPrice();
                                        Matcher matcher = pattern.matcher(priceText);
                                        matcher.find();
                                        String code = matcher.group().trim();
                                        String currencyCode = skuDetailsList.get(i).getPriceCurrencyCode();
                                        // replace removes every occurrence of the symbol text, not
                                        // only the leading one.
                                        String price = priceText.replace(code, "");

                                        object.put("productId", skuDetailsList.get(i).getSku());
                                        object.put("money", price);
                                        object.put("currency", currencyCode);
                                        object.put("code", code);

                                        jsonArray.put(object);
                                    }
                                    returnObj.put("ret", 1);
                                    returnObj.put("msg", "success");
                                    returnObj.put("data", jsonArray);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                callback.onFinished(1, returnObj);
                            }
                        }
                    });
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.e(logTag + "getProductInfo err", t);
            callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_buy_fail")));
        }
    }

    /**
     * Reads APP_PARAM_1 from the channel config and expects the part before the first "^" to be
     * currency, symbol and sku, separated by commas. It queries that sku and returns the currency
     * code and price symbol Play reports. It falls back to the configured currency and symbol when
     * the query fails, and to USD and US$ when the parameter is empty or starts with "^".
     */
    @Deprecated
    public void getCurrencyCode(final FlowSdkCallback callback) {

        if (!initialized) {
            LogUtil.d("[Google Play] : 查询未消耗商品失败, Pay No Init");
            callback.onFinished(0, MyCommon.failCallback(UIManager.getText("flow_os_google_buy_fail_no_init")));
            return;
        }

        try {
            String appParam = MyCommon.getChannelXml(FlowOverseasApplication.getApp(), "APP_PARAM_1");

            int index = appParam.indexOf("^");
            ArrayList<String> list = new ArrayList<>();
            // An empty parameter, or one that starts with "^", reports the default currency
            // without querying Play.
            if (appParam.isEmpty() || index == 0) {
                JSONObject object = new JSONObject();
                if (null != callback) {
                    try {
                        object.put("ret", 1);
                        object.put("msg", "");
                        object.put("currency", "USD");
                        object.put("code", "US$");
                        callback.onFinished(1, object);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                return;
            }
            String payment = appParam.split("\\^")[0];
            if (!payment.isEmpty()) {


                // Fewer than three comma-separated fields throw. The outer catch only prints the
                // error, so the callback is not called.
                String[] datas = payment.split(",");
                final String locationCurrencyCode = datas[0];
                final String locationCode = datas[1];
                list.add(datas[2]);

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(list).setType(BillingClient.SkuType.INAPP);

                final JSONObject returnObj = new JSONObject();

                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.size() <= 0) {
                                    LogUtil.d(logTag + "queryPaymentRegion responseCode:" + billingResult.getResponseCode());
                                    if (null != callback) {
                                        try {
                                            returnObj.put("ret", 1);
                                            returnObj.put("msg", "");
                                            returnObj.put("currency", locationCurrencyCode);
                                            returnObj.put("code", locationCode);
                                            callback.onFinished(1, returnObj);
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }
                                } else {

                                    // Uses the first returned detail and takes the symbol as its
                                    // first run of non-digits, the same way getProductInfo does.
                                    Pattern pattern = Pattern.compile("[^0-9]+");
                                    String priceText = skuDetailsList.get(0).getPrice();
                                    Matcher matcher = pattern.matcher(priceText);
                                    matcher.find();
                                    String code = matcher.group().trim();
                                    String currencyCode = skuDetailsList.get(0).getPriceCurrencyCode();

                                    if (null != callback) {
                                        try {
                                            returnObj.put("ret", 1);
                                            returnObj.put("msg", "");
                                            returnObj.put("currency", currencyCode);
                                            returnObj.put("code", code);
                                            callback.onFinished(1, returnObj);
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Replaces the static callback for every later purchase result and automatic restore. buy uses
     * it without a null check, so it must be set before buy is called.
     */
    public void setPayCallback(FlowLoginCallback flowLoginCallback) {
        payCallback = flowLoginCallback;
    }

    public FlowLoginCallback getPayCallback() {
        return payCallback;
    }

}
