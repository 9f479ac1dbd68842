/*
 * Public class with no fields or methods beyond the default constructor.
 */
package com.s78724507.CPEN431.A4.cache;

public class CustomMap {
}
