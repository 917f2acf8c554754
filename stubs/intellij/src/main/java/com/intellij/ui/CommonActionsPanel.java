// Stand-in for the IntelliJ platform's com.intellij.ui.CommonActionsPanel: the toolbar of a decorated
// table.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionToolbar;

import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

public class CommonActionsPanel extends JToolBar {
    @NotNull
    private final ActionToolbar toolbar;

    CommonActionsPanel(@NotNull ActionToolbar toolbar) {
        this.toolbar = toolbar;
        setFloatable(false);
    }

    @NotNull
    public ActionToolbar getToolbar() {
        return toolbar;
    }
}
