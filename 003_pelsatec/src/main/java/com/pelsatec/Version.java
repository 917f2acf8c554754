/*
 * Holds the version string shown while downloading and unpacking the core.
 */
package com.pelsatec;

public final class Version {
    private Version() {}

    public static final String CURRENT_VERSION = "7.02.32204";
}
