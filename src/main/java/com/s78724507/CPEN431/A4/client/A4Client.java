/*
 * Builds IS_ALIVE requests that carry an integer and checks the replies. serialize wraps the
 * payload from appPayload in a Msg with a fresh 16-byte ID from createHeader and a CRC32 over the
 * ID and payload, and stores that ID in msgId. deserialize rejects a reply whose checksum or ID
 * does not match, then prints the echoed integer. Client.request calls serialize once before its
 * send loop, so every resend of one request carries the same msgId.
 */
package com.s78724507.CPEN431.A4.client;

import ca.NetSysLab.ProtocolBuffers.KeyValueRequest;
import ca.NetSysLab.ProtocolBuffers.KeyValueResponse;
import ca.NetSysLab.ProtocolBuffers.Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class A4Client extends Client<Integer> {
    /**
     * Message ID of the latest serialized request; deserialize accepts only replies carrying it,
     * so serialize must run before any reply is checked.
     */
    byte[] msgId;
    ApplicationPayload<Integer> appPayload = new ApplicationPayload<Integer>() {
        @Override
        public byte[] serializePayload(Integer studentNumber) {
            // IS_ALIVE echoes the value back: the integer as 4 big-endian bytes.
            return KeyValueRequest.KVRequest.newBuilder()
                    .setCommand(0x06)
                    .setValue(ByteString.copyFrom(ByteBuffer.allocate(4).putInt(studentNumber).array()))
                    .build()
                    .toByteArray();
        }

        @Override
        public String deserializePayload(byte[] response) throws InvalidProtocolBufferException {
            KeyValueResponse.KVResponse res = KeyValueResponse.KVResponse.parseFrom(response);
            // ByteBuffer reads big-endian by default, so value bytes 00 00 01 02 give 258; a value
            // shorter than four bytes throws.
            ByteBuffer b = ByteBuffer.wrap(res.getValue().toByteArray());
            int studentNumber = b.getInt();
            // Prints the echoed integer; the empty string is what request hands back to its caller
            // on success.
            System.out.println(studentNumber);
            return "";
        }
    };

    public A4Client(String host, int port, int timeout) throws SocketException, UnknownHostException {
        super(host, port, timeout);
    }

    @Override
    public byte[] serialize(Integer studentNumber) throws UnknownHostException {
            byte[] payload = appPayload.serializePayload(studentNumber);
            // Retries reuse the already serialized bytes, so they keep this ID.
            msgId = createHeader();
            // The CRC32 covers the ID bytes followed by the payload bytes, the same order the
            // server uses to check and to sign replies.
            Message.Msg m = Message.Msg.newBuilder()
                    .setMessageID(ByteString.copyFrom(msgId))
                    .setPayload(ByteString.copyFrom(payload))
                    .setCheckSum(checksum(msgId, payload))
                    .build();
            return m.toByteArray();
    }

    @Override
    public String deserialize(DatagramPacket recPkt) throws IllegalResponseException {
        try {
            // Only the first getLength bytes belong to this reply; the reused receive buffer can
            // still hold bytes from an earlier, longer datagram.
            Message.Msg response = Message.Msg.parseFrom(
                    Arrays.copyOfRange(recPkt.getData(), 0, recPkt.getLength()));
            if (response.getCheckSum() != checksum(response.getMessageID().toByteArray(), response.getPayload().toByteArray()))
                throw new IllegalResponseException("Checksum is Incorrect");
            // A reply to another or older request fails here, and request then sends again.
            if (!Arrays.equals(response.getMessageID().toByteArray(), this.msgId)) {
                throw new IllegalResponseException("Header is Incorrect");
            }
            return appPayload.deserializePayload(response.getPayload().toByteArray());
        } catch (InvalidProtocolBufferException e) {
            // Unparsable replies become IllegalResponseException, so request's retry loop treats
            // them like a bad checksum.
            throw new IllegalResponseException("Invalid Server Response.");
        }
    }
}
