/*
 * Turns one module into analysis tasks in two phases. The first phase builds the module model, its
 * graph model, annotations and call graph, timing each stage into Benchmark. It then wraps one
 * AnalyzerWorker per top-level, non-excluded type as a Callable. The returned ModuleWorker later
 * runs those tasks on the shared pool, then finishes the module's progress and clears the module.
 * When the native check flag is set, the first phase must run before the native library is loaded
 * and the second after it, and each phase enforces this.
 */
package com.pelsatec.runner;

import com.pelsatec.PelsaTecBuildException;
import com.pelsatec.PelsaTecException;
import com.pelsatec.annotation.AnnotationProcessor;
import com.pelsatec.callgraph.CallGraphProcessor;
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

/**
 * Build {@link com.pelsatec.projects.Module}'s model and prepare analysis tasks that use model.
 */
public class ModuleModelBuilder {
    /**
     * Holds the builder and its prepared tasks between the two phases, so the caller can build
     * every module first and analyze them afterwards.
     */
    protected static class ModuleWorker {
        @NotNull
        private final ModuleModelBuilder moduleModelBuilder;

        /**
         * Unmodifiable, with one Callable per top-level type; Executors.callable makes each one
         * return null.
         */
        private final List<Callable<Object>> moduleAnalyzeTasks;
        private final boolean checkNativeLibrariesLoadedCorrected;

        private ModuleWorker(
                @NotNull ModuleModelBuilder moduleModelBuilder,
                @NotNull List<Callable<Object>> moduleAnalyzeTasks,
                boolean checkNativeLibrariesLoadedCorrected
        ) {
            this.moduleModelBuilder = moduleModelBuilder;
            this.moduleAnalyzeTasks = moduleAnalyzeTasks;
            this.checkNativeLibrariesLoadedCorrected = checkNativeLibrariesLoadedCorrected;
        }

        /**
         * Blocks until every task has finished, because invokeAll waits for all of them. An
         * exception thrown inside a task stays in its Future and is not seen here.
         */
        public void runClassesAnalysisTasksFromModule() {
            try {
                if (checkNativeLibrariesLoadedCorrected
                        && !NativeLoader.isLoaded()) {
                    throw new PelsaTecException(
                            "Native libs must be loaded before calling the ModuleWorker.runModuleClassesAnalyzeTasks method.");
                }
                moduleModelBuilder.progress.ensureNotCancelled();

                moduleModelBuilder.moduleProgress.start();

                moduleModelBuilder.threadPool.invokeAll(moduleAnalyzeTasks);
            }
            catch (AnalysisCancelledException ignored) {}
            catch (InterruptedException ex) {
                // An interrupt while waiting marks the run as cancelled and restores the thread's
                // interrupt flag, so later checks by the caller still see it.
                moduleModelBuilder.progress.cancel();
                Thread.currentThread().interrupt();
            }
            catch (RejectedExecutionException ignored) {
                // A pool that has already been shut down, as the cancellation callback does,
                // rejects the tasks, and this is also treated as a cancellation.
                moduleModelBuilder.progress.cancel();
            }
            catch (Throwable e) {
                // Any other failure is reported and stored as a warning with its stack trace, and
                // the caller goes on to the next module.
                moduleModelBuilder.progress.handleException(e);
                moduleModelBuilder.warnings.add(new Warning(e).addStacktrace(e));
            }
            finally {
                moduleModelBuilder.moduleProgress.finish();
                // Runs on every path, so the module's data is cleared whether its analysis ended
                // normally, was cancelled or failed.
                moduleModelBuilder.module.clear();
            }
        }
    }

    @NotNull private static final Logger logger = LoggerFactory.getLogger(ModuleModelBuilder.class);

    @NotNull private final WarningsSet warnings;
    @NotNull  private final com.pelsatec.projects.Module module;
    @NotNull private final ExecutorService threadPool;

    private final AnalyzerProgress.ModuleProgress moduleProgress;
    @NotNull private final AnalyzerProgress progress;
    @NotNull private final SuppressBase suppressBase;

