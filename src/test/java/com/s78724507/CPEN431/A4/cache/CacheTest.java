/*
 * Exercises the four cache classes with small, fixed lifetimes, using real sleeps to get past each
 * expiry. Every key stores the same packet and hits are checked with assertSame, so a hit must
 * return the stored object itself.
 */
package com.s78724507.CPEN431.A4.cache;

import com.google.protobuf.ByteString;

import java.net.DatagramPacket;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class CacheTest {
    private static final ByteString ID = ByteString.copyFromUtf8("id");
    private static final ByteString OTHER = ByteString.copyFromUtf8("other");
    private final DatagramPacket pkt = new DatagramPacket(new byte[1], 1);

    @Test
    void expirationCacheDropsAValueOnceItExpires() throws Exception {
        // Lifetime of 100 ms; after a 300 ms sleep the entry is gone.
        ExpirationCache<ByteString, DatagramPacket> cache = new ExpirationCache<>(100);
        cache.put(ID, pkt);
        assertSame(pkt, cache.get(ID));
        Thread.sleep(300);
        assertNull(cache.get(ID));
    }

    @Test
    void cacheManagerFindsAPacketByItsId() throws Exception {
        CacheManager cache = new CacheManager();
        cache.put(ID, pkt);
        assertSame(pkt, cache.get(ID));
        assertNull(cache.get(OTHER));
    }

    @Test
    void mapCacheManagerForgetsAPacketAfterASecond() throws Exception {
        // The 1100 ms sleep below passes the 1000 ms lifetime the test name refers to.
        MapCacheManager cache = new MapCacheManager(100, 1000);
        cache.put(ID, pkt);
        assertSame(pkt, cache.get(ID));
        assertNull(cache.get(OTHER));
        Thread.sleep(1100);
        assertNull(cache.get(ID));
    }

    @Test
    void customLRUCacheDropsItsEldestAndExpiredEntries() throws Exception {
        // With room for two, the third put evicts ID, the oldest entry, while OTHER survives until
        // its 200 ms lifetime has passed.
        CustomLRUCache<ByteString, DatagramPacket> cache = new CustomLRUCache<>(2, 200);
        cache.put(ID, pkt);
        cache.put(OTHER, pkt);
        cache.put(ByteString.copyFromUtf8("third"), pkt);
        assertNull(cache.get(ID));
        assertSame(pkt, cache.get(OTHER));
        Thread.sleep(300);
        assertNull(cache.get(OTHER));
    }
}
