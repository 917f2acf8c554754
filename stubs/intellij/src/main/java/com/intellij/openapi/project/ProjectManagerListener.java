// Stand-in for the IntelliJ platform's com.intellij.openapi.project.ProjectManagerListener.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public interface ProjectManagerListener {
    default void projectOpened(@NotNull Project project) {
    }
}
