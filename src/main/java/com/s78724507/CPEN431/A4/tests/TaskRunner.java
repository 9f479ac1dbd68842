/*
 * Runs one client's pass through a task's steps on its own thread. It creates a ClientManager and
 * gives each single-key step to its run method in order. It always calls cleanUp to free the port
 * and the client, and then counts down the latch it shares with its TestRunner, even if a step
 * throws.
 */
package com.s78724507.CPEN431.A4.tests;

import com.s78724507.CPEN431.A4.tests.logger.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TaskRunner implements Runnable {
    private List<Object> steps;
    private CountDownLatch latch;
    private String id;
    public TaskRunner(String id, List<Object> steps, CountDownLatch latch) {
        this.id = id;
        this.steps = steps;
        this.latch = latch;
    }

    @Override
    public void run() {
        Logger.consolelog(id, "Running...");
        try {
            this.processSteps();
        } finally {
            // Counted down even when a step throws; the waiting TestRunner depends on this
            // countdown.
            this.latch.countDown();
        }
    }

    private void processSteps() {
        // Each runner gets its own manager, so entries and packets are never shared between
        // clients.
        ClientManager runner = new ClientManager(id);
        try {
            for (Object step : this.steps) {
                Map<String, Object> m_step = (Map<String, Object>) step;
                assert m_step.size() == 1;
                for (Map.Entry<String, Object> e : m_step.entrySet()) {
                    runner.run(e.getKey(), e.getValue());
                }
            }
        } finally {
            runner.cleanUp();
        }
    }

}
