/* Stand-in for Google Play Billing 3.x (billing service, not served here): the answer to
 * BillingClient.startConnection. */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
