/*
 * Reuses AnalyzeAction's shared actionPerformed_Internal path and differs from it only by passing
 * true as its flag.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class IntermodularAnalyzeAction extends AnalyzeAction {
    @Override
    public void actionPerformed(@NotNull final AnActionEvent event) {
        actionPerformed_Internal(event, true);
    }
}
