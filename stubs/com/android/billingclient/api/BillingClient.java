/* Stand-in for Google Play Billing 3.x (billing service, not served here): a local store. Product
 * details come from a catalogue that a test or the example fills with addProduct. Nothing is paid:
 * the purchase flow reports USER_CANCELED unless a test's own call to markPaid has paid for that
 * product (once per call). Purchases stay owned until consumed. Answers arrive on the main Looper. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
    }

    // The store's side, shared by every client as the store app is: the catalogue (by sku), the
    // payments that tests have made (one entry per markPaid call) and the purchases not yet
    // consumed (by purchase token).
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<String> paid = new ArrayList<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private static final Random random = new Random();

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Puts a product in the store's catalogue, e.g. ("gold_100", SkuType.INAPP, "US$0.99", "USD"). */
    public static void addProduct(String sku, String type, String price, String priceCurrencyCode) {
        catalogue.put(sku, new SkuDetails(sku, type, price, priceCurrencyCode));
    }

    /** Pays for one purchase of the product: the next purchase flow for it ends in a purchase. */
    public static void markPaid(String sku) {
        paid.add(sku);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * This stub always reports OK and never calls onBillingServiceDisconnected, unlike Play
     * Billing, which binds to the Play Store service and can fail or lose the connection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Only SUBSCRIPTIONS counts as supported here, whatever the device; Play Billing asks the Play
     * Store on the device.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return new BillingResult(BillingResponseCode.OK);
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && details.type.equals(params.skuType)) {
                found.add(details);
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * Opens the purchase flow (the result of this call) and reports how it ended to the
     * PurchasesUpdatedListener: ITEM_ALREADY_OWNED while a purchase of the product is not
     * consumed, OK with the new purchase if a test paid for it, otherwise USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        final int responseCode;
        final List<Purchase> purchases;
        if (ownedPurchase(sku) != null) {
            responseCode = BillingResponseCode.ITEM_ALREADY_OWNED;
            purchases = null;
        } else if (paid.remove(sku)) {
            Purchase purchase = newPurchase(sku, params);
            owned.put(purchase.getPurchaseToken(), purchase);
            responseCode = BillingResponseCode.OK;
            purchases = Collections.singletonList(purchase);
        } else {
            responseCode = BillingResponseCode.USER_CANCELED;
            purchases = null;
        }
        post(() -> listener.onPurchasesUpdated(new BillingResult(responseCode), purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (catalogue.get(purchase.getSku()).type.equals(skuType)) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = owned.get(params.purchaseToken);
        final int responseCode;
        if (purchase == null) {
            responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        } else {
            try {
                JSONObject json = new JSONObject(purchase.getOriginalJson());
                json.put("acknowledged", true);
                owned.put(params.purchaseToken, new Purchase(json.toString(), purchase.getSignature()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            responseCode = BillingResponseCode.OK;
        }
        post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(responseCode)));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        final int responseCode = owned.remove(token) != null
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onConsumeResponse(new BillingResult(responseCode), token));
    }

    private static Purchase ownedPurchase(String sku) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private Purchase newPurchase(String sku, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            json.put("acknowledged", false);
            // No store key signs anything here, so the signature is empty.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // Pending purchases are accepted; this store makes none.
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike Play Billing, whose build() throws when no listener was set or
         * enablePendingPurchases was not called, this stub builds without checks.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
