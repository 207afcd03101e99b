/* Stand-in for Google Play Billing 3.x (billing service, not served here): the answer to
 * BillingClient.acknowledgePurchase. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
