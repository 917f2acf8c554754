/*
 * Exports the current warnings to a file chosen in a save dialog. The offered extensions come from
 * every WarningsFormatFactory format except JSON, and the chosen absolute path goes to
 * PelsaTecPlugin.export. actionPerformed only checks for a project and delegates to the public
 * static invoke, which can be called with a project directly.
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
import com.pelsatec.warnings.JsonFormat;
import com.pelsatec.warnings.WarningsFormatFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ExportToAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent event) {
        if (event.getProject() == null) return;
        invoke(event.getProject());
    }

    public static void invoke(@NotNull Project project) {
        List<String> extensions = new ArrayList<>();
        WarningsFormatFactory.getFormats();
        // JSON formats are filtered out here, and each remaining format may add several extensions
        // to the list.
        WarningsFormatFactory.getFormats().stream().filter(format -> !(format instanceof JsonFormat))
                .forEach(format -> extensions.addAll(Arrays.asList(format.extensions())));
        // Reverse alphabetical order fixes how the extensions appear in the dialog, so names
        // starting with x come before those starting with h.
        extensions.sort(Collections.reverseOrder());

        FileSaverDescriptor fileSaverDescriptor =
                new FileSaverDescriptor(UIBundle.message("dialog.export.title"),
                        UIBundle.message("dialog.export_to.description"), extensions.toArray(new String[0]));
        // A null base directory leaves the starting folder to the dialog; cancelling returns null,
        // which ends the method at the next check.
        final VirtualFileWrapper log = FileChooserFactory.getInstance().createSaveFileDialog(
                fileSaverDescriptor, project).save(null, "PVS-Studio");
        if (log == null) return;
        final PelsaTecPlugin<?, ?> pvsComponent = project.getComponent(PelsaTecPlugin.class);
        // The writer is chosen by the extension, unlike the JSON save in SaveAsAction.
        pvsComponent.export(log.getFile().getAbsolutePath());
    }
}
