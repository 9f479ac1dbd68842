/*
 * Checked exception for a rejected reply; request catches it and resends.
 */
package com.s78724507.CPEN431.A4.client;

public class IllegalResponseException extends Exception {
    public IllegalResponseException(String msg) {
        super(msg);
    }
}
