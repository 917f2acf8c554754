/*
 * Runs the open-file analysis from a context menu. The file is the clicked one rather than the one
 * in the editor, and the menu text is adjusted during update.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class AnalyzeOpenFileActionRiderFromContextMenu extends AnalyzeOpenFileActionRider {

        @NotNull
        @Override
        public ActionUpdateThread getActionUpdateThread() {
                // BGT makes the platform call update on a background thread instead of the event
                // dispatch thread.
                return ActionUpdateThread.BGT;
        }

        @Override
        public void update(@NotNull AnActionEvent e) {
                // Base update runs first, and then the context-menu text is set on top of it.
                super.update(e);
                AnalyzeCurrentFileFromContextMenu.updateTextForActionInContextMenu(e);
        }

        @Override
        protected VirtualFile getCurrentFile(@NotNull AnActionEvent e) {
                // The clicked document is saved before its file is returned for analysis.
                AnalyzeCurrentFileFromContextMenu.saveCurrentClickedDocument(e);

                return AnalyzeCurrentFileFromContextMenu.getCurrentClickedFile(e);
        }
}
