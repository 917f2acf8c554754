/*
 * Exit codes of the analyzer process, which the invoker compares with the child process's exit
 * status.
 */
package com.pelsatec;

public final class ReturnCodes {
    public static final int OK = 0;
    public static final int COMMON_ERROR = 1000;
    public static final int INVALID_CONFIG = 1001;
    public static final int INVALID_LICENSE = 1002;
    public static final int FAIL_ON_WARNINGS = 1003;

    private ReturnCodes() {
    }
}
