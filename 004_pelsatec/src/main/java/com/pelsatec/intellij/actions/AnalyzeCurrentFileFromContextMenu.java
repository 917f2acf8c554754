/*
 * Static helpers for context-menu check actions. They read the clicked file from the action event,
 * save its document before a check, and put the file name into the menu item. Each does nothing
 * when the event carries no file.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers of the "check file" actions of a context menu, which work on the clicked file.
 */
public final class AnalyzeCurrentFileFromContextMenu {
    private AnalyzeCurrentFileFromContextMenu() {
    }

    @Nullable
    public static VirtualFile getCurrentClickedFile(@NotNull AnActionEvent e) {
        // Null when the event's data context holds no virtual file.
        return e.getData(CommonDataKeys.VIRTUAL_FILE);
    }

    public static void saveCurrentClickedDocument(@NotNull AnActionEvent e) {
        final VirtualFile file = getCurrentClickedFile(e);
        if (file != null) {
            // getDocument returns null for a file with no text document, such as a binary file,
            // and then nothing is saved.
            final Document document = FileDocumentManager.getInstance().getDocument(file);
            if (document != null) {
                // Writes unsaved editor changes to disk, so a check that reads the file sees them.
                FileDocumentManager.getInstance().saveDocument(document);
            }
        }
    }

    /**
     * Names the clicked file in the item, for example "Check 'Program.cs'".
     */
    public static void updateTextForActionInContextMenu(@NotNull AnActionEvent e) {
        final VirtualFile file = getCurrentClickedFile(e);
        // Without a file, the item keeps the text it already had.
        if (file != null) {
            e.getPresentation().setText("Check '" + file.getName() + "'");
        }
    }
}
