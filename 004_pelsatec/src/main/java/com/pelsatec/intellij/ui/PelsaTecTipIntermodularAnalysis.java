/*
 * Shows the intermodular-analysis tip dialog at most once per running session, and only when a
 * warnings form exists for the project and its saved grid state still asks for the tip. The
 * session flag is static, so it is shared by all projects in the same session.
 */
package com.pelsatec.intellij.ui;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class PelsaTecTipIntermodularAnalysis extends PelsaTecTipForm {
    @NotNull
    private final Project mProject;
    private static boolean wasShownIntermodularAnalysisTipInCurrentSession = false;

    public PelsaTecTipIntermodularAnalysis(@NotNull Project project) {
        super("/icons/tipIntermodularAnalysis.png",
              UIBundle.message("intermodular_analysis.tip.text"),
              project,
              true);

        this.mProject = project;
    }

    public void showIfNeeded() {
        if (wasShownIntermodularAnalysisTipInCurrentSession) {
            return;
        }

        PelsaTecWarningsForm warningsForm = PelsaTecWarningsFormFactory.getPelsaTecWarningsForm(mProject);
        if (warningsForm == null) {
            return;
        }

        GridState gridState = warningsForm.getPelsaTec().getOrLoadGridState();
        if (!gridState.showTipIntermodularAnalysis) {
            return;
        }

        // The flag is set before the dialog opens, so any call after this point returns early.
        wasShownIntermodularAnalysisTipInCurrentSession = true;
        dialog.setVisible(true);

        // The checkbox is read only after setVisible returns. Ticking it clears the persisted
        // flag, so later sessions skip the tip too.
        if (dontCheckBox.isSelected()) {
            gridState.showTipIntermodularAnalysis = false;
            gridState.save(warningsForm.getPelsaTec());
        }
    }
}
