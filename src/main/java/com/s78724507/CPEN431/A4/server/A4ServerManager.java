/*
 * Server manager that handles each parsed, checksum-checked request by building a KVManager from
 * its ID, request and sender.
 */
package com.s78724507.CPEN431.A4.server;

import ca.NetSysLab.ProtocolBuffers.KeyValueRequest;

import com.google.protobuf.ByteString;
import com.s78724507.CPEN431.A4.KVStorage.KVManager;

import java.net.InetAddress;
import java.net.SocketException;

public class A4ServerManager extends ServerManager {

    public A4ServerManager() throws SocketException {

    }

    @Override
    void handleRequest(ByteString msgId, KeyValueRequest.KVRequest req, InetAddress address, int port) {
        KVManager k = new KVManager(msgId, req, address, port);
        // Calling run() directly processes the request on the receiving thread before the next
        // packet is read.
        k.run();
    }
}
