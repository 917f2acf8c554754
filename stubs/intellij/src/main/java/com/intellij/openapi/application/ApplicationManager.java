// Stand-in for the IntelliJ platform's com.intellij.openapi.application.ApplicationManager: one
// application that runs UI work on Swing's event dispatch thread.
package com.intellij.openapi.application;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.Computable;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public final class ApplicationManager {
    private static final Application APPLICATION = new Application() {
        @Override
        public void invokeLater(@NotNull Runnable runnable) {
            SwingUtilities.invokeLater(runnable);
        }

        @Override
        public void invokeAndWait(@NotNull Runnable runnable) {
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
                return;
            }
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ProcessCanceledException();
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtimeException) {
                    throw runtimeException;
                }
                if (e.getCause() instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException(e.getCause());
            }
        }

        @Override
        public <T> T runReadAction(@NotNull Computable<T> computation) {
            // Runs at once on the calling thread with no lock, unlike the platform, which holds
            // the read lock and waits out any write action.
            return computation.compute();
        }
    };

    private ApplicationManager() {
    }

    @NotNull
    public static Application getApplication() {
        return APPLICATION;
    }
}
