/*
 * Maps numeric request commands to display names. str turns codes 1 to 6 into PUT, GET, DELETE,
 * SHUTDOWN, WIPEOUT and IS_ALIVE, and any other code, including 0 or negatives, into INVALID. Only
 * PUT and GET have named constants.
 */
package com.s78724507.CPEN431.A4.enums;

public class Commands {
    public static final int PUT = 1;
    public static final int GET = 2;

    public static String str(int command) {
        String s;
        switch (command) {
            case 1:
                s = "PUT";
                break;
            case 2:
                s = "GET";
                break;
            case 3:
                s = "DELETE";
                break;
            case 4:
                s = "SHUTDOWN";
                break;
            case 5:
                s = "WIPEOUT";
                break;
            case 6:
                s = "IS_ALIVE";
                break;
            default:
                s = "INVALID";
        }
        return s;
    }
}