    private final boolean checkNativeLibrariesLoadedCorrected;
    private final AnnotationProcessor annotationProcessor;
    private final CallGraphProcessor callGraphProcessor;

    protected ModuleModelBuilder(
            @NotNull final AnalyzerProgress.ModuleProgress progress,
            @NotNull final ExecutorService pool,
            @NotNull final com.pelsatec.projects.Module module,
            @NotNull final WarningsSet warnings,
            @NotNull final SuppressBase suppressBase,
            @NotNull final AnnotationProcessor annotationProcessor,
            @NotNull final CallGraphProcessor callGraphProcessor,
            final boolean checkNativeLibrariesLoadedCorrected) {

        logger.debug(module.getName());
        this.warnings = warnings;
        this.suppressBase = suppressBase;
        this.module = module;
        this.threadPool = pool;
        // Only the module progress is passed in; the overall progress is taken from it.
        this.progress = progress.getProgress();
        this.moduleProgress = progress;
        this.annotationProcessor = annotationProcessor;
        this.callGraphProcessor = callGraphProcessor;
        this.checkNativeLibrariesLoadedCorrected = checkNativeLibrariesLoadedCorrected;
    }

    /**
     * Returns null on cancellation, or when a step after the model build fails; a warning is added
     * in the second case. Any failure up to the end of the call graph step, including the
     * native-library check below, is rethrown as PelsaTecBuildException.
     */
    @Nullable
    protected ModuleWorker createModuleWorkerWithBuiltModelAndAnalyzeTasksForModule() {
        boolean buildSuccess = false;
        try {
            if (checkNativeLibrariesLoadedCorrected
                    && NativeLoader.isLoaded()) {
                throw new PelsaTecException(
                        "Native libs must not be loaded before calling the " +
                        "ModuleModelBuilder.createModuleWorkerWithBuiltModelAndAnalyzeTasksForModule method.");
            }
            progress.ensureNotCancelled();

            // startBuild and finishBuild bracket only module.build, not the graph model,
            // annotation or call-graph steps.
            moduleProgress.startBuild();

            long start;

            // A stage's elapsed time is recorded only if the stage returns normally.
            start = System.currentTimeMillis();
            module.build();
            Benchmark.instance().build(module.getName(), System.currentTimeMillis() - start);

            moduleProgress.finishBuild();
            module.buildGraphModel();

            start = System.currentTimeMillis();
            annotationProcessor.annotateModel(module.getModel());
            Benchmark.instance().annotate(module.getName(), System.currentTimeMillis() - start);

            start = System.currentTimeMillis();
            module.getModel().processWith(callGraphProcessor);
            Benchmark.instance().buildCallGraph(module.getName(), System.currentTimeMillis() - start);

            // From here on, a failure produces a warning and null instead of an exception.
            buildSuccess = true;
            progress.ensureNotCancelled();

            // Only top-level types the module does not exclude get a task. For example, a class A
            // with a nested class A.B yields a single task, for A.
            List<Callable<Object>> moduleAnalyzeTasks = module.getModel().getAllTypes().stream()
                .filter(CtType::isTopLevel)
                .filter(ctTopType -> !module.isExcluded(ctTopType))
                .map(ctTopType -> new AnalyzerWorker(moduleProgress, module, ctTopType, suppressBase))
                .map(Executors::callable)
                .collect(Collectors.toUnmodifiableList());

            return new ModuleWorker(this, moduleAnalyzeTasks, checkNativeLibrariesLoadedCorrected);
        }
        catch (AnalysisCancelledException ignored) { }
        catch (Throwable e) {
            if (!buildSuccess) {
                throw new PelsaTecBuildException(
                    String.format("Unable to start the analysis on '%s' module.", module.getName()), e);

            } else {
                // Unlike the handler in ModuleWorker, this warning gets no stack trace.
                Warning warning = new Warning(e);
                progress.handleException(e);
                warnings.add(warning);
            }
        }
        // Reached after a cancellation or after a failure that followed the build.
        return null;
    }
}
