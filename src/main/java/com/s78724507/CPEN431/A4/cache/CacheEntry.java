/*
 * Pairs a message-ID header with an optional reply packet. equals and hashCode use the header
 * alone, so an entry built from only a header matches one that also holds a packet.
 */
package com.s78724507.CPEN431.A4.cache;

import com.google.protobuf.ByteString;

import java.net.DatagramPacket;

class CacheEntry {
    public DatagramPacket pkt;
    public ByteString header;

    public CacheEntry(ByteString header, DatagramPacket pkt) {
        this.pkt = pkt;
        this.header = header;
    }

    public CacheEntry(ByteString header) {
        this.header = header;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CacheEntry other) {
            return other.header.equals(header);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return header.hashCode();
    }
}
