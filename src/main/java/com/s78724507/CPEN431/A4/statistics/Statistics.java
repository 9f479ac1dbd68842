/*
 * Keeps process-wide counters in two public static concurrent maps and prints them to standard
 * output. printStats writes each requestCount entry as "key: value" and each cacheHitRates entry
 * as "key: {first, second}". Because the maps are ConcurrentHashMap, they can be printed while
 * other threads are still updating them.
 */
package com.s78724507.CPEN431.A4.statistics;

import com.s78724507.CPEN431.A4.utils.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Statistics {
    /**
     * A compile-time constant that is fixed to false here.
     */
    public final static boolean COMPUTE_STATISTICS = false;
    public static final Map<Integer, Integer> requestCount = new ConcurrentHashMap<>();
    public static final Map<Integer, Pair<Integer, Integer>> cacheHitRates = new ConcurrentHashMap<>();

    public static void printStats() {
        System.out.println("Printing request statistics: ");
        for (Map.Entry<Integer, Integer> e: requestCount.entrySet()) {
            System.out.println(e.getKey() + ": " + e.getValue());
        }
        System.out.println();

        System.out.println("Printing cache hit rates: ");
        for (Map.Entry<Integer, Pair<Integer, Integer>> e: cacheHitRates.entrySet()) {
            System.out.println(e.getKey() + ": {" + e.getValue().first + ", " + e.getValue().second + "}");
        }
        System.out.println();
    }
}
