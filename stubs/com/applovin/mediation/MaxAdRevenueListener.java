/* Stand-in for AppLovin MAX (ad service, not served here): impression revenue callback. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
