// Stand-in for the IntelliJ platform's com.intellij.util.EnvironmentUtil: the environment the IDE
// was started with.
package com.intellij.util;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EnvironmentUtil {
    private EnvironmentUtil() {
    }

    @NotNull
    public static Map<String, String> getEnvironmentMap() {
        return System.getenv();
    }

    @Nullable
    public static String getValue(@NotNull String name) {
        return System.getenv(name);
    }
}
