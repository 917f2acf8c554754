/*
 * Prepares and runs the analysis of one module in two phases. The first phase builds the module,
 * its graph model and its annotations, timing them in Benchmark. It then turns each top-level,
 * non-excluded type into an AnalyzerWorker task and returns those tasks in a ModuleWorker.
 * ModuleWorker.runClassesAnalysisTasksFromModule runs every task on the shared pool and then
 * finishes progress and clears the module. When the native-check flag is set, native libraries
 * must not be loaded before the first phase and must be loaded before the second, so
 * NativeLoader.load has to run between them.
 */
package com.pelsatec.runner;

import com.pelsatec.PelsaTecBuildException;
import com.pelsatec.PelsaTecException;
import com.pelsatec.annotation.AnnotationProcessor;
import com.pelsatec.projects.Module;
import com.pelsatec.warnings.SuppressBase;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningsSet;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.declaration.CtType;

public class ModuleModelBuilder {

    @NotNull
    private static final Logger logger = LoggerFactory.getLogger(ModuleModelBuilder.class);
    @NotNull
    private final WarningsSet warnings;
    @NotNull
    private final Module module;
    @NotNull
    private final ExecutorService threadPool;
    private final AnalyzerProgress.ModuleProgress moduleProgress;
    @NotNull
    private final AnalyzerProgress progress;
    @NotNull
    private final SuppressBase suppressBase;
    /**
     * Turns on the native-library ordering checks that both phases perform.
     */
    private final boolean checkNativeLibrariesLoadedCorrected;
    private final AnnotationProcessor annotationProcessor;

    /**
     * The overall progress is taken from the module progress: it is used for cancellation and
     * exception handling, while moduleProgress tracks this module alone.
     */
    protected ModuleModelBuilder(
            @NotNull AnalyzerProgress.ModuleProgress progress,
            @NotNull ExecutorService pool,
            @NotNull Module module,
            @NotNull WarningsSet warnings,
            @NotNull SuppressBase suppressBase,
            @NotNull AnnotationProcessor annotationProcessor,
            boolean checkNativeLibrariesLoadedCorrected
    ) {
        logger.debug(module.getName());
        this.warnings = warnings;
        this.suppressBase = suppressBase;
        this.module = module;
        this.threadPool = pool;
        this.progress = progress.getProgress();
        this.moduleProgress = progress;
        this.annotationProcessor = annotationProcessor;
        this.checkNativeLibrariesLoadedCorrected = checkNativeLibrariesLoadedCorrected;
    }

