// Stand-in for the IntelliJ platform's com.intellij.openapi.command.WriteCommandAction: document edits
// run on the UI thread.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WriteCommandAction {
    private WriteCommandAction() {
    }

    public static void runWriteCommandAction(@Nullable Project project, @NotNull Runnable runnable) {
        ApplicationManager.getApplication().invokeAndWait(runnable);
    }
}
