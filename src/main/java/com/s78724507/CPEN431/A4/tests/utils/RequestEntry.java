/*
 * Carries the key, value, version and optional message id used to build one KV request.
 */
package com.s78724507.CPEN431.A4.tests.utils;

import java.util.Arrays;

/**
 * Class that represents information used to make KV requests
 */
public class RequestEntry {
    public byte[] key;
    public byte[] value;
    public int version;
    public byte[] msgId;

    /**
     * Shared instance with null key and value and version 0; it cannot go through the copy
     * constructor.
     */
    public static final RequestEntry EMPTY = new RequestEntry(null,null,0); //empty request
    /**
     * Copies every array so the new entry shares none with req; key and value must be non-null or
     * Arrays.copyOf throws.
     */
    public RequestEntry(RequestEntry req) {
        this(Arrays.copyOf(req.key, req.key.length),
                Arrays.copyOf(req.value, req.value.length),
                req.version,
                req.msgId == null ? null : Arrays.copyOf(req.msgId, req.msgId.length)
        );
    }
    /**
     * Leaves msgId null, so a new header is created when the request is sent.
     */
    public RequestEntry(byte[] key, byte[] value, int version) {
        this(key, value, version, null);
    }
    public RequestEntry(byte[] key, byte[] value, int version, byte[] msgId) {
        this.key = key;
        this.value = value;
        this.version = version;
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        // The message id is left out.
        return Arrays.toString(key) + ", " + Arrays.toString(value) + ", " + version;
    }
}
