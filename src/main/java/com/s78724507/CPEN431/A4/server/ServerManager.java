package com.s78724507.CPEN431.A4.server;

import ca.NetSysLab.ProtocolBuffers.KeyValueRequest;
import ca.NetSysLab.ProtocolBuffers.Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.s78724507.CPEN431.A4.cache.ExpirationCache;
import com.s78724507.CPEN431.A4.client.A4Client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives requests on one static socket at port 4435 and passes each parsed, checksum-valid one
 * to handleRequest.
 */
public abstract class ServerManager extends Thread implements Server {
    private static final Serializer serializer = new Serializer();
    public static ExpirationCache<ByteString, DatagramPacket> cache;
    /**
     * Reused for every receive; buf is static, so all instances share one receive buffer.
     */
    private final DatagramPacket packet = new DatagramPacket(buf, buf.length);
    private static final DatagramSocket socket;

    static {
        try {
            // If port 4435 is taken, class initialization fails with this exception.
            // Binds every interface unless the system property kv.address names one.
            String host = System.getProperty("kv.address");
            socket = new DatagramSocket(4435, host == null ? null : InetAddress.getByName(host));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static final byte[] buf = new byte[16400];

    protected static final ExecutorService pool = Executors.newFixedThreadPool(4);

    abstract void handleRequest(ByteString msgId, KeyValueRequest.KVRequest req, InetAddress address, int port);

    ServerManager() {
        // The cache is static, so each new instance replaces the one all instances share.
        cache = new ExpirationCache<ByteString, DatagramPacket>(1000);
    }

    /*
     * ========== Socket Interface functions
     */
    private static void send(ByteString id, byte[] data, InetAddress address, int port, boolean cache_it) {
        DatagramPacket pkt = new DatagramPacket(data, data.length, address, port);
        // Cached before sending, keyed by message ID, so the reply is kept even if the send fails.
        if (cache_it) cache.put(id, pkt);
        try {
            socket.send(pkt);
        } catch (IOException e) {
            // The reply is lost like a dropped datagram; the shared socket stays open for the
            // client's resend and for every other client.
        }
    }

    public static void send(DatagramPacket pkt) {
        try {
            socket.send(pkt);
        } catch (IOException e) {
            // Lost like a dropped datagram; the shared socket stays open.
        }
    }

    public static void send(ByteString id, int err, ByteString value, int version, InetAddress address, int port, boolean cache_it) {
        byte[] data = serializer.serialize(id, err, value, version);
        send(id, data, address, port, cache_it);
    }

    public static void sendErr(ByteString id, int err, InetAddress address, int port, boolean cache_it) {
        byte[] data = serializer.serialize(id, err, ByteString.EMPTY, 0);
        send(id, data, address, port, cache_it);
    }

    /*
     * ===================== Thread ========================
     */

    @Override
    public void run() {
        try {
            for (; ; ) {
                // Blocks until a datagram arrives; handleRequest runs on this same thread.
                socket.receive(packet);
                Message.Msg m;
                KeyValueRequest.KVRequest req;
                try {
                    m = serializer.deserializeMsg(packet);
                    req = serializer.deserializePayload(m);
                } catch (InvalidProtocolBufferException e) {
                    // If the packet cannot be parsed, then don't respond
                    continue;
                }
                ByteString msgId = m.getMessageID();

                // The checksum covers the message ID and the payload as received; mismatches are
                // dropped silently.
                if (m.getCheckSum() != A4Client.sChecksum(msgId.toByteArray(), m.getPayload().toByteArray())) {
                    // If the checksum is incorrect, then don't respond
                    continue;
                }

                // The reply goes back to the sender's address and port.
                handleRequest(msgId, req, packet.getAddress(), packet.getPort());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closing the static socket makes receive in run throw, ending the loop with a
     * RuntimeException.
     */
    public void shutdown() {
        System.out.println("Shutting down...");
        socket.close();
    }
}
