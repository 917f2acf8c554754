// Stand-in for the IntelliJ platform's com.intellij.openapi.actionSystem.AnAction (no registry serves
// the platform): an action with a template presentation, run from menus built by ActionManager.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction() {
    }

    public AnAction(String text) {
        templatePresentation.setText(text);
    }

    public abstract void actionPerformed(@NotNull AnActionEvent e);

    public void update(@NotNull AnActionEvent e) {
    }

    @NotNull
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    @NotNull
    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }
}
