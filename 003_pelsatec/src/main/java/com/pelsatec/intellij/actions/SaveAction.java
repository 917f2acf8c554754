/*
 * Saves the warnings back to the report file currently open. It falls back to the Save As dialog
 * when no report is open, or when the open report sits directly in the folder whose name is
 * checked below.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.PelsaTecPlugin;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class SaveAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent event) {
        if (event.getProject() == null) return;
        invoke(event.getProject());
    }

    public static void invoke(@NotNull Project project) {
        String name = project.getComponent(PelsaTecPlugin.class).getOpenedReportFile();
        if (name == null) {
            SaveAsAction.invoke(project);
            return;
        }
        final File logFile = new File(name);
        // A report in that folder is not overwritten here; Save As asks for a new path instead.
        if (logFile.getParentFile().getName().equals(".PVS-Studio")) {
            SaveAsAction.invoke(project);
            return;
        }
        project.getComponent(PelsaTecPlugin.class).save(name);
    }
}
