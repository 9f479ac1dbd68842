/*
 * Unchecked, so throwing methods need not declare it.
 */
package com.s78724507.CPEN431.A4.tests.testClient;

public class IncorrectHeaderException extends RuntimeException {
    public IncorrectHeaderException(String msg) {
        super(msg);
    }
}