    @Nullable
    protected ModuleWorker createModuleWorkerWithBuiltModelAndAnalyzeTasksForModule() {
        // Decides which catch path a Throwable takes: a fatal build error or a warning with a null
        // result.
        boolean buildSuccess = false;
        try {
            // This check sits inside the try while buildSuccess is still false, so the exception
            // reaches the caller wrapped in PelsaTecBuildException.
            if (checkNativeLibrariesLoadedCorrected && NativeLoader.isLoaded()) {
                throw new PelsaTecException("Native libs must not be loaded before " +
                        "calling the ModuleModelBuilder.createModuleWorkerWithBuiltModelAndAnalyzeTasksForModule method.");
            }

            // A cancellation here is swallowed by the first catch, and the method returns null.
            progress.ensureNotCancelled();

            moduleProgress.startBuild();
            long start = System.currentTimeMillis();
            // Benchmark.build adds this time both to the module's entry and to the "Building
            // model" step.
            module.build();
            Benchmark.instance().build(module.getName(), System.currentTimeMillis() - start);
            moduleProgress.finishBuild();

            // Building the graph model is not timed.
            module.buildGraphModel();

            start = System.currentTimeMillis();
            annotationProcessor.annotateModel(module.getModel());
            Benchmark.instance().annotate(module.getName(), System.currentTimeMillis() - start);

            // Failures before this point (build, graph or annotation) abort with
            // PelsaTecBuildException. Later failures become a warning and a null result.
            buildSuccess = true;

            // This second cancellation check falls after buildSuccess is set but is caught before
            // the Throwable branch, so it also just yields null.
            progress.ensureNotCancelled();

            // Only top-level types that are not excluded become tasks. The list is unmodifiable
            // and is empty when no type qualifies.
            final List<Callable<Object>> moduleAnalyzeTasks = module.getModel().getAllTypes()
                    .stream()
                    .filter(CtType::isTopLevel)
                    .filter(ctTopType -> !module.isExcluded(ctTopType))
                    .map(ctTopType -> new AnalyzerWorker(this.moduleProgress, this.module, ctTopType, suppressBase))
                    .map(Executors::callable)
                    .collect(Collectors.toUnmodifiableList());

            return new ModuleWorker(this, moduleAnalyzeTasks, checkNativeLibrariesLoadedCorrected);
        } catch (AnalysisCancelledException ignore) {
        } catch (Throwable e) {
            // Any Throwable before the model is ready, including Errors, is rethrown with the
            // module name. Afterwards the failure is only reported and recorded.
            if (!buildSuccess) {
                throw new PelsaTecBuildException(String.format(
                        "Unable to start the analysis on '%s' module.",
                        module.getName()
                ), e);
            }
            // Unlike the analysis phase, this warning gets no added stack trace.
            Warning warning = new Warning(e);
            progress.handleException(e);
            warnings.add(warning);
        }

        // Null means the module was cancelled or failed after its build, so callers must skip it.
        return null;
    }

    /**
     * Holds the builder so the tasks can reach its pool, progress, warnings and module.
     */
    protected static class ModuleWorker {
        @NotNull
        private final ModuleModelBuilder moduleModelBuilder;
        private final List<Callable<Object>> moduleAnalyzeTasks;
        private final boolean checkNativeLibrariesLoadedCorrected;

        /**
         * Private, so it is only created by the builder once the model is built.
         */
        private ModuleWorker(@NotNull ModuleModelBuilder moduleModelBuilder, @NotNull List<Callable<Object>> moduleAnalyzeTasks, boolean checkNativeLibrariesLoadedCorrected) {
            this.moduleModelBuilder = moduleModelBuilder;
            this.moduleAnalyzeTasks = moduleAnalyzeTasks;
            this.checkNativeLibrariesLoadedCorrected = checkNativeLibrariesLoadedCorrected;
        }

        public void runClassesAnalysisTasksFromModule() {
            try {
                // This is the reverse of the builder's check: here the native libraries are
                // required to be loaded already.
                if (checkNativeLibrariesLoadedCorrected && !NativeLoader.isLoaded()) {
                    throw new PelsaTecException("Native libs must be loaded before " +
                            "calling the ModuleWorker.runModuleClassesAnalyzeTasks method.");
                }

                moduleModelBuilder.progress.ensureNotCancelled();
                moduleModelBuilder.moduleProgress.start();

                // invokeAll blocks until every task ends. Exceptions thrown inside tasks are kept
                // in the returned futures, which are discarded, so they do not reach the catches
                // below.
                moduleModelBuilder.threadPool.invokeAll(moduleAnalyzeTasks);
            } catch (AnalysisCancelledException ignore) {
            } catch (InterruptedException e) {
                // Interruption cancels the whole analysis and restores the thread's interrupt flag
                // for callers.
                moduleModelBuilder.progress.cancel();
                Thread.currentThread().interrupt();
            } catch (RejectedExecutionException e) {
                // The pool refused the tasks, for example after shutdown, so the analysis is
                // cancelled.
                moduleModelBuilder.progress.cancel();
            } catch (Throwable e) {
                moduleModelBuilder.progress.handleException(e);
                final Warning warning = new Warning(e).addStacktrace(e);
                moduleModelBuilder.warnings.add(warning);
            } finally {
                moduleModelBuilder.moduleProgress.finish();
                moduleModelBuilder.module.clear();
            }
        }
    }

}
