/*
 * Contract for a request and reply client: request serializes a value, sends it and returns the
 * deserialized reply; close releases the client.
 */
package com.s78724507.CPEN431.A4.client;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.UnknownHostException;

public interface BaseClient<D> {
    String request(D data) throws IOException;
    byte[] serialize(D data) throws UnknownHostException;
    String deserialize(DatagramPacket recPkt) throws IllegalResponseException, InvalidProtocolBufferException;
    void close();
}
