/*
 * Maps the name of each response status to its numeric error code, so tests can compare a reply's
 * code against a named status instead of a raw number.
 */
package com.s78724507.CPEN431.A4.tests.enums;

import java.util.AbstractMap;
import java.util.Map;

public class ResponseCode {
    /**
     * Map.ofEntries builds an unmodifiable map and rejects duplicate names, so a status cannot be
     * added or remapped at run time; looking up a name not listed returns null.
     */
    public static final Map<String, Integer> ResponseCode = Map.ofEntries(
            new AbstractMap.SimpleEntry<String, Integer>("SUCCESS", 0),
            new AbstractMap.SimpleEntry<String, Integer>("KEY_ERROR", 1),
            new AbstractMap.SimpleEntry<String, Integer>("OUT_OF_SPACE", 2),
            new AbstractMap.SimpleEntry<String, Integer>("OVERLOAD", 3),
            new AbstractMap.SimpleEntry<String, Integer>("KV_FAILURE", 4),
            new AbstractMap.SimpleEntry<String, Integer>("UNRECOGNIZED", 5),
            new AbstractMap.SimpleEntry<String, Integer>("INVALID_KEY", 6),
            new AbstractMap.SimpleEntry<String, Integer>("INVALID_VALUE", 7)
    );
}
