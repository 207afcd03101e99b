/* Stand-in for AppLovin's internal ad base type (ad service, not served here), with what the file
 * com/applovin/impl/sdk/d/d.java uses: how long the fetch took and how big the
 * response was. */
package com.applovin.impl.sdk;

public class AppLovinAdBase {
    private final long fetchLatencyMillis;
    private final long fetchResponseSize;

    public AppLovinAdBase(long fetchLatencyMillis, long fetchResponseSize) {
        this.fetchLatencyMillis = fetchLatencyMillis;
        this.fetchResponseSize = fetchResponseSize;
    }

    public long getFetchLatencyMillis() {
        return fetchLatencyMillis;
    }

    public long getFetchResponseSize() {
        return fetchResponseSize;
    }
}
