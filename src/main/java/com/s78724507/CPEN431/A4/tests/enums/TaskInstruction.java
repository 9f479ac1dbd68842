/*
 * Holds the attribute keys a task step can carry, such as sizes, version, expected result and
 * duration, plus one marker value.
 */
package com.s78724507.CPEN431.A4.tests.enums;

// Modifiers/Attributes/Keys
// Returns string constants
public class TaskInstruction {
    public static final String ENTRY_ID = "entry-id";
    public static final String PACKET_ID = "packet-id";
    /**
     * When no type is given, TaskInstructionDefault supplies RANDOM for this key.
     */
    public static final String TYPE = "type";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String KEY_SIZE = "key-size";
    public static final String VALUE_SIZE = "value-size";
    public static final String VERSION = "version";
    public static final String EXPECT = "expect";
    /**
     * Defaults to false through TaskInstructionDefault when a step leaves it unset.
     */
    public static final String VERIFY = "verify";
    public static final String DURATION = "duration";

    // Special Values
    public static final String RANDOM = "RANDOM";// used to present a random instruction
}
