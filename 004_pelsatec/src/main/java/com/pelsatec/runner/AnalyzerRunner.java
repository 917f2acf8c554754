/*
 * Drives one analysis run over a project. It drops skipped and empty modules, builds each
 * remaining module's model, then loads the native library once and runs every module's per-class
 * tasks on one fixed-size thread pool. Findings collect in a single WarningsSet; when stdout
 * output is on, that set is given progress.printAsRawJson as a callback. A cancellation callback
 * registered in the constructor interrupts the constructing thread, stops the pool and signals an
 * optional external invoker. Every model build finishes before NativeLoader.load, and the
 * analyzers' results are merged in a finally block whether or not the run succeeded.
 */
package com.pelsatec.runner;

import com.google.gson.JsonParseException;
import com.google.inject.Inject;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecBuildException;
import com.pelsatec.PelsaTecInvoker;
import com.pelsatec.annotation.AnnotationProcessor;
import com.pelsatec.callgraph.CallGraphProcessor;
import com.pelsatec.projects.Project;
import com.pelsatec.utility.ProjectUtils;
import com.pelsatec.warnings.SuppressBase;
import com.pelsatec.warnings.SuppressBaseLoader;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningsSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.compiler.ModelBuildingException;

/**
 * An instance serves a single run, because run shuts down the pool created in the constructor, and
 * a shut-down ExecutorService rejects new tasks.
 */
public class AnalyzerRunner {
  private static final Logger LOG = LoggerFactory.getLogger(AnalyzerRunner.class);

  @NotNull public final AnalyzerProgress progress;

  @NotNull private final WarningsSet warnings;
  /**
   * Built with config.threadsNum threads from the injected factory. Every module's tasks go
   * through this one pool, and the factory hands back the analyzers whose warnings are merged at
   * the end.
   */
  @NotNull private final ExecutorService threadPool;
  @NotNull private final AnalyzerThreadFactory factory;
  private final AnnotationProcessor annotationProcessor;
  private final CallGraphProcessor callGraphProcessor;

  @Nullable 
  private final CancellationChecker cancellationChecker;

  /**
   * Not final and set after construction. The cancellation callback reads it when it fires, so it
   * may still be null at that point.
   */
  @Nullable private PelsaTecInvoker pelsaTecInvoker;

  @Inject
  public AnalyzerRunner(
      @NotNull AnalyzerProgress progress, @NotNull AnalyzerConfig config,
      @NotNull AnalyzerThreadFactory factory, AnnotationProcessor annotationProcessor,
      CallGraphProcessor callGraphProcessor
  ) {
    this.progress = progress;
    this.annotationProcessor = annotationProcessor;
    this.callGraphProcessor = callGraphProcessor;
    this.factory = factory;

    if (config.writeToStdout) {
      // The cancellation checker is only started when writing to stdout.
      cancellationChecker = new CancellationChecker(this.progress);
      cancellationChecker.start();
      // The set is given progress.printAsRawJson as its callback.
      this.warnings = new WarningsSet(this.progress::printAsRawJson);
    } else {
      cancellationChecker = null;
      this.warnings = WarningsSet.createNew();
    }

    //noinspection ConstantConditions
    threadPool = Executors.newFixedThreadPool(config.threadsNum, factory);

    // Captured now so that cancellation interrupts the thread that built the runner, not the
    // thread that fires the callback.
    final Thread moduleWorkerThread = Thread.currentThread();
    this.progress.onCancellation(() -> {
      moduleWorkerThread.interrupt();
      if (cancellationChecker != null)
        cancellationChecker.interrupt();
      // shutdownNow interrupts running tasks and drops queued ones. The field pelsaTecInvoker is
      // read when cancellation fires, so an invoker set after construction is still signalled.
      threadPool.shutdownNow();
      if (pelsaTecInvoker != null)
        pelsaTecInvoker.sendCancelToProcess();
    });
  }

  public void setPelsaTecInvoker(@NotNull final PelsaTecInvoker pelsaTecInvoker) {
    this.pelsaTecInvoker = pelsaTecInvoker;
  }

  /**
   * Overridable hook. When it returns true, ModuleModelBuilder refuses to build a model once the
   * native library is loaded, and ModuleWorker refuses to run tasks before it is loaded.
   */
  protected boolean needCheckNativeLibrariesLoadedCorrected() {
    return true;
  }

