/*
 * Hands out random port numbers not already in use by the tests and takes them back when released,
 * keeping all reservations in one shared set.
 */
package com.s78724507.CPEN431.A4.tests.utils;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Returns available ports for the tests, while allowing to return and release ports
 */
public class PortSelector {
    private static final Set<Integer> usedPorts = new HashSet<>();
    private static final Random random = new Random();
    private static final int MAX_PORT = 10000;
    private static final int MIN_PORT = 1024;
    public static int getNewPort() {
        // nextInt(10000) plus 1024 gives a port from 1024 to 11023.
        int currPort = random.nextInt(MAX_PORT) + MIN_PORT;
        synchronized (usedPorts) {
            // Draws again until the port is not in the set.
            while (usedPorts.contains(currPort)) {
                currPort = random.nextInt(MAX_PORT) + MIN_PORT;
            }
            // The check and the add share one lock, so two threads cannot be given the same port.
            usedPorts.add(currPort);
        }
        return currPort;
    }

    public static void releasePort(int port) {
        synchronized (usedPorts) {
            // Removing a port that was never handed out does nothing.
            usedPorts.remove(port);
        }
    }
}
