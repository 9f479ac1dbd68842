/*
 * Stores values in a ConcurrentHashMap and removes each one a fixed number of milliseconds after
 * it was put. Each put schedules its own removal task on a single daemon thread. Reads are plain
 * map lookups, so a value stays visible until its task runs. A size cap drops the most recently
 * put key when the map already holds more than 32 entries. Defaults are 1000 ms expiry, capacity
 * 16 and load factor 0.75.
 */
package com.s78724507.CPEN431.A4.cache;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExpirationCache<K, V> {
    private static final float LOAD_FACTOR = 0.75F;
    private static final int DEFAULT_CAPACITY = 16;

    private static final int DEFAULT_MAX_SIZE = 32;

    private final ConcurrentHashMap<K, V> cache;
    private final ScheduledExecutorService executor;
    private final int expiration;

    /**
     * Key of the latest put; this is the key dropped when the size cap is reached.
     */
    private K mru;

    class ExpirationTask implements Runnable {

        private final K k;
        private final V v;

        public ExpirationTask(K k, V v) {
            this.k = k;
            this.v = v;
        }

        @Override
        public void run() {
            // The two-argument remove deletes only if the key still maps to an equal value, so an
            // older task leaves alone a newer value put under the same key.
            cache.remove(k, v);
        }
    }

    public ExpirationCache() {
        this(1000);
    }

    public ExpirationCache(int expiration) {
        this(expiration, DEFAULT_CAPACITY);
    }

    public ExpirationCache(int expiration, int initialCapacity) {
        this(expiration, initialCapacity, LOAD_FACTOR);
    }

    public ExpirationCache(int expiration, int initialCapacity, float loadFactor) {
        // A daemon thread does not keep the JVM alive, so pending expiry tasks never hold up
        // shutdown.
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setDaemon(true).build());
        this.cache = new ConcurrentHashMap<K, V>(initialCapacity, loadFactor);
        this.expiration = expiration;

    }

    /**
     * Add @v with key @k into the cache.
     */
    public void put(K k, V v) {
        // With 33 or more entries, the key of the previous put is removed before the new one is
        // added.
        if (cache.size() > DEFAULT_MAX_SIZE) {
            cache.remove(mru);
        }
        // The task fires expiration milliseconds after this call, not after the map insert that
        // follows.
        executor.schedule(new ExpirationTask(k, v), expiration, TimeUnit.MILLISECONDS);
        cache.put(k, v);
        mru = k;
    }

    /**
     * Get the value stored with key @k, given it's stored within cache
     */
    public V get(K k) {
        return cache.get(k);
    }

    public void clear() {
        // Scheduled expiry tasks stay queued and later find their entries already gone.
        cache.clear();
    }
}
