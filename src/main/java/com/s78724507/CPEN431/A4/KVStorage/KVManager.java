/*
 * Handles one decoded request per call to run, and as a Runnable it can be handed to a thread or
 * executor. It first resends any reply that ServerManager.cache holds for the message ID.
 * Otherwise it rejects oversized keys or values, then acts on the command against a store shared
 * by all instances. Replies go out through ServerManager.send or sendErr, and every path except
 * command 0x04 sends exactly one reply.
 */
package com.s78724507.CPEN431.A4.KVStorage;

import ca.NetSysLab.ProtocolBuffers.KeyValueRequest;

import com.google.protobuf.ByteString;
import com.s78724507.CPEN431.A4.enums.Commands;
import com.s78724507.CPEN431.A4.memory.MemoryStatisticsEstimator;
import com.s78724507.CPEN431.A4.server.ServerManager;
import com.s78724507.CPEN431.A4.utils.Pair;

import java.net.DatagramPacket;
import java.net.InetAddress;

public class KVManager implements Runnable {
    /**
     * Static, so every KVManager reads and writes the same KVStorage instance.
     */
    private static final KVStorage storage = new KVStorage();

    private final ByteString msgId;
    private final KeyValueRequest.KVRequest req;
    private final InetAddress address;
    private final int port;

    public KVManager(ByteString msgId, KeyValueRequest.KVRequest req, InetAddress address, int port) {
        this.msgId = msgId;
        this.req = req;
        this.address = address;
        this.port = port;
    }

    @Override
    public void run() {
        // When the cache already holds a packet for this message ID, that packet is resent and the
        // command is not run again.
        DatagramPacket cachedReply = ServerManager.cache.get(msgId);
        if (cachedReply != null) {
            ServerManager.send(cachedReply);
            return;
        }

        ByteString value = req.getValue();
        ByteString key = req.getKey();

        // Check for size bounds
        // b. Accepts keys and values up to 32 bytes and 10^4 bytes, respectively (service must reject all other requests)
        if (key.size() > 32) {
            // Key size is checked before value size, so a request with both too large gets 0x06; a
            // 33-byte key is rejected, a 32-byte key passes.
            ServerManager.sendErr(msgId, 0x06, address, port, true);
            return;
        }

        // A value of exactly 10000 bytes is accepted and one of 10001 bytes is rejected with 0x07.
        if (value.size() > 10000) {
            ServerManager.sendErr(msgId, 0x07, address, port, true);
            return;
        }

        int code = req.getCommand();
        int ver = req.getVersion();

        switch (code) {
            case Commands.PUT -> {
                // Memory is checked before storing, so a refused PUT replies 0x02 and leaves the
                // store unchanged.
                boolean available = MemoryStatisticsEstimator.putMemoryAvailable();
                if (!available) {
                    ServerManager.sendErr(msgId, 0x02, address, port, true);
                } else {
                    storage.put(key, value, ver);
                    // A successful PUT replies with the value and version just stored.
                    ServerManager.send(msgId, 0, value, ver, address, port, true);
                }
            }

            case Commands.GET -> {
                // get returns null for an absent key, which becomes error 0x01; GET replies are
                // the only ones sent with false as the final argument.
                Pair<ByteString, Integer> val = storage.get(key);

                if (val != null) {
                    ServerManager.send(msgId, 0,val.first, val.second, address, port, false);
                } else {
                    ServerManager.sendErr(msgId, 0x01, address, port, false);
                }
            }

            case 0x03 -> {
                // Command 0x03 removes the key; sendErr with code 0 serves as the success reply,
                // and a missing key gives 0x01.
                boolean success = storage.remove(key);
                if (success) {
                    ServerManager.sendErr(msgId, 0, address, port, true);
                } else {
                    ServerManager.sendErr(msgId, 0x01, address, port, true);
                }
            }
            // Command 0x04 ends the whole process at once, and no reply is sent.
            case 0x04 -> System.exit(0);
            case 0x05 -> {
                // Command 0x05 empties the shared store, asks the JVM to collect garbage, then
                // replies with code 0.
                storage.clear();
                System.gc();
                ServerManager.sendErr(msgId, 0, address, port, true);
            }
            case 0x06 -> {
                // Command 0x06 returns the request's own value and version unchanged.
                ServerManager.send(msgId, 0, value, ver, address, port, true);
            }
            default -> {
                // Any other command gets code 0x05 and still echoes the request's value and
                // version.
                ServerManager.send(msgId, 0x05, value, ver, address, port, true);
            }

        }
    }
}
