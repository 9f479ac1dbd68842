/*
 * Converts an application value to request bytes, and reply payload bytes to a string.
 */
package com.s78724507.CPEN431.A4.client;

import com.google.protobuf.InvalidProtocolBufferException;

public interface ApplicationPayload<M> {
    byte[] serializePayload(M payload);
    String deserializePayload(byte[] response) throws InvalidProtocolBufferException;
}
