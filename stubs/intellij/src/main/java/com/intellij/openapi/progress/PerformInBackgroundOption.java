// Stand-in for the IntelliJ platform's com.intellij.openapi.progress.PerformInBackgroundOption.
package com.intellij.openapi.progress;

@FunctionalInterface
public interface PerformInBackgroundOption {
    PerformInBackgroundOption DEAF = () -> false;
    PerformInBackgroundOption ALWAYS_BACKGROUND = () -> true;

    boolean shouldStartInBackground();
}
