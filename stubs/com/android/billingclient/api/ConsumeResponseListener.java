/* Stand-in for Google Play Billing 3.x (billing service, not served here): the answer to
 * BillingClient.consumeAsync. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
