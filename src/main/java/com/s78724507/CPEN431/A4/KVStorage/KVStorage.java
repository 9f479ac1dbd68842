/*
 * Holds key-value pairs in one static ConcurrentHashMap, each key mapping to its value and an
 * integer version. Every change updates MemoryStatisticsEstimator, counting an entry as key size
 * plus value size plus 4 bytes; put, remove and clear all use that formula.
 */
package com.s78724507.CPEN431.A4.KVStorage;

import com.google.protobuf.ByteString;
import com.s78724507.CPEN431.A4.memory.MemoryStatisticsEstimator;
import com.s78724507.CPEN431.A4.utils.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KVStorage {
    private static Map<ByteString, Pair<ByteString, Integer>> storage = new ConcurrentHashMap<>();

    public Pair<ByteString, Integer> get(ByteString key) {
        return storage.get(key);
    }

    public void put(ByteString key, ByteString value, Integer version) {
        // A new key adds the full entry size: a 10-byte key with a 100-byte value adds 114.
        // Overwriting it with a 40-byte value adds 40 - 100 = -60, because the key and the 4 bytes
        // are already counted.
        if (!storage.containsKey(key)) {
            MemoryStatisticsEstimator.addMemory(key.size() + value.size() + 4);
        } else {
            MemoryStatisticsEstimator.addMemory(value.size() - storage.get(key).first.size());
        }
        storage.put(key, new Pair<>(value, version));

    }

    public boolean remove(ByteString key) {
        Pair<ByteString, Integer> res = storage.remove(key);
        if (res != null) {
            // Only an entry that was actually removed is subtracted, using the same key + value +
            // 4 size it was counted with.
            MemoryStatisticsEstimator.removeMemory(res.first.size() + key.size() + 4);
            return true;
        } else {
            return false;
        }
    }

    public void clear() {
        // Each entry's size is subtracted as it is removed, so the estimate drops by the total of
        // all entries.
        storage.entrySet().removeIf(e -> {
            MemoryStatisticsEstimator.removeMemory(e.getValue().first.size() + e.getKey().size() + 4);
            return true;
        });
        storage = new ConcurrentHashMap<>();
    }
}
