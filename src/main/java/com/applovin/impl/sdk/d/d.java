package com.applovin.impl.sdk.d;

import android.app.Activity;

import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.impl.sdk.ad.AppLovinAdImpl;
import com.applovin.impl.sdk.m;
import com.applovin.impl.sdk.utils.h;

/**
 * This class helps track stats for an individual ad and posts events when appropriate.
 */
public class d {
    private final g b_3;
    private final m a;
    private final long e;
    private final c.a c;

    private long g_3;
    private long f_3;
    private long h_2;

    private final Object d = new Object();

    /**
     * Both arguments are required; a null ad or sdk fails fast with IllegalArgumentException.
     */
    public d(final AppLovinAdImpl ad, final m sdk) {
        if (ad == null) {
            throw new IllegalArgumentException("No ad specified");
        }

        if (sdk == null) {
            throw new IllegalArgumentException("No sdk specified");
        }

        this.a = sdk;

        b_3 = sdk.S();
        c = sdk.aa().a(ad); // Ad level properties are added once here, so individual tracking calls need not add them.

        // Track ad source
        c.a(b.a, ad.getSource().ordinal()).a();

        // Creation time anchors the age-at-display latency; a value of zero or less disables that
        // measurement in a().
        e = ad.getCreatedAtMillis();
    }

    /**
     * Static helpers silently ignore a null ad or sdk instead of throwing, so callers need no
     * guards.
     */
    public static void a(long value, AppLovinAdBase ad, m sdk) {
        if (ad == null) return;
        if (sdk == null) return;

        c.a eventBuilder = sdk.aa().a(ad);

        eventBuilder.a(b.b, value).a();
    }

    public static void a(AppLovinAdBase ad, m sdk) {
        if (ad == null) return;
        if (sdk == null) return;

        c.a eventBuilder = sdk.aa().a(ad);

        eventBuilder.a(b.c, ad.getFetchLatencyMillis()).a(b.d, ad.getFetchResponseSize()).a();
    }

    /**
     * Reports time since display; does nothing until a() has recorded f_3, so calling it before
     * display posts no event.
     */
    private void a(b event) {
        synchronized (d) {
            if (f_3 <= 0) return;

            long elapsedMillis = System.currentTimeMillis() - f_3;
            c.a(event, elapsedMillis).a();
        }
    }

    /**
     * The boolean result.b() is encoded as 1 or 0 because the builder takes long values.
     */
    public static void a(e result, AppLovinAdBase ad, m sdk) {
        if (ad == null) return;
        if (sdk == null) return;
        if (result == null) return;

        c.a eventBuilder = sdk.aa().a(ad);

        eventBuilder.a(b.e, result.c())
                .a(b.f, result.d())
                .a(b.u, result.g())
                .a(b.v, result.h())
                .a(b.w, result.b() ? 1L : 0L)
                .a();
    }

    /**
     * Marks the ad as displayed; f_3 set here is the baseline for the b() rendering latency and
     * for every event posted via a(b).
     */
    public void a() {
        // Get latency events
        final long loadEventLatency = b_3.a(f.b);
        final long renderEventLatency = b_3.a(f.d);

        // These values are only staged on the builder; they are posted together by the final c.a()
        // call.
        c.a(b.j, loadEventLatency)
                .a(b.i, renderEventLatency);

        synchronized (d) {
            if (e > 0) {
                f_3 = System.currentTimeMillis();
                // Example: display at 10,500 ms with a.N() at 10,000 ms gives 500.
                long xEventLatency = f_3 - a.N();

                long aEventLatency = f_3 - e;
                long hlsCapability = h.a(a.K()) ? 1L : 0L;

                final Activity parentActivity = a.ad().a();
                long multiWindowMode = 0; // assume single window mode
                // The platform version check runs first so isInMultiWindowMode is only reached
                // where g.f() allows it.
                if (com.applovin.impl.sdk.utils.g.f() && parentActivity != null && parentActivity.isInMultiWindowMode()) {
                    multiWindowMode = 1;
                }

                c.a(b.h, xEventLatency)
                        .a(b.g, aEventLatency)
                        .a(b.p, hlsCapability)
                        .a(b.x, multiWindowMode);
            }
        }

        // Post the collected events
        c.a();
    }

    public void a(long ms) {
        c.a(b.r, ms).a();
    }

    /**
     * Records first render only once; later calls leave g_3 and post nothing.
     */
    public void b() {
        synchronized (d) {
            if (g_3 < 1) {
                g_3 = System.currentTimeMillis();

                // Only when the start time has been recorded
                if (f_3 > 0) {
                    // Example: display at 1,000 ms and render at 1,250 ms reports 250.
                    long renderingLatency = g_3 - f_3;

                    c.a(b.m, renderingLatency).a();
                }
            }
        }
    }

    public void b(long ms) {
        c.a(b.q, ms).a();
    }

    public void c() {
        a(b.k);
    }

    public void c(long ms) {
        c.a(b.s, ms).a();
    }

    public void d() {
        a(b.n);
    }

    /**
     * Only the first value of 1 or more is kept and posted; a zero or negative value posts but
     * allows a later overwrite.
     */
    public void d(long value) {
        synchronized (d) {
            if (h_2 < 1) {
                h_2 = value;

                c.a(b.t, value).a();
            }
        }
    }

    public void e() {
        a(b.o);
    }

    public void f() {
        a(b.l);
    }

    public void g() {
        c.a(b.y).a();
    }
}
