/*
 * A menu choice that sets the project's incremental flag to one fixed value and then saves the
 * plugin settings. Its check-mark icon shows whether the stored flag already matches that value.
 */
package com.pelsatec.intellij.actions;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.pelsatec.intellij.PelsaTecPluginImpl;

import org.jetbrains.annotations.NotNull;

public class IncrementalAction extends IntellijAction {
    private final boolean enableIncremental;
    private final PelsaTecPluginImpl pvs;

    @SuppressWarnings("WeakerAccess")
    public IncrementalAction(boolean enableIncremental, PelsaTecPluginImpl pvs) {
        this.pvs = pvs;
        this.enableIncremental = enableIncremental;
        Presentation presentation = getTemplatePresentation();
        presentation.setText(enableIncremental ? "Enabled" : "Disabled");
        presentation.setDescription((String) null);
        // The icon is chosen once, from the setting as it stands at construction. actionPerformed
        // does not change it afterwards.
        presentation.setIcon(pvs.getProjectSettings().getIncremental() == enableIncremental ? AllIcons.Actions.Checked : null);
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent anActionEvent) {
        pvs.getProjectSettings().setIncremental(enableIncremental);
        pvs.savePvsPluginSettings();
    }
}
