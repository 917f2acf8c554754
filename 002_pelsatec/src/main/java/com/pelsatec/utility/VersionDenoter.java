/*
 * Holds one compile-time flag, isBeta, fixed to true.
 */
package com.pelsatec.utility;

public class VersionDenoter {
    public static final boolean isBeta = true;
}
