package com.s78724507.CPEN431.A4.tests.utils;

import java.net.InetAddress;

/**
 * Class that hold information about the server
 * Test harness will share this to its subthreads while also ensuring
 * consistency that all tasks are targeting the same server
 */
public class ServerInfo {
    /**
     * Both fields must be set before createPacket, which reads them for every request.
     */
    public static int port;
    public static InetAddress address;
}
