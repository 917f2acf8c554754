package com.pelsatec.intellij.utils;

import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.PelsaTecPluginImpl;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Unreal Engine projects: a solution folder holding a .uproject file. Their analysis runs through
 * the engine's build, whose log the plugin loads after the build.
 */
public final class UnrealEngineUtils {
    public static boolean isUnrealEngineActionSubscribed = false;

    private UnrealEngineUtils() {
    }

    /**
     * The .uproject file in the project folder, or "" when there is none.
     */
    @NotNull
    public static String getUnrealProjectTarget(@NotNull Project project) {
        final String basePath = project.getBasePath();
        final File[] uprojects = basePath == null ? null : new File(basePath).listFiles((dir, name) -> name.endsWith(".uproject"));
        return uprojects == null ? "" : Arrays.stream(uprojects).filter(Objects::nonNull).map(File::getAbsolutePath).sorted().findFirst().orElse("");
    }

    public static boolean isUnrealEngineProject(@NotNull PelsaTecPluginImpl pelsaTec, @NotNull Project project) {
        return !getUnrealProjectTarget(project).isEmpty();
    }

    /**
     * This IDE reports no build events, so the log is opened by hand (Open Report, .pvslog); the
     * hook is only marked as set up.
     */
    public static void addAfterBuildUnrealEngineAction(@NotNull PelsaTecPluginImpl pelsaTec) {
        isUnrealEngineActionSubscribed = true;
    }
}
