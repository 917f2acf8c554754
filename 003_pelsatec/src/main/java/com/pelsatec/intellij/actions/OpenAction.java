/*
 * Opens a warnings report picked in a file chooser and loads it in a background task. First it
 * records the path in a JSON list of recently opened reports kept in
 * PelsaTecPlugin.RECENT_OPENED_ANALYZER_REPORTS_FILE. The list is updated before loading starts,
 * so a path enters it even if loading later fails.
 */
package com.pelsatec.intellij.actions;

import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.intellij.PelsaTecPlugin;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

public class OpenAction extends AnAction {
    /**
     * Keeps the list newest first with at most ten entries. If the file does not exist, the list
     * holds only the new path. A read IOException returns without writing anything, and write
     * errors are ignored.
     */
    private void updateRecentLogs(VirtualFile newLog) {
        final String newPath = newLog.getCanonicalPath();
        Deque<String> recent = new ArrayDeque<>();
        if (!PelsaTecPlugin.RECENT_OPENED_ANALYZER_REPORTS_FILE.exists()) {
            recent.push(newPath);
        } else {
            try (JsonReader reader = new JsonReader(new FileReader(PelsaTecPlugin.RECENT_OPENED_ANALYZER_REPORTS_FILE))) {
                // A null parse result is replaced by an empty deque so the contains and push calls
                // below still work.
                recent = new GsonBuilder().setLenient().create().fromJson(reader, Deque.class);
                if (recent == null) {
                    recent = new ArrayDeque<>();
                }
                // A path already in the list moves to the front instead of appearing twice.
                if (recent.contains(newPath)) {
                    recent.remove(newPath);
                    recent.push(newPath);
                } else {
                    // At ten or more entries the oldest one, at the tail, is dropped before
                    // pushing, so 10 entries become 9 and then 10 again.
                    if (recent.size() > 9)
                        recent.removeLast();
                    recent.push(newPath);
                }
            } catch (IOException ignored) {
                return;
            }
        }
        try (FileWriter writer = new FileWriter(PelsaTecPlugin.RECENT_OPENED_ANALYZER_REPORTS_FILE)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(recent, writer);
        } catch (IOException ignored) {
        }
    }

    @Override
    public void actionPerformed(AnActionEvent event) {
        if (event.getProject() == null) return;
        // The chooser accepts a single file, no folders, and lists only files that the plugin's
        // openReportFileFilter accepts.
        final VirtualFile log = FileChooser.chooseFile(new FileChooserDescriptor(
                true, false, false, false,
                false, false)
                .withFileFilter(event.getProject().getComponent(PelsaTecPlugin.class)::openReportFileFilter), event.getProject(), null);
        if (log == null) return;
        updateRecentLogs(log);
        final PelsaTecPlugin<?, ?> pvsComponent = event.getProject().getComponent(PelsaTecPlugin.class);
        // The chosen path and the task's progress indicator are passed to openInBackground, so the
        // report is read off the calling thread.
        PelsaTecPlugin.runNewTaskBackgroundable(event.getProject(), indicator -> pvsComponent.openInBackground(log.getPath(), indicator), true);
    }
}
