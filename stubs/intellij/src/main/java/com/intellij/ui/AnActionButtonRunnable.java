// Stand-in for the IntelliJ platform's com.intellij.ui.AnActionButtonRunnable.
package com.intellij.ui;

@FunctionalInterface
public interface AnActionButtonRunnable {
    void run(AnActionButton button);
}
