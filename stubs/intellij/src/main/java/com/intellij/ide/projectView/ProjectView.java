// Stand-in for the IntelliJ platform's com.intellij.ide.projectView.ProjectView: this stand-in IDE has
// no project tree, so there is no current pane.
package com.intellij.ide.projectView;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectView {
    private static final ProjectView INSTANCE = new ProjectView();

    @NotNull
    public static ProjectView getInstance(@NotNull Project project) {
        return INSTANCE;
    }

    @Nullable
    public AbstractProjectViewPane getCurrentProjectViewPane() {
        return null;
    }
}
