/*
 * Marker interface with no members; ServerManager implements it.
 */
package com.s78724507.CPEN431.A4.server;

public interface Server {
}
