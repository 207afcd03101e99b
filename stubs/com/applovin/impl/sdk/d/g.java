/* Stand-in for AppLovin's internal latency tracker (ad service, not served here), with what
 * com/applovin/impl/sdk/d/d.java uses. */
package com.applovin.impl.sdk.d;

public class g {

    /** The latency last measured for the event; this stand-in measures none, so 0. */
    public long a(f event) {
        return 0;
    }
}
