/* Stand-in for Google Play Billing 3.x (billing service, not served here): how a purchase flow
 * ended; the list is null when no purchase was made. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
