/*
 * Exports the warnings as an HTML report into a folder the user picks. The output path is that
 * folder joined with the plugin's default report name plus ".html", and it is handed to
 * PelsaTecPlugin.export.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.ui.UIBundle;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class ExportToHtmlAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent event) {
        if (event.getProject() == null) return;
        invoke(event.getProject());
    }

    public static void invoke(@NotNull Project project) {
        // The six flags allow folders only: no files, no jars, no jar contents and no multiple
        // selection; cancelling returns null.
        final VirtualFile log = FileChooser.chooseFile(new FileChooserDescriptor(
                false, true, false, false,
                false, false)
                .withTitle(UIBundle.message("dialog.export.title"))
                .withDescription(UIBundle.message("dialog.export_to_html.description")), project, null);
        if (log == null) return;
        final PelsaTecPlugin<?, ?> pvsComponent = project.getComponent(PelsaTecPlugin.class);
        // The report is written as one HTML page, named after the project, into the chosen folder.
        pvsComponent.export(new File(log.getPath(), pvsComponent.getDefaultReportFileNameWithoutExtension() + ".html").getPath());
    }
}
