// Stand-in for the IntelliJ platform's com.intellij.ui.AnActionButton: a button of a table's toolbar.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class AnActionButton extends AnAction {
    @NotNull
    private final AnActionButtonRunnable runnable;

    AnActionButton(@NotNull String text, @NotNull AnActionButtonRunnable runnable) {
        super(text);
        this.runnable = runnable;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        runnable.run(this);
    }
}
