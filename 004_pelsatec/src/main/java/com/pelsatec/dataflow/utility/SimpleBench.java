/*
 * Sums wall-clock milliseconds per label in one process-wide concurrent map. measure records a
 * start time, and the returned Scope adds the elapsed time when it is closed, which suits
 * try-with-resources. Totals only grow, since no reset exists.
 */
package com.pelsatec.dataflow.utility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

public class SimpleBench {

    private static final ConcurrentHashMap<String, LongAdder> ACCUMULATORS = new ConcurrentHashMap<>();

    /**
     * Redeclaring close without a throws clause lets try-with-resources use a Scope without
     * catching Exception.
     */
    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }

    public static Scope measure(String name) {
        long start = System.currentTimeMillis();
        // Each close adds the elapsed time again, so closing one Scope twice counts it twice.
        // Scopes sharing a name add into the same total.
        return () ->
                ACCUMULATORS.computeIfAbsent(name, k -> new LongAdder()).add(System.currentTimeMillis() - start);
    }

    /**
     * Returns the live shared map, not a snapshot.
     */
    public static Map<String, LongAdder> get() {
        return ACCUMULATORS;
    }

    public static String print() {
        StringBuilder sb = new StringBuilder();
        // accumulated values are already in milliseconds
        ACCUMULATORS.forEach((k, v) -> sb.append(String.format("%s: %.2f ms%n", k, (double) v.sum())));
        return sb.toString();
    }
}
