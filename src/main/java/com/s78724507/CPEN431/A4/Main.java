package com.s78724507.CPEN431.A4;

import com.s78724507.CPEN431.A4.server.A4ServerManager;

import java.net.SocketException;

/**
 * Starts the key-value server on UDP port 4435.
 */
public class Main {
    public static void main(String[] args) throws SocketException {
        new A4ServerManager().start();
    }
}
