/*
 * Sends one echo request over UDP to a key-value server on port 4435, then prints the reply's
 * message ID, checksum and error code. The request payload is a KVRequest holding only command
 * 0x06. It is wrapped in a Msg with a fixed 16-byte message ID and a checksum from
 * A4Client.sChecksum over that ID and payload. main takes the host from the first argument or a
 * default, calls sendEcho once, then closes the socket.
 */
package com.s78724507.CPEN431.A4;

import ca.NetSysLab.ProtocolBuffers.KeyValueRequest;
import ca.NetSysLab.ProtocolBuffers.KeyValueResponse;
import ca.NetSysLab.ProtocolBuffers.Message;

import com.google.protobuf.ByteString;
import com.s78724507.CPEN431.A4.client.A4Client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class FakeClient {
    private DatagramSocket socket;
    private InetAddress address;

    private byte[] buf;

    public FakeClient(String host) throws SocketException, UnknownHostException {
        socket = new DatagramSocket();
        // Each receive waits at most 1000 ms, then throws SocketTimeoutException, an IOException
        // that passes uncaught out of sendEcho and main.
        socket.setSoTimeout(1000);
        address = InetAddress.getByName(host);
    }

    public String sendEcho() throws IOException {
        byte[] payload = KeyValueRequest.KVRequest
                .newBuilder()
                .setCommand(0x06)
                .build()
                .toByteArray();

        byte[] header = new byte[]{1,2,3,4,5,6,7,8,8,7,6,5,4,3,2,1};

        byte[] buf = Message.Msg
                .newBuilder()
                .setMessageID(ByteString.copyFrom(header))
                .setCheckSum(A4Client.sChecksum(header, payload))
                .setPayload(ByteString.copyFrom(payload))
                .build()
                .toByteArray();

        DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 4435);
        socket.send(packet);

        // If a reply datagram is longer than 4096 bytes, receive cuts it to the buffer size.
        byte[] res = new byte[4096];
        packet = new DatagramPacket(res, res.length);
        socket.receive(packet);

        // getData returns the whole 4096-byte buffer, so it is trimmed to getLength; otherwise the
        // trailing unused bytes would be handed to the protobuf parser.
        byte[] responseBuf = Arrays.copyOf(packet.getData(), packet.getLength());

        Message.Msg m = Message.Msg.parseFrom(responseBuf);
        byte[] id = m.getMessageID().toByteArray();
        // The Msg payload is itself a serialized KVResponse, so it is parsed in a second step.
        KeyValueResponse.KVResponse kvr = KeyValueResponse.KVResponse.parseFrom(m.getPayload());

        System.out.println("Message ID is " + Arrays.toString(id));
        System.out.println("Checksum is " + m.getCheckSum());
        System.out.println("Error code is " + kvr.getErrCode());

        return "DONE!";
    }

    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws IOException {

        FakeClient client = new FakeClient(args.length > 0 ? args[0] : "203.0.113.10");
        String echo = client.sendEcho();
        System.out.println(echo);

        client.close();
    }
}
