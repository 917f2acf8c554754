// Stand-in for the IntelliJ platform's com.intellij.openapi.application.Application: the UI thread
// is Swing's event dispatch thread.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;

import org.jetbrains.annotations.NotNull;

public interface Application {
    void invokeLater(@NotNull Runnable runnable);

    void invokeAndWait(@NotNull Runnable runnable);

    <T> T runReadAction(@NotNull Computable<T> computation);
}
