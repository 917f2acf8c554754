// Stand-in for the IntelliJ platform's com.intellij.openapi.actionSystem.ActionGroup: a group whose
// children are asked for each time its menu is built; a popup group becomes a submenu.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionGroup extends AnAction {
    private boolean popup;

    public abstract AnAction @NotNull [] getChildren(@Nullable AnActionEvent e);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
    }

    public boolean isPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }
}
