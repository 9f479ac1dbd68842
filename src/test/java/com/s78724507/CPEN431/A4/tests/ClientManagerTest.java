/*
 * Drives a harness ClientManager named c through FOR and FOR-TIME loops of SLEEP steps, and a
 * TestRunner through a failing step, judging each case by printed lines, elapsed time or a latch.
 */
package com.s78724507.CPEN431.A4.tests;

import com.s78724507.CPEN431.A4.Printed;
import com.s78724507.CPEN431.A4.tests.logger.Logger;
import com.s78724507.CPEN431.A4.tests.logger.LoggingLevel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Harness loop rules, seen through the lines that SLEEP logs to the console at DEBUG level.
 */
class ClientManagerTest {
    /**
     * A fresh manager per test; its name prefixes its log lines, as in "c: Sleeping for 1...".
     */
    private final ClientManager manager = new ClientManager("c");

    @BeforeAll
    static void logToConsole() {
        // DEBUG level makes the sleep lines reach the console, where Printed captures them.
        Logger.setLoggingLevel(LoggingLevel.DEBUG);
    }

    @AfterEach
    void cleanUp() {
        manager.cleanUp();
    }

    private static Map<String, Object> sleep(int ms) {
        return Map.of("SLEEP", Map.of("duration", ms));
    }

    private static long sleeps(String out) {
        // Counts exact line matches, so only this manager's 1 ms sleeps are counted.
        return out.lines().filter("c: Sleeping for 1..."::equals).count();
    }

    @Test
    void forRunsItsStepsNTimes() throws Throwable {
        assertEquals(3, sleeps(Printed.by(() -> manager.run("FOR 3", List.of(sleep(1))))));
    }

    @Test
    void forTimeStopsAfterAboutItsDuration() {
        long start = System.currentTimeMillis();
        // Steps of 50 ms repeat until 300 ms have passed; the 1000 ms bound catches a loop that
        // overruns.
        manager.run("FOR-TIME 300", List.of(sleep(50)));
        long elapsed = System.currentTimeMillis() - start;
        assertTrue(elapsed >= 300 && elapsed < 1000, elapsed + " ms");
    }

    @Test
    void unknownTaskIsSkippedAndTheNextStepRuns() throws Throwable {
        // The unknown task is logged and skipped, and the SLEEP after it in the same pass still
        // runs once.
        String out = Printed.by(() -> manager.run("FOR 1", List.of(Map.of("BOGUS", Map.of()), sleep(1))));
        assertTrue(out.contains("Unable to start task BOGUS"), out);
        assertEquals(1, sleeps(out));
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aStepThatThrowsStillEndsItsTask() {
        CountDownLatch latch = new CountDownLatch(1);
        // The duration "x" is not a number, so the step fails; run on this thread must still count
        // the latch down to zero.
        new TestRunner("t", Map.of("steps", List.of(Map.of("SLEEP", Map.of("duration", "x")))), latch).run();
        assertEquals(0, latch.getCount());
    }
}
