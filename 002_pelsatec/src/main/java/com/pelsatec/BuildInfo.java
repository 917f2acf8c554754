/*
 * Holds the build's version string as a compile-time constant.
 */
package com.pelsatec;

public class BuildInfo
{
    public static final String VERSION = "7.39.100930";
}
