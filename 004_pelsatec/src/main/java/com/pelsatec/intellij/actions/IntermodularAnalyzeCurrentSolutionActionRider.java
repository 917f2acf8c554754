/*
 * Runs the current-solution analysis with intermodular analysis on, after showing the intermodular
 * tip if needed.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.ui.PelsaTecTipIntermodularAnalysis;

import org.jetbrains.annotations.NotNull;

public class IntermodularAnalyzeCurrentSolutionActionRider extends AnalyzeCurrentSolutionActionRider {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();

        // Without a project neither the tip nor the analysis runs.
        if (project == null) {
            return;
        }

        new PelsaTecTipIntermodularAnalysis(project).showIfNeeded();

        actionPerformed_Internal(e, true);
    }

}
