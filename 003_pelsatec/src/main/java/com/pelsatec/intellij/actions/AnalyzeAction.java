/*
 * Saves every open document, then queues an AnalyzeTask for the project; the file list depends on
 * where the action was invoked.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.intellij.AnalyzeTask;

public class AnalyzeAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent event) {
        if (event.getProject() == null) return;
        // Unsaved edits in every open editor are written to disk before the task is queued.
        FileDocumentManager.getInstance().saveAllDocuments();
        VirtualFile[] files;
        // A main-menu invocation passes null instead of a selection; any other place passes
        // whatever VIRTUAL_FILE_ARRAY holds, which can itself be null.
        switch (event.getPlace()) {
            case ActionPlaces.MAIN_MENU:
                files = null;
                break;
            default:
                files = event.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
                break;
        }

        new AnalyzeTask(event.getProject(), files, false,  false).queue();
    }
}
