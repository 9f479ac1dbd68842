package com.s78724507.CPEN431.A4.memory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks heap use against a fixed 64,000,000-byte budget.
 */
public class MemoryStatistics {
    private static AtomicInteger turnCounter = new AtomicInteger(0);
    private static final int TOTAL_MEMORY = 64_000_000;

    public static boolean safeMemoryAvailable() {
        return true;
    }

    // Check if memory is available, but only every 5th time its called (to not impact performance)
    public static boolean putMemoryAvailable() {
        int turn = turnCounter.incrementAndGet();
        if (turn%5 == 0) {
            // Example: 63,000,000 bytes used leaves 1,000,000, under the 2,000,000 margin, so
            // false.
            long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            long totalFreeMemory = TOTAL_MEMORY - usedMemory;
            return totalFreeMemory > 2_000_000;
        }

        return true;
    }
}
