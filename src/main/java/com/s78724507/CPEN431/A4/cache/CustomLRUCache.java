/*
 * Keeps at most cacheSize values in an access-ordered LinkedHashMap and evicts the least recently
 * used entry on overflow. A value counts as expired once expiryTime milliseconds have passed since
 * it was stored. Expiry is checked only on reads, so an expired item stays in the map until it is
 * evicted or replaced.
 */
package com.s78724507.CPEN431.A4.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomLRUCache<K, V> {
    private final int cacheSize;
    private final long expiryTime;
    private final Map<K, CacheItem<V>> cacheMap;

    public CustomLRUCache(int cacheSize, long expiryTime) {
        this.cacheSize = cacheSize;
        this.expiryTime = expiryTime;
        // With access order set to true, each get moves its key to the newest end: with cacheSize
        // 2, putting A and B, reading A, then putting C evicts B.
        this.cacheMap = new LinkedHashMap<>(cacheSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, CacheItem<V>> eldest) {
                return size() > cacheSize;
            }
        };
    }

    public void put(K key, V value) {
        // Putting an existing key replaces its item, which resets its creation time.
        cacheMap.put(key, new CacheItem<>(value));
    }

    public V get(K key) {
        CacheItem<V> item = cacheMap.get(key);
        // An expired entry returns null just like a missing one, but it is not removed here.
        if (item == null || item.isExpired()) {
            return null;
        }
        return item.getValue();
    }

    private void removeExpiredItems() {
        long currentTime = System.currentTimeMillis();
        for (K key : cacheMap.keySet()) {
            CacheItem<V> item = cacheMap.get(key);
            if (item.isExpired(currentTime)) {
                cacheMap.remove(key);
            }
        }
    }

    private class CacheItem<V> {
        private final V value;
        private final long createdTime;

        public CacheItem(V value) {
            this.value = value;
            createdTime = System.currentTimeMillis();
        }

        public V getValue() {
            return value;
        }

        public boolean isExpired() {
            return isExpired(System.currentTimeMillis());
        }

        public boolean isExpired(long currentTime) {
            // Age is measured from creation, not from last access; with expiryTime 5000, an item
            // stored at time t counts as expired from t + 5000 on.
            return currentTime - createdTime >= expiryTime;
        }
    }
}
