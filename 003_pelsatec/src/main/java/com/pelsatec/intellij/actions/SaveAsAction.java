/*
 * Asks for a destination in a save dialog that offers only the json extension and saves the
 * current warnings there through PelsaTecPlugin.save. SaveAction calls the static invoke whenever
 * it has no usable open report path.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.ui.UIBundle;

import org.jetbrains.annotations.NotNull;

public class SaveAsAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent event) {
        if (event.getProject() == null) return;
        invoke(event.getProject());
    }

    public static void invoke(@NotNull Project project) {
        FileSaverDescriptor fileSaverDescriptor =
                new FileSaverDescriptor(UIBundle.message("dialog.save.title"),
                        UIBundle.message("dialog.save_as.description"), new String[] {"json"});
        // Cancelling the dialog returns null and nothing is saved; otherwise the chosen file's
        // absolute path is passed to save.
        final VirtualFileWrapper log = FileChooserFactory.getInstance().createSaveFileDialog(
                fileSaverDescriptor, project).save(null, "PVS-Studio");
        if (log == null) return;
        final PelsaTecPlugin pvsComponent = project.getComponent(PelsaTecPlugin.class);
        pvsComponent.save(log.getFile().getAbsolutePath());
    }
}
