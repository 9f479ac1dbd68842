package com.s78724507.CPEN431.A4.tests.logger;

/**
 * NONE only suppresses console output; Logger never checks it for file writes.
 */
public enum LoggingLevel {
    // Production or Default - only logs onto file
    // Debug - logs onto file, and console
    PRODUCTION, DEBUG, NONE
}
