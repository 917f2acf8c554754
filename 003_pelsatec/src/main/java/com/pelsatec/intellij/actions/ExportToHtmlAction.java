package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.JsonProject;
import com.pelsatec.PelsaTecInvoker;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.ui.UIBundle;

import org.jetbrains.annotations.NotNull;

public class ExportToHtmlAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent event) {
        if (event.getProject() == null) return;
        invoke(event.getProject());
    }

    public static void invoke(@NotNull Project project) {
        // The descriptor allows a single folder only, not files; its path becomes the conversion
        // destination.
        final VirtualFile log = FileChooser.chooseFile(new FileChooserDescriptor(
                false, true, false, false,
                false, false)
                .withTitle(UIBundle.message("dialog.export.title"))
                .withDescription(UIBundle.message("dialog.export_to_html.description")), project, null);
        if (log == null) return;
        final PelsaTecPlugin pvsComponent = project.getComponent(PelsaTecPlugin.class);
        // Converts the report currently open, or the project's report.json when no report is open.
        String sourceFile = pvsComponent.getOpenedReportFile() != null
                ? pvsComponent.getOpenedReportFile()
                : pvsComponent.getConfig().projectFile("report.json");
        // The report is saved before conversion so the HTML reflects the warnings as they are in
        // the IDE now.
        pvsComponent.save(sourceFile, false);
        // The conversion fields are set on a new AnalyzerConfig built from the plugin's config,
        // not on the plugin's own object.
        AnalyzerConfig config = new AnalyzerConfig(pvsComponent.getConfig());
        config.convert = "toFullhtml";
        config.srcConvert = sourceFile;
        config.dstConvert = log.getPath();
        new PelsaTecInvoker().run(new JsonProject(), config);
    }
}
