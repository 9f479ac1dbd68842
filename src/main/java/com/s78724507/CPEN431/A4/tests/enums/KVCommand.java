package com.s78724507.CPEN431.A4.tests.enums;

/**
 * Java version of the KVCmd enums
 */
public class KVCommand {
    /**
     * Integer codes passed as the command field of each request.
     */
    public static int PUT = 1;
    public static int GET = 2;
    public static int REMOVE = 3;
    public static int SHUTDOWN = 4;
    public static int WIPEOUT = 5;
    public static int IS_ALIVE = 6;
}
