/*
 * Tells which operating system the JVM runs on, and whether a Windows or macOS host is 64-bit ARM,
 * using the constants of Commons Lang's SystemUtils.
 */
package com.pelsatec;

import org.apache.commons.lang3.SystemUtils;

public final class PvsOSUtils {
    private PvsOSUtils() {
    }

    public static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static boolean isMac() {
        return SystemUtils.IS_OS_MAC;
    }

    /**
     * Unix other than macOS.
     */
    public static boolean isUnix() {
        // IS_OS_UNIX is also true on macOS, so macOS is excluded here.
        return SystemUtils.IS_OS_UNIX && !SystemUtils.IS_OS_MAC;
    }

    public static boolean isMacArm() {
        return isMac() && isArm();
    }

    public static boolean isWindowsArm() {
        return isWindows() && isArm();
    }

    // Both spellings of the 64-bit ARM architecture.
    private static boolean isArm() {
        return SystemUtils.OS_ARCH.contains("arm64") || SystemUtils.OS_ARCH.contains("aarch64");
    }
}
