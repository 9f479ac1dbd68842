/*
 * Immutable holder of two values of independent types, read through public fields.
 */
package com.s78724507.CPEN431.A4.utils;

public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
