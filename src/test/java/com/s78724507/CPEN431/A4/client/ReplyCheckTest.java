/*
 * Checks that clients refuse replies whose checksum or message id does not match the request, and
 * that A4Client gives up on a silent server. Replies are built by hand as Msg packets with a fixed
 * payload, and A4Client.sChecksum supplies a correct checksum whenever only the id should be
 * wrong.
 */
package com.s78724507.CPEN431.A4.client;

import ca.NetSysLab.ProtocolBuffers.Message.Msg;

import com.google.protobuf.ByteString;
import com.s78724507.CPEN431.A4.tests.testClient.IncorrectHeaderException;
import com.s78724507.CPEN431.A4.tests.testClient.TestSerializer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ReplyCheckTest {
    private static final byte[] PAYLOAD = {8, 0};

    private static DatagramPacket reply(byte[] id, long checkSum) {
        byte[] buf = Msg.newBuilder().setMessageID(ByteString.copyFrom(id)).setPayload(ByteString.copyFrom(PAYLOAD))
                .setCheckSum(checkSum).build().toByteArray();
        return new DatagramPacket(buf, buf.length);
    }

    /**
     * Changes only byte 15, so the id must be at least 16 bytes long, and ids that differ in that
     * one byte must still be told apart.
     */
    private static byte[] otherThan(byte[] id) {
        byte[] other = id.clone();
        other[15]++;
        return other;
    }

    @Test
    void a4ClientRejectsAWrongChecksumAndAnotherId() throws Exception {
        A4Client client = new A4Client("127.0.0.1", 4435, 100);
        // The id is read only after serialize has prepared a request for the number 7.
        client.serialize(7);
        byte[] id = client.msgId;
        byte[] other = otherThan(id);
        // An off-by-one checksum on the right id and a correct checksum on a different id are both
        // rejected.
        assertThrows(IllegalResponseException.class, () -> client.deserialize(reply(id, A4Client.sChecksum(id, PAYLOAD) + 1)));
        assertThrows(IllegalResponseException.class, () -> client.deserialize(reply(other, A4Client.sChecksum(other, PAYLOAD))));
        client.close();
    }

    @Test
    @Timeout(value = 5, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void eachRequestToASilentServerStartsFromTheFirstTimeout() throws Exception {
        // The bound socket never reads or answers, so both requests run out of retries and return
        // Failure; the 5-second limit fails the test if the second request waits longer than the
        // first.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            A4Client client = new A4Client("127.0.0.1", silent.getLocalPort(), 50);
            assertEquals("Failure", client.request(1));
            assertEquals("Failure", client.request(2));
            client.close();
        }
    }

    @Test
    void testSerializerRejectsAnotherId() throws Exception {
        byte[] id = TestSerializer.createHeader(0);
        byte[] other = otherThan(id);
        assertThrows(IncorrectHeaderException.class, () -> TestSerializer.deserialize(id, reply(other, A4Client.sChecksum(other, PAYLOAD))));
    }
}
