package com.s78724507.CPEN431.A4.tests.testClient;

import ca.NetSysLab.ProtocolBuffers.KeyValueResponse;

import com.s78724507.CPEN431.A4.tests.utils.RequestEntry;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * A bare minimum client that will be mainly utilized for testing KV servers
 * - Trying to keep this light weight and not expect too many limitations
 */
public class TestClient {
    DatagramSocket socket;
    InetAddress addr;
    int port;
    /**
     * Returned after every attempt fails; errCode -1 marks that no real response arrived.
     */
    private static KeyValueResponse.KVResponse EMPTY = KeyValueResponse.KVResponse.newBuilder().setErrCode(-1).build();
    final int MAX_RETRIES = 5;

    /**
     * Just setup connection
     * Don't connect
     */
    public TestClient(int port, int timeoutMs) {
        // Create a socket that is used as the listen socket
        try {
            // Binds the given local port; replies are read from this same socket.
            socket = new DatagramSocket(port);
            socket.setSoTimeout(timeoutMs);
        } catch (SocketException e) {
            // Immediately clean up instead of waiting for GC
            this.close();
            throw new RuntimeException(e);
        }
        this.port = port;
    }

    public TestClient(int port) {
        this(port, 200);
    }

    public void close() {
        if (socket != null) socket.close();
    }

    /**
     * Send and receieve with server given raw data
     */
    public KeyValueResponse.KVResponse request(int command, RequestEntry data) {
        byte[] header;
        try {
            // A caller-supplied msgId lets repeated requests share one message ID; otherwise a
            // fresh header is built.
            header = data.msgId != null ? data.msgId : TestSerializer.createHeader(port);
        } catch (UnknownHostException e) {
            // Immediately clean up instead of waiting for GC
            this.close();
            throw new RuntimeException(e);
        }
        DatagramPacket sndPkt = TestSerializer.createPacket(header, command, data);
        // receive truncates replies longer than 16400 bytes.
        byte[] recBuf = new byte[16400];
        DatagramPacket recPkt = new DatagramPacket(recBuf, recBuf.length);

        // i runs from 0 to MAX_RETRIES inclusive, giving 6 attempts with the same packet.
        for (int i = 0; i <= MAX_RETRIES; ++i) {
            try {
                socket.send(sndPkt);
                socket.receive(recPkt);
            } catch (SocketTimeoutException e) {
                try {
                    // Exponential back off, at most 2 s
                    socket.setSoTimeout(Math.min(2000, 2 * socket.getSoTimeout()));
                } catch (SocketException ex) {
                    this.close();
                    throw new RuntimeException(ex);
                }
                continue;
            } catch (IOException e) {
                this.close();
                throw new RuntimeException(e);
            }
            try {
                // A reply with another header uses up an attempt and triggers a resend.
                return TestSerializer.deserialize(header, recPkt);
            } catch (IncorrectHeaderException e) {
                // some server (probably the old) sent this request - make another request
            }
        }
        // Reached only when every attempt timed out or got a mismatched or unparsable reply.
        return EMPTY;
    }
}
