/* Stand-in for AppLovin MAX (ad service, not served here): a loaded ad. The stand-in's ads are
 * local house ads of the "AppLovin" network: the network placement is the ad unit id and they
 * pay nothing (revenue 0, exact). */
package com.applovin.mediation;

public class MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;
    private final String placement;
    private final String creativeId;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(MaxAdFormat format, String adUnitId, String placement, String creativeId, long latencyMillis) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.creativeId = creativeId;
        this.waterfall = new MaxAdWaterfallInfo(this, latencyMillis);
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return 0;
    }

    public String getRevenuePrecision() {
        return "exact";
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    @Override
    public String toString() {
        return "MaxAd{format=" + format + ", adUnitId=" + adUnitId + ", networkName=" + getNetworkName()
                + ", placement=" + placement + ", creativeId=" + creativeId + "}";
    }
}
