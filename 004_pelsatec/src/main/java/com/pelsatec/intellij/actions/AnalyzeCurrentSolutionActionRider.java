/*
 * Analyzes the whole target found by setPathToTarget. Folder mode shows the "check selected items"
 * hint instead, and an empty path is logged as a plugin failure.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.pelsatec.intellij.ui.UIBundle;

import org.jetbrains.annotations.NotNull;

public class AnalyzeCurrentSolutionActionRider extends AnalyzeActionRider {

    /**
     * The flag is passed through to runAnalyze unchanged, so subclasses can reuse this flow with
     * intermodular analysis switched on.
     */
    protected final void actionPerformed_Internal(@NotNull AnActionEvent event, boolean isIntermodularAnalysisEnabled) {
        setPathToTarget(event);

        if (riderMode == RiderMode.Folder) {
            showPleaseUseCheckSelectedItems();
        } else if (!pathToTarget.isEmpty()) {
            runAnalyze(isIntermodularAnalysisEnabled);
        } else {
            pvs.addPluginFailToTable(UIBundle.message("strange_situation_1"));
        }
    }

    public void actionPerformed(@NotNull AnActionEvent e) {
        actionPerformed_Internal(e, false);
    }

}
