package com.s78724507.CPEN431.A4.memory;

/**
 * Per-object size estimates; both availability checks delegate to MemoryStatistics.
 */
public class MemoryStatisticsEstimator {

    // This is an estimation of the amount of memory that certain java objects take
    public static final int INETADDRESS_SIZE = 70;
    public static final int PACKET_OVERHEAD_SIZE = 87;

    private static double estimationFactor = 1.3;

    private static final int limit = 64_000_000;

    public static void addMemory(int used) {
    }

    public static void removeMemory(int removed) {
    }

    public static boolean safeMemoryAvailable() {
        return MemoryStatistics.safeMemoryAvailable();
    }

    public static boolean putMemoryAvailable() {
        return MemoryStatistics.putMemoryAvailable();
    }
}
