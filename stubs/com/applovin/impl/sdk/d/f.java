/* Stand-in for AppLovin's internal latency event keys (ad service, not served here), the ones
 * com/applovin/impl/sdk/d/d.java reads: b is the ad load, d the ad render. */
package com.applovin.impl.sdk.d;

public class f {
    public static final f b = new f("b");
    public static final f d = new f("d");

    private final String key;

    private f(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
