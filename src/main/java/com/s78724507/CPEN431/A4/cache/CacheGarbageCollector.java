/*
 * Thread that keeps a timeout value; its run body is empty, so a started thread ends immediately.
 */
package com.s78724507.CPEN431.A4.cache;

public class CacheGarbageCollector extends Thread {
    private final int timeout;

    public CacheGarbageCollector(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void run() {

    }
}
