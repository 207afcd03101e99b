/* Stand-in for Google Play Billing 3.x (billing service, not served here): the answer to a product
 * details query. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
