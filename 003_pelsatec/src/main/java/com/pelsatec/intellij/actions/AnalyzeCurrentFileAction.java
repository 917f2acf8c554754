/*
 * Analyzes only the file shown in the selected text editor: it saves that one document, looks up
 * its VirtualFile and queues an AnalyzeTask with a one-element array. Nothing happens when the
 * event has no project or no text editor is selected.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.intellij.AnalyzeTask;

public class AnalyzeCurrentFileAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent event) {
        if (event.getProject() == null) return;
        Editor editor = FileEditorManager.getInstance(event.getProject()).getSelectedTextEditor();
        if (editor == null) return;
        Document currentDoc = editor.getDocument();
        // Only this document is saved, whereas AnalyzeAction saves all open documents.
        FileDocumentManager.getInstance().saveDocument(currentDoc);
        VirtualFile currentFile = FileDocumentManager.getInstance().getFile(currentDoc);
        VirtualFile[] files = new VirtualFile[] { currentFile };
        new AnalyzeTask(event.getProject(), files, false, false).queue();
    }
}
