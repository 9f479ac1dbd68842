/*
 * Gives a fallback value for a task attribute that a step leaves unset, with sizes and version
 * drawn at random within fixed upper limits.
 */
package com.s78724507.CPEN431.A4.tests.enums;

import java.util.Random;

public class TaskInstructionDefault {
    /**
     * Inclusive upper bounds for the random defaults drawn below.
     */
    private static class LIMITS {
        public static final Integer KEY_SIZE = 32;
        public static final Integer VALUE_SIZE = 10000;
        public static final Integer VERSION = 100000;
    }

    public static Object get(String instr) {
        // A new generator on each call means defaults are not reproducible from a seed.
        Random random = new Random();
        Object o;
        switch (instr) {
            case TaskInstruction.VERSION:
                // nextInt(100000) gives 0 to 99999, so adding 1 yields a version from 1 to 100000
                // and never 0; key sizes likewise fall between 1 and 32.
                o = 1 + random.nextInt(LIMITS.VERSION);
                break;
            case TaskInstruction.VALUE_SIZE:
                o = 1 + random.nextInt(LIMITS.VALUE_SIZE);
                break;
            case TaskInstruction.KEY_SIZE:
                o = 1 + random.nextInt(LIMITS.KEY_SIZE);
                break;
            case TaskInstruction.TYPE:
                o = TaskInstruction.RANDOM;
                break;
            case TaskInstruction.VERIFY:
                o = false;
                break;
            // Keys with no default, such as key, value, expect and duration, give null; a null
            // instr makes the switch throw NullPointerException.
            default:
                o = null;
                break;
        }
        return o;
    }
}
