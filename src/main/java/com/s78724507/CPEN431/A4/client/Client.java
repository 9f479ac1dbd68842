/*
 * Sends one serialized request over UDP and waits for a valid reply, resending after a timeout or
 * a rejected reply. Subclasses supply serialize and deserialize. The socket, target address and
 * base timeout are set once and shared by every request. createHeader builds message IDs, and
 * checksum computes the CRC32 both sides compare.
 */
package com.s78724507.CPEN431.A4.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

abstract class Client<D> implements BaseClient<D> {
    DatagramSocket socket;
    String host;
    InetAddress addr;
    int port;
    final int timeout;
    final int MAX_RETRIES = 3;

    public Client(String host, int port, int timeout) throws SocketException, UnknownHostException {
        // The local socket binds any free port; requests go to the given port.
        this.socket = new DatagramSocket();
        this.socket.setSoTimeout(timeout);
        this.timeout = timeout;
        this.host = host;
        this.port = port;
        addr = InetAddress.getByName(host);
    }

    @Override
    public void close() {
        socket.close();
    }

    /**
     * Layout of the 16 bytes: the local address (4 bytes for IPv4), then the local port and the
     * constant 0xabcd as little-endian shorts, then System.nanoTime as a little-endian long, which
     * varies the ID between calls.
     */
    byte[] createHeader() throws UnknownHostException {
        byte[] buf = new byte[16];
        ByteBuffer wrappedBuf = ByteBuffer.wrap(buf);
        wrappedBuf.order(ByteOrder.LITTLE_ENDIAN);
        wrappedBuf.put(InetAddress.getLocalHost().getAddress());
        wrappedBuf.putShort((short) socket.getLocalPort());
        wrappedBuf.putShort((short) 0xabcd);
        wrappedBuf.putLong(System.nanoTime());
        return wrappedBuf.array();
    }

    @Override
    public String request(D data) throws IOException {
        byte[] buf = serialize(data);
        // Restores the base timeout, which timeouts in an earlier request doubled.
        socket.setSoTimeout(timeout);

        DatagramPacket sndPkt = new DatagramPacket(buf, buf.length, addr, port);
        byte[] recBuf = new byte[16400];

        DatagramPacket recPkt = new DatagramPacket(recBuf, recBuf.length);
        // i runs from 0 to 3, so there are at most four sends before "Failure" is returned.
        for (int i = 0; i <= MAX_RETRIES; i++) {
            socket.send(sndPkt);
            try {
                socket.receive(recPkt);
                return deserialize(recPkt);
            } catch (SocketTimeoutException e) {
                // Doubled for each resend of this request: 100 ms becomes 200, 400, 800; the next
                // request starts again from the first timeout.
                socket.setSoTimeout(2 * socket.getSoTimeout());
            } catch (IllegalResponseException e) {
                // RESEND
            }
        }
        return "Failure";
    }

    /**
     * Feeding the arrays in order gives the CRC32 of their concatenation; the result lies between
     * 0 and 2^32-1.
     */
    long checksum(byte[]... b) {
        CRC32 cs = new CRC32();
        for (byte[] v : b) {
            cs.update(v);
        }
        return cs.getValue();
    }

    /**
     * Static copy of checksum, so server code can sign and check messages without a client
     * instance.
     */
    public static long sChecksum(byte[]... b) {
        CRC32 cs = new CRC32();
        for (byte[] v : b) {
            cs.update(v);
        }
        return cs.getValue();
    }
}
