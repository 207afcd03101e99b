/* Stand-in for Firebase Performance Monitoring (not served here): a named trace that counts its
 * metrics and writes them and its duration to the log. */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {

    private static final String TAG = "FirebasePerformance";

    private final String name;
    private final Map<String, Long> metrics = new LinkedHashMap<>();
    private long startTime;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        // Only logged in this stub; a real trace uploads to Performance Monitoring.
        Log.i(TAG, "trace " + name + " " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Long value = metrics.get(metricName);
        metrics.put(metricName, (value == null ? 0 : value) + incrementBy);
        Log.i(TAG, "trace " + name + " " + metricName + "=" + metrics.get(metricName));
    }
}
