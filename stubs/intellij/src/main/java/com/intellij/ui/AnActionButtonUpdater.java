// Stand-in for the IntelliJ platform's com.intellij.ui.AnActionButtonUpdater.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;

@FunctionalInterface
public interface AnActionButtonUpdater {
    boolean isEnabled(AnActionEvent e);
}
