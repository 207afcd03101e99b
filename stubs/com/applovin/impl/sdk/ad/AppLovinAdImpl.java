/* Stand-in for AppLovin's internal ad type (ad service, not served here), with what the file
 * com/applovin/impl/sdk/d/d.java uses: where the ad came from and when it was made. */
package com.applovin.impl.sdk.ad;

import com.applovin.impl.sdk.AppLovinAdBase;

public class AppLovinAdImpl extends AppLovinAdBase {
    private final Source source;
    private final long createdAtMillis;

    /** Where an ad came from. */
    public enum Source {
        UNKNOWN, FETCHED
    }

    public AppLovinAdImpl(Source source, long createdAtMillis, long fetchLatencyMillis, long fetchResponseSize) {
        super(fetchLatencyMillis, fetchResponseSize);
        this.source = source;
        this.createdAtMillis = createdAtMillis;
    }

    public Source getSource() {
        return source;
    }

    public long getCreatedAtMillis() {
        return createdAtMillis;
    }
}
