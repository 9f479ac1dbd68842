package com.s78724507.CPEN431.A4.tests.testClient;

import ca.NetSysLab.ProtocolBuffers.KeyValueRequest;
import ca.NetSysLab.ProtocolBuffers.KeyValueResponse;
import ca.NetSysLab.ProtocolBuffers.Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.s78724507.CPEN431.A4.tests.utils.RequestEntry;
import com.s78724507.CPEN431.A4.tests.utils.ServerInfo;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Used to serialize/deserialize messages for the A4 KV system
 */
public class TestSerializer {
    /**
     * 16-byte message ID in little-endian order: local IPv4 address, port, fixed 0xabcd, then
     * nanoTime.
     */
    public static byte[] createHeader(int port) throws UnknownHostException {
        byte[] buf = new byte[16];
        ByteBuffer wrappedBuf = ByteBuffer.wrap(buf);
        wrappedBuf.order(ByteOrder.LITTLE_ENDIAN);
        wrappedBuf.put(InetAddress.getLocalHost().getAddress()); // 4 bytes
        // The port is cut to 16 bits; ports up to 65535 keep their value.
        wrappedBuf.putShort((short) port); // 2 bytes
        wrappedBuf.putShort((short)0xabcd); // 2 bytes
        // nanoTime makes IDs from the same host and port differ between calls.
        wrappedBuf.putLong(System.nanoTime()); // 8 bytes
        return wrappedBuf.array();
    }

    /**
     * Packs the data (header and serialized protos) into one packet
     */
    public static DatagramPacket createPacket(byte[] header, int command, RequestEntry data) {
        // A null key or value is sent as empty bytes rather than left unset.
        byte[] payload = KeyValueRequest.KVRequest.newBuilder()
                .setCommand(command)
                .setKey(data.key != null ? ByteString.copyFrom(data.key) : ByteString.EMPTY)
                .setValue(data.value != null ? ByteString.copyFrom(data.value) : ByteString.EMPTY)
                .setVersion(data.version)
                .build().toByteArray();
        // The checksum covers header then payload, in that order; swapping them changes the CRC.
        byte[] buf = Message.Msg.newBuilder()
                .setPayload(ByteString.copyFrom(payload))
                .setMessageID(ByteString.copyFrom(header))
                .setCheckSum(checksum(header, payload))
                .build()
                .toByteArray();
        return new DatagramPacket(buf, buf.length, ServerInfo.address, ServerInfo.port);
    }

    /**
     * Create a checksum
     */
    public static long checksum(byte[]... b) {
        CRC32 cs=new CRC32();
        for(byte[] v : b)
            cs.update(v);
        return cs.getValue();
    }

    /**
     * Takes in the response packet and deserialize it
     * Also verifies if the header is the same as the given
     */
    public static KeyValueResponse.KVResponse deserialize(byte[] header, DatagramPacket pkt) throws IncorrectHeaderException {
        // getData returns the whole buffer, so only the received length is copied to avoid parsing
        // leftover bytes.
        byte[] bytes = Arrays.copyOfRange(pkt.getData(), 0, pkt.getLength());
        try {
            Message.Msg res = Message.Msg.parseFrom(bytes);
            // Make sure the packets are from the server from the task and not some other server
            byte[] currHeader = res.getMessageID().toByteArray();
            // Replies to earlier or other requests carry a different ID and are rejected.
            if (!Arrays.equals(currHeader, header)) {
                throw new IncorrectHeaderException("Headers don't match");
            }
            return KeyValueResponse.KVResponse.parseFrom(res.getPayload());
        } catch (InvalidProtocolBufferException e) {
            // Parse failures are reported the same way, so request() treats them as a retry.
            throw new IncorrectHeaderException("Unable to deserialize");
        }
    }
}
