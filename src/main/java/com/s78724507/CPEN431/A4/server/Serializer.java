/*
 * Converts between UDP datagrams and protobuf messages for the server. Incoming requests are
 * parsed with deserializeMsg and then deserializePayload. serialize builds a reply Msg around a
 * KVResponse, with a CRC32 that clients check.
 */
package com.s78724507.CPEN431.A4.server;

import ca.NetSysLab.ProtocolBuffers.KeyValueRequest;
import ca.NetSysLab.ProtocolBuffers.KeyValueResponse;
import ca.NetSysLab.ProtocolBuffers.Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.s78724507.CPEN431.A4.client.A4Client;

import java.net.DatagramPacket;
import java.util.Arrays;

public class Serializer {
    public Message.Msg deserializeMsg(DatagramPacket pkt) throws InvalidProtocolBufferException {
        // Parses only the received length, because the server's shared receive buffer keeps bytes
        // from longer earlier packets.
        return Message.Msg.parseFrom(Arrays.copyOfRange(pkt.getData(), 0, pkt.getLength()));
    }

    public KeyValueRequest.KVRequest deserializePayload(Message.Msg msg) throws InvalidProtocolBufferException {
        return KeyValueRequest.KVRequest.parseFrom(msg.getPayload());
    }

    /**
     * The checksum covers the ID bytes, then the payload bytes, matching the order A4Client
     * verifies; error replies pass an empty value and version 0.
     */
    public byte[] serialize(ByteString id, int err, ByteString value, int ver) {
        ByteString payload = KeyValueResponse.KVResponse.newBuilder().setErrCode(err).setValue(value).setVersion(ver).build().toByteString();
        return Message.Msg.newBuilder()
                .setPayload(payload)
                .setMessageID(id)
                .setCheckSum(A4Client.sChecksum(id.toByteArray(), payload.toByteArray()))
                .build().toByteArray();
    }
}
