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
    private final g latencyTracker;
    private final m sdk;
    private final long adCreatedAtMillis;
    private final c.a eventBuilder;

    private long renderedAtMillis;
    private long displayedAtMillis;
    private long keptValue;

    private final Object lock = new Object();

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

        this.sdk = sdk;

        latencyTracker = sdk.S();
        eventBuilder = sdk.aa().a(ad); // Ad level properties are added once here, so individual tracking calls need not add them.

        // Track ad source
        eventBuilder.a(b.a, ad.getSource().ordinal()).a();

        // Creation time anchors the age-at-display latency; a value of zero or less disables that
        // measurement in a().
        adCreatedAtMillis = ad.getCreatedAtMillis();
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
     * Reports time since display; does nothing until a() has recorded displayedAtMillis, so
     * calling it before display posts no event.
     */
    private void a(b event) {
        synchronized (lock) {
            if (displayedAtMillis <= 0) return;

            long elapsedMillis = System.currentTimeMillis() - displayedAtMillis;
            eventBuilder.a(event, elapsedMillis).a();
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
     * Marks the ad as displayed; displayedAtMillis set here is the baseline for the b() rendering
     * latency and for every event posted via a(b).
     */
    public void a() {
        // Get latency events
        final long loadEventLatency = latencyTracker.a(f.b);
        final long renderEventLatency = latencyTracker.a(f.d);

        // These values are only staged on the builder; they are posted together by the final
        // eventBuilder.a() call.
        eventBuilder.a(b.j, loadEventLatency)
                .a(b.i, renderEventLatency);

        synchronized (lock) {
            if (adCreatedAtMillis > 0) {
                displayedAtMillis = System.currentTimeMillis();
                // Example: display at 10,500 ms with sdk.N() at 10,000 ms gives 500.
                long sinceSdkStartMillis = displayedAtMillis - sdk.N();

                long adAgeMillis = displayedAtMillis - adCreatedAtMillis;
                long hlsCapability = h.a(sdk.K()) ? 1L : 0L;

                final Activity parentActivity = sdk.ad().a();
                long multiWindowMode = 0; // assume single window mode
                // The platform version check runs first so isInMultiWindowMode is only reached
                // where g.f() allows it.
                if (com.applovin.impl.sdk.utils.g.f() && parentActivity != null && parentActivity.isInMultiWindowMode()) {
                    multiWindowMode = 1;
                }

                eventBuilder.a(b.h, sinceSdkStartMillis)
                        .a(b.g, adAgeMillis)
                        .a(b.p, hlsCapability)
                        .a(b.x, multiWindowMode);
            }
        }

        // Post the collected events
        eventBuilder.a();
    }

    public void a(long ms) {
        eventBuilder.a(b.r, ms).a();
    }

    /**
     * Records first render only once; later calls leave renderedAtMillis and post nothing.
     */
    public void b() {
        synchronized (lock) {
            if (renderedAtMillis < 1) {
                renderedAtMillis = System.currentTimeMillis();

                // Only when the start time has been recorded
                if (displayedAtMillis > 0) {
                    // Example: display at 1,000 ms and render at 1,250 ms reports 250.
                    long renderingLatency = renderedAtMillis - displayedAtMillis;

                    eventBuilder.a(b.m, renderingLatency).a();
                }
            }
        }
    }

    public void b(long ms) {
        eventBuilder.a(b.q, ms).a();
    }

    public void c() {
        a(b.k);
    }

    public void c(long ms) {
        eventBuilder.a(b.s, ms).a();
    }

    public void d() {
        a(b.n);
    }

    /**
     * Only the first value of 1 or more is kept and posted; a zero or negative value posts but
     * allows a later overwrite.
     */
    public void d(long value) {
        synchronized (lock) {
            if (keptValue < 1) {
                keptValue = value;

                eventBuilder.a(b.t, value).a();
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
        eventBuilder.a(b.y).a();
    }
}
