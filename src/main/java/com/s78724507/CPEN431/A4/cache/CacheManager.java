/*
 * Caches reply packets by message ID in a Guava LoadingCache keyed by CacheEntry. It holds at most
 * 100 entries and drops each one 5 seconds after its last read or write. Because CacheEntry
 * equality uses only the header, get can look up with a header-only key. put stores through the
 * loader, which returns the packet carried inside the key.
 */
package com.s78724507.CPEN431.A4.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.protobuf.ByteString;

import java.net.DatagramPacket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class CacheManager {
    private final LoadingCache<CacheEntry, DatagramPacket> cache = CacheBuilder
            .newBuilder()
            .expireAfterAccess(5, TimeUnit.SECONDS)
            .maximumSize(100)
            .build(new CacheLoader<>() {
                @Override
                public DatagramPacket load(CacheEntry cacheEntry) {
                    return cacheEntry.pkt;
                }
            });

    public DatagramPacket get(ByteString id) throws ExecutionException {
        // A lookup key carries no packet, so a miss makes the loader fail and yields null
        try {
            return cache.get(new CacheEntry(id));
        } catch (Exception e) {
            return null;
        }

    }

    public void put(ByteString id, DatagramPacket pkt) {
        // refresh runs the loader on this entry, and load returns its packet, so that packet
        // becomes the cached value for the ID and replaces any earlier one.
        cache.refresh(new CacheEntry(id, pkt));
    }

    public void clear() {
        // Removes every entry at once, whatever its age.
        cache.invalidateAll();
    }
}
