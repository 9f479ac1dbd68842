package com.s78724507.CPEN431.A4.tests.enums;

/**
 * Key names looked up when reading a YAML test file.
 */
public class YamlField {
    // The enums objects used to get data from a YAML file
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String TASKS = "tasks";
    public static final String CLIENTS = "clients";
    public static final String STEPS = "steps";

}
