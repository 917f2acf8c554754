package com.pelsatec.intellij;

import org.jetbrains.annotations.NotNull;

/**
 * An analysis or suppression run of a plugin edition. It runs in the background once queued, and
 * the runnable given to setOnFinished runs after it on the UI thread.
 */
public interface AnalyzeTask {
    void queue();

    void setOnFinished(@NotNull Runnable onFinished);

    default boolean isCanceled() {
        return false;
    }
}
