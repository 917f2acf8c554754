/*
 * Supplies one enabling and one disabling IncrementalAction, both bound to the current project's
 * plugin component.
 */
package com.pelsatec.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.PelsaTecPluginImpl;
import com.pelsatec.intellij.actions.IncrementalAction;
import com.pelsatec.intellij.actions.IntellijActionGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IncrementalActionGroup extends IntellijActionGroup {
    @SuppressWarnings("WeakerAccess")
    @NotNull
    @Override
    public AnAction[] getChildren(@Nullable final AnActionEvent anActionEvent) {
        // With no event or no project there is no component to look up, so the submenu is returned
        // empty.
        if (anActionEvent == null || anActionEvent.getProject() == null)
            return new AnAction[0];

        final PelsaTecPluginImpl pvs = (PelsaTecPluginImpl) anActionEvent.getProject().getComponent(PelsaTecPlugin.class);

        // New actions are built on each call, so each one reads the current setting when it picks
        // its check mark.
        return new AnAction[]{
                new IncrementalAction(true, pvs),
                new IncrementalAction(false, pvs),
        };
    }
}
