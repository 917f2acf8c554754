package com.pelsatec.runner;

import com.pelsatec.projects.Project;
import com.pelsatec.warnings.Warning;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * Progress and cancellation state for the analysis. getInstance lazily creates a StdOutProgress if
 * no instance exists yet.
 */
public abstract class AnalyzerProgress {
    private static AnalyzerProgress instance;

    /**
     * Set by startProject to the number of unique project files. It is the denominator of
     * getPercents.
     */
    private final AtomicLong totalSources = new AtomicLong();
    private final List<ModuleProgress> modules = new ArrayList<>();

    private final Object cancelledLock = new Object();
    private volatile boolean cancelled = false;
    private Runnable cancellationListener = null;

    public static synchronized AnalyzerProgress getInstance() {
        if (instance == null) {
            instance = new StdOutProgress();
        }
        return instance;
    }

    /**
     * Module progress handler. Implement it to track state of PVS-Studio analysis module
     * @param percents value in [0..100] indicating progress of the analysis
     * @param moduleName module name
     */
    public abstract void progressModule(long percents, @NotNull final String moduleName);

    /**
     * Class progress handler. Implement it to track current state of PVS-Studio analysis
     * @param percents value in [0..100] indicating progress of the analysis
     * @param className name of class
     */
    public abstract void progressClass(long percents, @NotNull final String className);

    /**
     * Callback for each warning, obtained from analyzer. To simplify the use of the warnings in other
     * tools there is a method of obtaining them in JSON objects
     *
     * @param warning warning obtained from PVS-Studio analyzer
     */
    public abstract void printAsRawJson(@NotNull final Warning warning);

    /*
     * @param exception The throwable instance to send
     * @param message Additional message to send
     * @param fullTrace Send full stack-trace with chain of causes instead of only top-level exception
     */
    public abstract void handleException(@NotNull final Throwable exception, @NotNull String message, boolean fullTrace);

    public final void handleException(@NotNull final Throwable exception) {
        handleException(exception, "", true);
    }

    public final void handleException(@NotNull final Throwable exception, @NotNull String message) {
        handleException(exception, message, true);
    }

    public final class ModuleProgress {
        private final com.pelsatec.projects.Module module;
        private final long sources;

        private final AtomicLong startedClasses = new AtomicLong();
        private volatile boolean isFinished = false;

        private ModuleProgress(@NotNull com.pelsatec.projects.Module module) {
            this.module = module;
            this.sources = module.getSourceFilesForAnalysis().size();
        }

        public void startBuild() {
            progressModule(getPercents(), this.module.getName());
        }

        public void finishBuild() {
            /* do nothing */
        }

        public void start() {
            /* do nothing */
        }

        public void finish() {
            isFinished = true;
        }

        public void startClass(@NotNull String name) {
            startedClasses.incrementAndGet();
            progressClass(getPercents(), name);
        }

        public void finishClass() {
            /* do nothing */
        }

        /**
         * Started classes are capped at the module's source count, and a finished module reports
         * its full count. For example, 12 classes started in a 10-file module count as 10.
         */
        public long getProgressCount() {
            if (isFinished)
                return sources;
            return Math.min(sources, startedClasses.get());
        }

        @NotNull
        public AnalyzerProgress getProgress() {
            return AnalyzerProgress.this;
        }
    }

    public void startProject(@NotNull final Project project) {
        totalSources.set(project.getUniqueFiles().size());
    }

    @NotNull
    public ModuleProgress addModule(@NotNull final com.pelsatec.projects.Module module) {
        final ModuleProgress progress = new ModuleProgress(module);
        // The list is guarded by its own monitor because modules are added and percents computed
        // from different threads.
        synchronized (modules) {
            modules.add(progress);
        }
        return progress;
    }

    /**
     * Sums progress over all registered modules. For example, 30 of 120 sources gives 25.
     */
    public long getPercents() {
        synchronized (modules) {
            long totalProgress = modules.stream().mapToLong(ModuleProgress::getProgressCount).sum();
            return (long) (100.0 * totalProgress / totalSources.get());
        }
    }

    public final void onCancellation(Runnable listener) {
        cancellationListener = listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The lock makes the false-to-true change and the listener call happen once. Later calls do
     * nothing more. The listener runs on the calling thread while the lock is held.
     */
    public void cancel() {
        synchronized (cancelledLock) {
            boolean oldValue = cancelled;
            cancelled = true;
            if (!oldValue) {
                Runnable listener = cancellationListener;
                if (listener != null) {
                    listener.run();
                }
            }
        }
    }

    /**
     * Calling cancel here runs the cancellation listener even when only an interrupt was seen,
     * then unwinds with AnalysisCancelledException.
     */
    public void ensureNotCancelled() {
        // Note: the second condition asserts that AnalyzerRunner will be notified
        // even if the analysis is cancelled via Thread.interrupt().
        if (isCancelled() || Thread.currentThread().isInterrupted()) {
            cancel();
            throw new AnalysisCancelledException();
        }
    }

    public boolean hasAnythingToAnalyze() {
        return totalSources.get() > 0;
    }
}
