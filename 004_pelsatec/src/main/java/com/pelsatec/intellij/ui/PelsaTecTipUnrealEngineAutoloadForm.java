/*
 * Offers to turn on automatic loading of the Unreal Engine log. The offer appears at most once per
 * session, and only while the project's grid state still wants the tip. Pressing OK disables the
 * tip permanently, sets AutoloadUnrealEngineLog in the plugin configuration and saves the plugin
 * settings. Ticking the checkbox without OK only disables the tip.
 */
package com.pelsatec.intellij.ui;

import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.ApplicationSettings;
import com.pelsatec.intellij.PelsaTecPlugin;

import org.jetbrains.annotations.NotNull;

public class PelsaTecTipUnrealEngineAutoloadForm extends PelsaTecTipForm {
    private static boolean wasShownUnrealEngineTipInCurrentSession = false;

    public PelsaTecTipUnrealEngineAutoloadForm(@NotNull Project project) {
        super("/icons/tipUnrealEngineAutoload.png",
                UIBundle.message("settings.autoload_ue_log.autoload_option_enable_message"),
                project,
                false);

        // Relabels the OK button, because pressing it enables the option rather than merely
        // closing the tip.
        buttonOK.setText("Yes, enable");
    }

    public void showIfNeeded(@NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin) {
        if (wasShownUnrealEngineTipInCurrentSession) {
            return;
        }

        PelsaTecWarningsForm warningsForm = PelsaTecWarningsFormFactory.getPelsaTecWarningsForm(pelsaTecPlugin.getProject());
        if (warningsForm == null) {
            return;
        }

        GridState gridState = warningsForm.getPelsaTec().getOrLoadGridState();
        if (!gridState.showTipUnrealEngineAutoload) {
            return;
        }

        wasShownUnrealEngineTipInCurrentSession = true;
        dialog.setVisible(true);

        // Either choice stops the tip from coming back. Closing the dialog any other way without
        // the checkbox leaves the tip enabled for the next session.
        if (dontCheckBox.isSelected() || statusCode == PelsaTecTipForm.StatusCode.OK) {
            gridState.showTipUnrealEngineAutoload = false;
            gridState.save(warningsForm.getPelsaTec());

            if (statusCode == PelsaTecTipForm.StatusCode.OK) {
                // The cast assumes the plugin's config is ApplicationSettings; any other config
                // type throws ClassCastException here.
                ApplicationSettings settings = (ApplicationSettings) pelsaTecPlugin.getConfig();
                settings.AutoloadUnrealEngineLog = true;
                pelsaTecPlugin.savePvsPluginSettings();
            }
        }
    }
}
