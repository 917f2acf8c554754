// Stand-in for the IntelliJ platform's com.intellij.util.PlatformUtils: the IDE is told by the
// system property idea.platform.prefix; this stand-in IDE is Rider unless the property says otherwise.
package com.intellij.util;

public final class PlatformUtils {
    private PlatformUtils() {
    }

    private static String getPlatformPrefix() {
        return System.getProperty("idea.platform.prefix", "Rider");
    }

    public static boolean isIntelliJ() {
        return getPlatformPrefix().equalsIgnoreCase("idea");
    }

    public static boolean isCLion() {
        return getPlatformPrefix().equals("CLion");
    }

    public static boolean isRider() {
        return getPlatformPrefix().equals("Rider");
    }

    public static boolean isWebStorm() {
        return getPlatformPrefix().equals("WebStorm");
    }

    public static boolean isGoIde() {
        return getPlatformPrefix().equals("GoLand");
    }

    public static boolean isPhpStorm() {
        return getPlatformPrefix().equals("PhpStorm");
    }
}
