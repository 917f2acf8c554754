// Stand-in for the IntelliJ platform's com.intellij.ide.projectView.ProjectView: the project's one pane
// is Rider's Solution Explorer.
package com.intellij.ide.projectView;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.project.Project;
import com.jetbrains.rider.projectView.views.solutionExplorer.SolutionExplorerViewPane;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps one fixed Solution Explorer pane per project; the platform's project view lets the user
 * switch between panes.
 */
public final class ProjectView {
    private static final Map<Project, ProjectView> VIEWS = new WeakHashMap<>();

    @NotNull
    private final SolutionExplorerViewPane pane;

    private ProjectView(@NotNull Project project) {
        pane = new SolutionExplorerViewPane(project);
    }

    @NotNull
    public static synchronized ProjectView getInstance(@NotNull Project project) {
        return VIEWS.computeIfAbsent(project, ProjectView::new);
    }

    @NotNull
    public AbstractProjectViewPane getCurrentProjectViewPane() {
        return pane;
    }
}
