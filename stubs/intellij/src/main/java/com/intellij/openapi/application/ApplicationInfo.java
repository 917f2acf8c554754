// Stand-in for the IntelliJ platform's com.intellij.openapi.application.ApplicationInfo: the version
// of the IDE whose API this stand-in follows (Rider 2024.1).
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public final class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();

    @NotNull
    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    @NotNull
    public String getMajorVersion() {
        return "2024";
    }

    @NotNull
    public String getMinorVersionMainPart() {
        return "1";
    }
}
