/*
 * Stores reply packets by message ID, each with the time it was put, in one static Apache Commons
 * LRUMap of at most 100 entries shared by all instances. get returns a packet only while its age
 * is within timeout milliseconds. Older entries stay in the map until they are evicted,
 * overwritten or cleared, and each method is synchronized on the instance.
 */
package com.s78724507.CPEN431.A4.cache;

import com.google.protobuf.ByteString;
import com.s78724507.CPEN431.A4.utils.Pair;

import java.net.DatagramPacket;

import org.apache.commons.collections4.map.LRUMap;

public class MapCacheManager {
    /**
     * Created with maximum size 100 and initial size 10; when the map is full, putting a new key
     * evicts the least recently used entry.
     */
    public static LRUMap<ByteString, Pair<DatagramPacket, Long>> cache = new LRUMap<>(100, 10);
    private final int capacity;
    private final int timeout;

    public MapCacheManager(int capacity, int timeout) {
        this.capacity = capacity;
        this.timeout = timeout;
    }

    public synchronized DatagramPacket get(ByteString id) {
        Pair<DatagramPacket, Long> res = cache.get(id);
        long now = System.currentTimeMillis();

        // The age check is inclusive: with timeout 5000 and a packet stored at time t, get returns
        // it at t + 5000 and null at t + 5001.
        return res != null && (now - res.second) <= timeout ? res.first : null;
    }

    public synchronized void put(ByteString id, DatagramPacket pkt) {
        // Putting an existing ID again replaces its packet and restarts its age.
        cache.put(id, new Pair<>(pkt, System.currentTimeMillis()));
    }

    public synchronized void clear() {
        cache.entrySet().removeIf(e -> true);
        cache = new LRUMap<>(100, 10);
    }
}
