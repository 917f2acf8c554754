package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.ui.MessageWindow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the plugin's actions: they are hidden, or disabled in the project view, while an
 * analysis runs.
 */
public abstract class IntellijAction extends AnAction {
    @Override
    public void update(@NotNull AnActionEvent e) {
        PelsaTecPlugin.updatePvsActionsEnable(e);
    }

    /**
     * The file of the active text editor, saved first so the analyzer reads what the editor shows;
     * null without a project or an editor.
     */
    @Nullable
    protected VirtualFile getCurrentFile(@NotNull AnActionEvent e) {
        final Project project = e.getProject();
        if (project == null) {
            return null;
        }
        final Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        if (editor == null) {
            return null;
        }
        final Document document = editor.getDocument();
        FileDocumentManager.getInstance().saveDocument(document);
        return FileDocumentManager.getInstance().getFile(document);
    }

    protected void showCantFindFileOpenedInEditor() {
        MessageWindow.showIDEInformationDialog("Can't find a file opened in the editor.");
    }
}
