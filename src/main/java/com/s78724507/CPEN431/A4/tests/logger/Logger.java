package com.s78724507.CPEN431.A4.tests.logger;

import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 *  Class that handles logging
 *  TODO: Some areas that could be improved
 *      - Allow multiple files. Will need to add a "file id" for differentiating
 *      - Make color not dependent on string
 */
public class Logger {
    private static FileWriter writer;
    private static LoggingLevel level = LoggingLevel.PRODUCTION;

    static {
        // Init writer
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");
        // The log file is created when the class loads and is named by local start time.
        try {
            writer = new FileWriter(dtf.format(LocalDateTime.now()) + ".log");
        } catch (IOException e) {
            // Thrown from static init, this surfaces as ExceptionInInitializerError and leaves
            // Logger unusable.
            throw new RuntimeException(e);
        }
    }

    public static void setLoggingLevel(LoggingLevel newLevel) {
        level = newLevel;
    }

    public static String format(String id, String msg) {
        return id + ": " + msg + "\n";
    }

    public static String format(String id, String msg, String color) {
        return color + id + ": " + msg + "\u001B[0m" + "\n";
    }

    public static void log(String id, String msg) {
        // Locking the shared writer keeps lines from concurrent threads from interleaving.
        synchronized (writer) {
            try {
                writer.write(format(id, msg));
            } catch (IOException e) {
                System.out.println("Error writing to file!");
            }
        }
    }

    public static void consolelog(String id, String msg) {
        // Console output happens only at DEBUG; log() writes to the file at every level, NONE
        // included.
        if (level != LoggingLevel.DEBUG) {
            return;
        }
        System.out.print(format(id,msg));
    }

    public static void consolelog(String id, String msg, String color) {
        if (level != LoggingLevel.DEBUG) {
            return;
        }
        System.out.print(format(id,msg,color));
    }

    public static void yell(String id, String msg) {
        log(id, msg);
        consolelog(id, msg);
    }

    /**
     * Writes are buffered, so close() is what flushes lines to the file; later log calls only
     * print the error message.
     */
    public static void close() {
        try {
            writer.close();
        } catch (IOException e) {
            // Nothing to do here, if this is the cause then you have bigger prob
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        // example
        log("main","Hello");
        log("main","Hello2");
        consolelog("Main", "hello world");
        consolelog("Main", "hello world", "\u001B[31m");
        close();
        System.out.println("\u001B[34m" + "Hello world" + "\u001B[0m");
    }
}
