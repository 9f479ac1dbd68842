/*
 * Starts the key-value server inside the test JVM once, then checks its replies through the
 * harness TestClient, hand-built datagrams and the project's own clients. All tests share that one
 * server and its store, which persists from test to test.
 */
package com.s78724507.CPEN431.A4;

import ca.NetSysLab.ProtocolBuffers.KeyValueResponse.KVResponse;
import ca.NetSysLab.ProtocolBuffers.Message.Msg;

import com.s78724507.CPEN431.A4.client.A4Client;
import com.s78724507.CPEN431.A4.enums.Commands;
import com.s78724507.CPEN431.A4.server.A4ServerManager;
import com.s78724507.CPEN431.A4.server.ServerManager;
import com.s78724507.CPEN431.A4.tests.enums.KVCommand;
import com.s78724507.CPEN431.A4.tests.enums.ResponseCode;
import com.s78724507.CPEN431.A4.tests.testClient.TestClient;
import com.s78724507.CPEN431.A4.tests.testClient.TestSerializer;
import com.s78724507.CPEN431.A4.tests.utils.PortSelector;
import com.s78724507.CPEN431.A4.tests.utils.RequestEntry;
import com.s78724507.CPEN431.A4.tests.utils.ServerInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server in this JVM on port 4435, spoken to with the harness's TestClient.
 */
class ServerTest {
    /**
     * Shared by every test; its local port comes from PortSelector.
     */
    private static TestClient client;

    @BeforeAll
    static void startServer() throws Exception {
        // Runs once for the class; start returns, so the server keeps answering on port 4435 while
        // the tests run.
        new A4ServerManager().start();
        ServerInfo.address = InetAddress.getLoopbackAddress();
        ServerInfo.port = 4435;
        client = new TestClient(PortSelector.getNewPort());
    }

    /**
     * Turns a code name into its number through the harness's ResponseCode map, so assertions
     * compare plain numbers with what the server sends.
     */
    private static int code(String name) {
        return ResponseCode.ResponseCode.get(name);
    }

    /**
     * Sends the key as bytes with the given value and a fixed version of 3, which a later GET
     * echoes back.
     */
    private static KVResponse request(int command, String key, byte[] value) {
        return client.request(command, new RequestEntry(key.getBytes(), value, 3));
    }

    @Test
    void storeCommands() {
        byte[] value = "world".getBytes();
        assertEquals(code("SUCCESS"), request(KVCommand.PUT, "hello", value).getErrCode());
        KVResponse got = request(KVCommand.GET, "hello", null);
        assertEquals(code("SUCCESS"), got.getErrCode());
        assertArrayEquals(value, got.getValue().toByteArray());
        assertEquals(3, got.getVersion());

        assertEquals(code("SUCCESS"), request(KVCommand.REMOVE, "hello", null).getErrCode());
        // After a removal, both reading and removing the same key again report KEY_ERROR.
        assertEquals(code("KEY_ERROR"), request(KVCommand.GET, "hello", null).getErrCode());
        assertEquals(code("KEY_ERROR"), request(KVCommand.REMOVE, "hello", null).getErrCode());

        request(KVCommand.PUT, "kept", value);
        // WIPEOUT clears the key stored just above, as the following GET shows.
        assertEquals(code("SUCCESS"), client.request(KVCommand.WIPEOUT, RequestEntry.EMPTY).getErrCode());
        assertEquals(code("KEY_ERROR"), request(KVCommand.GET, "kept", null).getErrCode());

        assertEquals(code("SUCCESS"), client.request(KVCommand.IS_ALIVE, RequestEntry.EMPTY).getErrCode());
    }

    @Test
    void rejectsBadRequests() throws Exception {
        // A 33-byte key and a 10,001-byte value are each rejected, and command number 9 is not
        // recognized.
        assertEquals(code("INVALID_KEY"), request(KVCommand.PUT, "k".repeat(33), new byte[1]).getErrCode());
        assertEquals(code("INVALID_VALUE"), request(KVCommand.PUT, "k", new byte[10_001]).getErrCode());
        assertEquals(code("UNRECOGNIZED"), request(9, "k", null).getErrCode());

        // Copies a valid IS_ALIVE packet but with its checksum raised by one.
        DatagramPacket good = TestSerializer.createPacket(TestSerializer.createHeader(0), KVCommand.IS_ALIVE, RequestEntry.EMPTY);
        Msg msg = Msg.parseFrom(good.getData());
        byte[] bad = msg.toBuilder().setCheckSum(msg.getCheckSum() + 1).build().toByteArray();
        // The corrupted packet gets no reply within the one-second timeout, while the unchanged
        // packet sent afterwards from the same socket gets one; the 100-byte buffer only has to
        // receive something.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(1000);
            DatagramPacket reply = new DatagramPacket(new byte[100], 100);
            socket.send(new DatagramPacket(bad, bad.length, good.getSocketAddress()));
            assertThrows(SocketTimeoutException.class, () -> socket.receive(reply));
            socket.send(good);
            socket.receive(reply);
        }
    }

    @Test
    void aFailedSendLeavesTheServerAnswering() {
        // Port 0 makes this send fail; the assertion then shows the failure did not stop the
        // server from serving requests.
        ServerManager.send(new DatagramPacket(new byte[1], 1, InetAddress.getLoopbackAddress(), 0));
        assertEquals(code("SUCCESS"), client.request(KVCommand.IS_ALIVE, RequestEntry.EMPTY).getErrCode());
    }

    @Test
    void resendWithinASecondGetsTheCachedReply() throws Exception {
        // One fixed header gives PUT and REMOVE the same message id, so the REMOVE is answered
        // from the reply cache with the PUT's SUCCESS instead of running, and the GET still finds
        // the key.
        RequestEntry entry = new RequestEntry("again".getBytes(), "v".getBytes(), 1, TestSerializer.createHeader(0));
        assertEquals(code("SUCCESS"), client.request(KVCommand.PUT, entry).getErrCode());
        assertEquals(code("SUCCESS"), client.request(KVCommand.REMOVE, entry).getErrCode());
        assertEquals(code("SUCCESS"), request(KVCommand.GET, "again", null).getErrCode());
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void fakeClientEchoGetsSuccess() throws Throwable {
        // FakeClient must report error code 0 and print DONE!; the separate-thread timeout fails
        // the test if it hangs.
        String out = Printed.by(() -> FakeClient.main(new String[]{"127.0.0.1"}));
        assertTrue(out.contains("Error code is 0"), out);
        assertTrue(out.contains("DONE!"), out);
    }

    @Test
    void a4ClientPrintsTheEchoedNumber() throws Throwable {
        A4Client a4Client = new A4Client("127.0.0.1", 4435, 100);
        String[] result = new String[1];
        // The array lets the lambda hand back the return value: request prints the echoed number
        // and returns an empty string when it succeeds.
        String out = Printed.by(() -> result[0] = a4Client.request(1234567));
        a4Client.close();
        assertEquals("1234567", out.trim());
        assertEquals("", result[0]);
    }

    @Test
    void commandNames() {
        // Commands 1 to 6 have names, while 0 and the out-of-range 7 both map to INVALID.
        String[] names = {"INVALID", "PUT", "GET", "DELETE", "SHUTDOWN", "WIPEOUT", "IS_ALIVE", "INVALID"};
        for (int command = 0; command < names.length; command++) {
            assertEquals(names[command], Commands.str(command));
        }
    }
}
