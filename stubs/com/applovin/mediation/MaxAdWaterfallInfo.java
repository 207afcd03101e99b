/* Stand-in for AppLovin MAX (ad service, not served here): how a load went. The stand-in's
 * waterfall asks one network, so it lists one response when an ad loaded and none otherwise. */
package com.applovin.mediation;

import java.util.Collections;
import java.util.List;

public class MaxAdWaterfallInfo {
    private final MaxAd loadedAd;
    private final long latencyMillis;

    public MaxAdWaterfallInfo(MaxAd loadedAd, long latencyMillis) {
        this.loadedAd = loadedAd;
        this.latencyMillis = latencyMillis;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    /**
     * In AppLovin MAX this list holds MaxNetworkResponseInfo objects, not strings.
     */
    public List<String> getNetworkResponses() {
        if (loadedAd == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(loadedAd.getNetworkName() + ": loaded " + loadedAd.getCreativeId());
    }

    public MaxAd getLoadedAd() {
        return loadedAd;
    }

    @Override
    public String toString() {
        return "MaxAdWaterfallInfo{latencyMillis=" + latencyMillis + ", loadedAd=" + loadedAd
                + ", networkResponses=" + getNetworkResponses() + "}";
    }
}
