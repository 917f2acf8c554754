// Stand-in for the IntelliJ platform's com.intellij.openapi.actionSystem.AnActionEvent: the project,
// the place, the presentation being updated and the data (selected files) of one action call.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnActionEvent {
    @Nullable
    private final Project project;
    @NotNull
    private final String place;
    @NotNull
    private final Presentation presentation;
    @NotNull
    private final Map<DataKey<?>, ?> data;

    public AnActionEvent(@Nullable Project project, @NotNull String place, @NotNull Presentation presentation,
                         @NotNull Map<DataKey<?>, ?> data) {
        this.project = project;
        this.place = place;
        this.presentation = presentation;
        this.data = data;
    }

    @Nullable
    public Project getProject() {
        return project;
    }

    @NotNull
    public String getPlace() {
        return place;
    }

    @NotNull
    public Presentation getPresentation() {
        return presentation;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getData(@NotNull DataKey<T> key) {
        // Data comes only from the map given at construction; the platform asks the data providers
        // of the component instead.
        return (T) data.get(key);
    }
}
