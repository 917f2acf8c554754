// Stand-in for Rider's com.jetbrains.rider.projectView.workspace.ProjectModelEntity: a node of the
// solution model (the solution, a project, a file) with its descriptor, parent and children.
package com.jetbrains.rider.projectView.workspace;

import com.intellij.platform.workspace.storage.url.VirtualFileUrl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectModelEntity {
    @NotNull
    private final VirtualFileUrl url;
    @Nullable
    private final Object descriptor;
    @Nullable
    private final ProjectModelEntity parent;
    private final List<ProjectModelEntity> children = new ArrayList<>();

    public ProjectModelEntity(@NotNull String path, @Nullable Object descriptor, @Nullable ProjectModelEntity parent) {
        this.url = new VirtualFileUrl(path);
        this.descriptor = descriptor;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    @NotNull
    public List<ProjectModelEntity> getChildrenEntities() {
        return children;
    }

    @Nullable
    public Object getDescriptor() {
        return descriptor;
    }

    @Nullable
    public ProjectModelEntity getParentEntity() {
        return parent;
    }

    @NotNull
    public VirtualFileUrl getUrl() {
        return url;
    }
}
