/*
 * Holds the spelled-out names of the steps a test task can run, such as creating entries or
 * packets, sending requests, looping and sleeping.
 */
package com.s78724507.CPEN431.A4.tests.enums;

// Commands

public class TaskCommand {
    public static final String CREATE_ENTRY = "CREATE-ENTRY";
    public static final String CREATE_PACKET = "CREATE-PACKET";
    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String REMOVE = "REMOVE";
    /**
     * Matching is exact string equality, so a step name must keep these capitals and hyphens, for
     * example FOR-TIME rather than FOR_TIME.
     */
    public static final String FOR = "FOR";
    public static final String FOR_TIME = "FOR-TIME";
    public static final String SLEEP = "SLEEP";
    public static final String ISALIVE = "IS-ALIVE";
    public static final String SHUTDOWN = "SHUTDOWN";
    public static final String WIPEOUT = "WIPEOUT";

    public static final String ABSTRACT_TASK = "_TASK";
    public static final String COMMAND_ARG = "_COMMAND_ARG";// not a valid command
}
