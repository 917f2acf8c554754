// Stand-in for the IntelliJ platform's com.intellij.openapi.project.VetoableProjectManagerListener:
// asked before a project closes; false keeps it open.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface VetoableProjectManagerListener extends ProjectManagerListener {
    boolean canClose(@NotNull Project project);
}
