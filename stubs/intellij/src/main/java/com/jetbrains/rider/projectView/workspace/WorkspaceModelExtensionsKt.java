// Stand-in for Rider's com.jetbrains.rider.projectView.workspace.WorkspaceModelExtensionsKt: the
// solution entity of the workspace model and the entities of a file.
package com.jetbrains.rider.projectView.workspace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.backend.workspace.WorkspaceModel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class WorkspaceModelExtensionsKt {
    private WorkspaceModelExtensionsKt() {
    }

    @NotNull
    public static ProjectModelEntity getSolutionEntity(@NotNull WorkspaceModel model) {
        return model.getSolution();
    }

    @NotNull
    public static List<ProjectModelEntity> getProjectModelEntities(@NotNull WorkspaceModel model, @NotNull VirtualFile file,
                                                                   @NotNull Project project) {
        final List<ProjectModelEntity> found = new ArrayList<>();
        final List<ProjectModelEntity> pending = new ArrayList<>(List.of(model.getSolution()));
        while (!pending.isEmpty()) {
            final ProjectModelEntity entity = pending.remove(pending.size() - 1);
            if (Path.of(entity.getUrl().getPresentableUrl()).equals(file.toNioPath())) {
                found.add(entity);
            }
            pending.addAll(entity.getChildrenEntities());
        }
        return found;
    }
}
