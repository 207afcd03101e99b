/* Stand-in for Google Play Billing 3.x (billing service, not served here): a product of the
 * catalogue that BillingClient.addProduct fills. */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    final String type;
    private final String price;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String type, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
