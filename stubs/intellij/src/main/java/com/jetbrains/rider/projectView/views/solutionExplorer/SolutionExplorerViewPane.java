// Stand-in for Rider's SolutionExplorerViewPane: the Solution Explorer, a tree of the solution model
// (WorkspaceModel) whose nodes are ProjectModelEntityReferences. Its popup menu holds the actions added
// to "SolutionExplorerPopupMenu", with the selected files; a double click opens a file in the editor.
package com.jetbrains.rider.projectView.views.solutionExplorer;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.backend.workspace.WorkspaceModel;
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity;
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityReference;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class SolutionExplorerViewPane extends AbstractProjectViewPane {
    @NotNull
    private final JTree tree;

    public SolutionExplorerViewPane(@NotNull Project project) {
        // The tree is built once here from the model and never rebuilt, so later changes to the
        // solution model do not show, unlike Rider's Solution Explorer, which follows them.
        tree = new JTree(node(WorkspaceModel.Companion.getInstance(project).getSolution()));
        tree.setComponentPopupMenu(ActionManager.popupMenu("SolutionExplorerPopupMenu", ActionPlaces.PROJECT_VIEW_POPUP, project,
                () -> Map.of(CommonDataKeys.VIRTUAL_FILE_ARRAY, selectedFiles())));
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                final VirtualFile[] files = selectedFiles();
                if (e.getClickCount() == 2 && files.length == 1 && !files[0].isDirectory()) {
                    FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, files[0], 0), true);
                }
            }
        });
    }

    @NotNull
    private static DefaultMutableTreeNode node(@NotNull ProjectModelEntity entity) {
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ProjectModelEntityReference(entity)) {
            @Override
            public String toString() {
                return String.valueOf(Path.of(entity.getUrl().getPresentableUrl()).getFileName());
            }
        };
        entity.getChildrenEntities().forEach(child -> node.add(node(child)));
        return node;
    }

    @NotNull
    @Override
    public JTree getTree() {
        return tree;
    }

    @Override
    public Object @NotNull [] getSelectedElements() {
        final TreePath[] paths = tree.getSelectionPaths();
        return paths == null ? new Object[0] : Arrays.stream(paths)
                .map(path -> ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject())
                .toArray();
    }

    private VirtualFile @NotNull [] selectedFiles() {
        return Arrays.stream(getSelectedElements())
                .map(element -> LocalFileSystem.getInstance().findFileByPath(
                        ((ProjectModelEntityReference) element).entity().getUrl().getPresentableUrl()))
                .filter(Objects::nonNull)
                .toArray(VirtualFile[]::new);
    }
}
