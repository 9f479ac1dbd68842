/*
 * Swaps System.out for an in-memory stream while the given code runs, then puts the console back
 * in a finally block and returns the captured text, so tests can assert on printed output.
 */
package com.s78724507.CPEN431.A4;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.function.Executable;

/**
 * Test helper: runs code and returns what it printed to System.out.
 */
public class Printed {
    public static String by(Executable code) throws Throwable {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            code.execute();
        } finally {
            System.setOut(console);
        }
        return out.toString();
    }
}
