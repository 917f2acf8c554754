// Stand-in for the IntelliJ platform's com.intellij.openapi.progress.ProgressIndicator.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    void setText(String text);

    void setFraction(double fraction);

    void setIndeterminate(boolean indeterminate);

    boolean isCanceled();

    void checkCanceled() throws ProcessCanceledException;

    void cancel();
}
