/*
 * Runs one named task from a test file by starting clients TaskRunner threads, one if no value is
 * given, all running the same steps list and named id-0, id-1 and so on. It waits for all of them
 * on its own latch before counting down the file-level latch held by TestManager.
 */
package com.s78724507.CPEN431.A4.tests;

import com.s78724507.CPEN431.A4.tests.logger.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TestRunner implements Runnable {
    private static final int DEFAULT_CLIENTS = 1;
    private CountDownLatch latch;
    private int clients;
    private List<Object> steps;
    private String id;

    public TestRunner(String id, Map<String, Object> task, final CountDownLatch latch) {
        Logger.consolelog(id, task.toString());
        this.latch = latch;
        this.id = id;
        if (task.containsKey("clients")) {
            this.clients = (int) task.get("clients");
        } else {
            this.clients = DEFAULT_CLIENTS;
        }
        this.steps = (List<Object>) task.get("steps");
    }

    @Override
    public void run() {
        Logger.consolelog(id, "-- Starting task " + this.id + " --");
        // A clients value of 0 gives a latch already at zero, so await returns at once without
        // running any steps.
        CountDownLatch taskLatch = new CountDownLatch(this.clients);
        for (int i = 0; i < this.clients; i++) {
            Thread thread = new Thread(new TaskRunner(this.id + "-" + i, this.steps, taskLatch));
            thread.start();
        }

        try {
            taskLatch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        this.latch.countDown();
    }
}
