// Stand-in for Rider's com.jetbrains.rider.projectView.workspace.ProjectModelEntityReference: a node
// of the Solution Explorer tree pointing at its entity.
package com.jetbrains.rider.projectView.workspace;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public record ProjectModelEntityReference(@NotNull ProjectModelEntity entity) {
    @NotNull
    public ProjectModelEntity getEntity(@NotNull Project project) {
        return entity;
    }
}
