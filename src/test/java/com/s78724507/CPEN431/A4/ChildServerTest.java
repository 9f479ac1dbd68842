/*
 * Runs Main as a separate Java process so the tests can check that the server process actually
 * exits. startServer launches the child, points the harness's static ServerInfo at loopback port
 * 4435 and requires an IS_ALIVE reply before returning. Each test then makes the server end, waits
 * up to ten seconds for the exit and forcibly destroys the process in a finally block.
 */
package com.s78724507.CPEN431.A4;

import com.s78724507.CPEN431.A4.tests.TestManager;
import com.s78724507.CPEN431.A4.tests.enums.KVCommand;
import com.s78724507.CPEN431.A4.tests.testClient.TestClient;
import com.s78724507.CPEN431.A4.tests.testClient.TestSerializer;
import com.s78724507.CPEN431.A4.tests.utils.PortSelector;
import com.s78724507.CPEN431.A4.tests.utils.RequestEntry;
import com.s78724507.CPEN431.A4.tests.utils.ServerInfo;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs that end the server, run against Main in a child JVM.
 */
class ChildServerTest {
    /**
     * Uses this JVM's java binary and class path so the child runs the same compiled classes, and
     * inheritIO sends its output to this console.
     */
    private static Process startServer() throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx64m",
                "-Dkv.address=127.0.0.1", "-cp", System.getProperty("java.class.path"), Main.class.getName())
                .inheritIO().start();
        ServerInfo.address = InetAddress.getLoopbackAddress();
        ServerInfo.port = 4435;
        TestClient client = new TestClient(PortSelector.getNewPort());
        // ServerInfo is set to the child's address just before this first request, which must come
        // back with code 0.
        assertEquals(0, client.request(KVCommand.IS_ALIVE, RequestEntry.EMPTY).getErrCode());
        client.close();
        return server;
    }

    @Test
    void shutdownEndsTheServerProcess() throws Exception {
        Process server = startServer();
        try (DatagramSocket socket = new DatagramSocket()) {
            // Sends SHUTDOWN once from a throwaway socket and never reads a reply; the test passes
            // only if the process exits within ten seconds with status 0.
            socket.send(TestSerializer.createPacket(TestSerializer.createHeader(0), KVCommand.SHUTDOWN, RequestEntry.EMPTY));
            assertTrue(server.waitFor(10, TimeUnit.SECONDS));
            assertEquals(0, server.exitValue());
        } finally {
            // Runs even when an assertion fails, so a failed check does not leave the child server
            // running.
            server.destroyForcibly();
        }
    }

    @Test
    @Timeout(60)
    void testManagerLogsAPassForEachCheckOfTheExample() throws Exception {
        Process server = startServer();
        try {
            // Reads the examples directory under the basedir system property; the harness run
            // against it is expected to end the server, hence the wait that follows.
            File examples = new File(System.getProperty("basedir"), "examples");
            TestManager.main(new String[]{"127.0.0.1", "4435", examples.getPath()});
            assertTrue(server.waitFor(10, TimeUnit.SECONDS));
        } finally {
            server.destroyForcibly();
        }
        // Takes the most recently modified .log file in the working directory as this run's log;
        // orElseThrow fails the test when there is none.
        File log = Arrays.stream(new File(".").listFiles((dir, name) -> name.endsWith(".log")))
                .max(Comparator.comparingLong(File::lastModified)).orElseThrow();
        List<String> lines = Files.readAllLines(log.toPath());
        // The example must yield exactly seven Passed lines and no Failed lines.
        assertEquals(7, lines.stream().filter(line -> line.contains(": Passed ")).count());
        assertEquals(0, lines.stream().filter(line -> line.contains(": Failed ")).count());
    }
}
