// Stand-in for the IntelliJ platform's com.intellij.openapi.progress.Task: queue() runs the task on
// its own thread with a progress window, then onFinished() on the UI thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.util.ProgressWindow;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
    @Nullable
    private final Project project;
    @NotNull
    private final String title;
    private final boolean canBeCancelled;

    protected Task(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
        this.project = project;
        this.title = title;
        this.canBeCancelled = canBeCancelled;
    }

    public final Project getProject() {
        return project;
    }

    public abstract void run(@NotNull ProgressIndicator indicator);

    public void onFinished() {
    }

    public void queue() {
        final ProgressWindow indicator = new ProgressWindow(title, canBeCancelled);
        new Thread(() -> {
            try {
                run(indicator);
            } catch (ProcessCanceledException ignored) {
                // a cancelled task just stops
            } catch (Throwable throwable) {
                // Only printed in this stub; IntelliJ passes such an error to the task's
                // onThrowable.
                throwable.printStackTrace();
            } finally {
                indicator.stop();
                ApplicationManager.getApplication().invokeLater(this::onFinished);
            }
        }, title).start();
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled,
                              @Nullable PerformInBackgroundOption backgroundOption) {
            super(project, title, canBeCancelled);
        }
    }
}
