/*
 * Puts one entry into each static statistics map and checks that printStats prints counts as "key:
 * count" lines and pairs as "key: {first, second}" lines. The maps are static, so these entries
 * remain for the rest of the JVM run.
 */
package com.s78724507.CPEN431.A4.statistics;

import com.s78724507.CPEN431.A4.Printed;
import com.s78724507.CPEN431.A4.utils.Pair;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class StatisticsTest {
    @Test
    void printStatsPrintsEachCountAndPair() throws Throwable {
        Statistics.requestCount.put(1, 5);
        Statistics.cacheHitRates.put(2, new Pair<>(3, 4));
        String out = Printed.by(Statistics::printStats);
        assertTrue(out.contains("\n1: 5\n"), out);
        assertTrue(out.contains("\n2: {3, 4}\n"), out);
    }
}
