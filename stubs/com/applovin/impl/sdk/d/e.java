/* Stand-in for AppLovin's internal ad result stats (ad service, not served here), with what
 * com/applovin/impl/sdk/d/d.java reads from it. */
package com.applovin.impl.sdk.d;

public class e {
    private final long c;
    private final long d;
    private final long g;
    private final long h;
    private final boolean b;

    public e(long c, long d, long g, long h, boolean b) {
        this.c = c;
        this.d = d;
        this.g = g;
        this.h = h;
        this.b = b;
    }

    public long c() {
        return c;
    }

    public long d() {
        return d;
    }

    public long g() {
        return g;
    }

    public long h() {
        return h;
    }

    public boolean b() {
        return b;
    }
}