  public void run(@NotNull final Project project) {
    // The skipped modules' files are removed from the project's unique-file set before the modules
    // themselves are removed below. In the other order, this stream would no longer see the
    // skipped modules and their files would stay in the set.
    project.getModules().stream()
        .filter(m -> project.getConfig().skipModules.contains(m.getName()))
        .forEach(m -> project.getUniqueFiles().removeAll(m.getSourceFilesForAnalysis()));

    // Also drops modules with no files to analyze, so no model is built for them.
    project.getModules().removeIf(
        m -> m.getSourceFilesForAnalysis().isEmpty() ||
            project.getConfig().skipModules.contains(m.getName())
    );

    // Sort modules by number of source files, largest first.
    project.getModules().sort(
        Comparator.comparingInt((com.pelsatec.projects.Module m) -> m.getSourceFilesForAnalysis().size()).reversed()
    );

    final AnalyzerConfig config = project.getConfig();

    SuppressBaseLoader suppressBaseLoader = new SuppressBaseLoader(new File(config.suppressBase), true);

    SuppressBase suppressBase = null;
    // If the suppress base cannot be parsed or read, the error is reported through
    // progress.handleException and the run continues with an empty SuppressBase. A JSON error also
    // prints the loader's invalid-base message to stderr.
    try {
      suppressBase = suppressBaseLoader.load();
      if (suppressBase == null) suppressBaseLoader.getSuppressBaseInvalidMessage();
    } catch (JsonParseException jsonParseException) {
      System.err.println(suppressBaseLoader.getSuppressBaseInvalidMessage());
      progress.handleException(jsonParseException);
    } catch (IOException ioException) {
      progress.handleException(ioException);
    }

    if (suppressBase == null) {
      suppressBase = new SuppressBase();
    }

    // Becomes true only after every module has run and no cancellation is found. The outer finally
    // uses it so that NO_SOURCES_FOUND is added only to a completed run.
    boolean success = false;
    try {
      progress.startProject(project);

      try {
        final List<ModuleModelBuilder.ModuleWorker> moduleWorkersWithBuildModels = new ArrayList<>();
        for (final com.pelsatec.projects.Module module : project.getModules()) {
          // Checked once per module, so a cancellation takes effect between model builds.
          progress.ensureNotCancelled();

          ModuleModelBuilder.ModuleWorker moduleWorkerWithBuildModel = null;
          try {
            // Yields null after a cancellation or after a failure that follows the model build. A
            // failure during the build itself arrives as PelsaTecBuildException below.
            moduleWorkerWithBuildModel = (
                new ModuleModelBuilder(
                    this.progress.addModule(module), threadPool, module,
                    warnings, suppressBase, annotationProcessor, callGraphProcessor,
                        needCheckNativeLibrariesLoadedCorrected()
                )
            ).createModuleWorkerWithBuiltModelAndAnalyzeTasksForModule();
          }
          catch (PelsaTecBuildException e) {
            final String moduleName = module.getName();

            Warning warning;
            // In CORE mode, a Spoon model-building failure produces a message naming a plugin that
            // matches the guessed project type. Other causes produce a Java-version message or the
            // generic build-failure message.
            if (config.launchMode == AnalyzerConfig.LaunchMode.CORE
                && e.getCause() instanceof ModelBuildingException) {

              ProjectUtils.ProjectType projectType = ProjectUtils.guessProjectType(config);

              String pluginName = null;
              switch (projectType) {
                case MAVEN:
                  pluginName = "PVS-Studio Maven plugin";
                  break;
                case GRADLE:
                  pluginName = "PVS-Studio Gradle plugin";
                  break;
                case UNKNOWN:
                  pluginName = "PVS-Studio plugin";
                  break;
              }
              warning = Warning.modelBuildFailedCliMessage(pluginName);
            }
            else if (e.getCause() instanceof UnsupportedClassVersionError) {
              final UnsupportedClassVersionError cause =
                  (UnsupportedClassVersionError) e.getCause();
              // This may return null, and then the generic build-failure message is used instead.
              warning = Warning.unsuitableJavaMessage(moduleName, cause);
              if (warning == null) {
                warning = Warning.modelBuildFailedMessage(moduleName);
              }
            }
              else {
              warning = Warning.modelBuildFailedMessage(moduleName);
            }
            // The result replaces warning, and the log-location note is appended to that result's
            // message.
            warning = warning.addStacktrace(e);
            if (config.loggingIsEnabled()
                && config.debugLog != null) {
              warning.message += String.format(" Detailed logs are located at '%s'.", config.debugLog);
            }
            getWarnings().add(warning);
            // A module that fails to build is logged and skipped, and the loop moves on to the
            // next module.
            LOG.error("Unable to start the analysis on {} module. {}.", moduleName, e.getMessage(), e);
          }
          if (moduleWorkerWithBuildModel != null) {
            moduleWorkersWithBuildModels.add(moduleWorkerWithBuildModel);
          }
        }
        // Native library is loaded only after all models are built
        NativeLoader.load();

        // Modules are analyzed one at a time in the sorted order, and invokeAll spreads each
        // module's tasks across the pool.
        for (final ModuleModelBuilder.ModuleWorker moduleWorkerWithBuildModel : moduleWorkersWithBuildModels) {
          progress.ensureNotCancelled();
          moduleWorkerWithBuildModel.runClassesAnalysisTasksFromModule();
        }
      }
      finally {
        // Runs even when a build or an analysis throws, and stops the checker thread along with
        // the pool.
        threadPool.shutdown();
        if (cancellationChecker != null)
          cancellationChecker.interrupt();
      }

      // A cancellation that was swallowed inside ModuleWorker is checked again here, so success
      // stays false after one.
      progress.ensureNotCancelled();

      success = true;
    } finally {
      // Collect results from analyzer threads even if the analysis failed
      aggregateResultsFromThreads(factory);
      if (success && !progress.hasAnythingToAnalyze()) {
        warnings.add(Warning.NO_SOURCES_FOUND);
      }
    }
  }

  /**
   * Merges each analyzer's warnings into the shared set. While benchmarking is active, it also
   * sums each analyzer's data-flow capacity and records the total as memory in megabytes.
   */
  private void aggregateResultsFromThreads(@NotNull AnalyzerThreadFactory factory) {
    long memory = 0;
    for (PelsaTecAnalyzer analyzer : factory.getAnalyzers()) {
      if (Benchmark.isActive()) {
        memory += analyzer.getDataFlow().capacity();
      }
      warnings.addAll(analyzer.getWarnings());
    }

    Benchmark.instance().memory("Data flow (native)", memory);
  }

  @NotNull
  public WarningsSet getWarnings() {
    return warnings;
  }
}
