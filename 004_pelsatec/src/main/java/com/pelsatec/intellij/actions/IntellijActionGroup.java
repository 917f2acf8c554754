package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.pelsatec.intellij.PelsaTecPlugin;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the plugin's action groups: hidden, or disabled in the project view, while an analysis
 * runs.
 */
public abstract class IntellijActionGroup extends ActionGroup {
    @Override
    public void update(@NotNull AnActionEvent e) {
        PelsaTecPlugin.updatePvsActionsEnable(e);
    }
}
