/*
 * Drives the analysis of a whole project. It drops skipped and empty modules and loads the
 * suppression base. It then builds each module's model in turn, loads the native library once, and
 * runs each module's class analysis tasks on a fixed thread pool. Build failures become warnings
 * in the shared WarningsSet. Each pool thread's analyzer, made by the thread factory, collects its
 * own warnings, and these are merged when run ends. Cancellation through AnalyzerProgress
 * interrupts the constructing thread and the checker thread, stops the pool and asks any set
 * invoker to cancel its process.
 */
package com.pelsatec.runner;

import com.google.gson.JsonParseException;
import com.google.inject.Inject;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecBuildException;
import com.pelsatec.PelsaTecInvoker;
import com.pelsatec.annotation.AnnotationProcessor;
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
 * Class responsible for running modules in parallel
 * To implement analysis handlers, override the methods in {@link AnalyzerProgress}.
 */
public class AnalyzerRunner {
    private static final Logger LOG = LoggerFactory.getLogger(AnalyzerRunner.class);

    @NotNull
    public final AnalyzerProgress progress;

    @NotNull
    private final WarningsSet warnings;

    @NotNull
    private final ExecutorService threadPool;

    @NotNull
    private final AnalyzerThreadFactory factory;

    private final AnnotationProcessor annotationProcessor;

    @Nullable
    private final CancellationChecker cancellationChecker;

    @Nullable
    private PelsaTecInvoker pelsaTecInvoker;

    @Inject
    public AnalyzerRunner(@NotNull AnalyzerProgress progress,
                          @NotNull AnalyzerConfig config,
                          @NotNull AnalyzerThreadFactory factory,
                          AnnotationProcessor annotationProcessor) {
        this.progress = progress;
        this.annotationProcessor = annotationProcessor;
        this.factory = factory;
        // When writing to standard output, each added warning is passed to printAsRawJson and a
        // CancellationChecker thread is started; otherwise warnings are only collected.
        if (config.writeToStdout) {
            this.cancellationChecker = new CancellationChecker(this.progress);
            this.cancellationChecker.start();

            this.warnings = new WarningsSet(progress::printAsRawJson);
        } else {
            this.cancellationChecker = null;

            this.warnings = WarningsSet.createNew();
        }

        // Threads come from the factory, so every pool thread carries its own analyzer, whose
        // warnings aggregateResultsFromThreads reads later.
        this.threadPool = Executors.newFixedThreadPool(config.threadsNum, factory);

        // Setup cancellation handler
        Thread moduleWorkerThread = Thread.currentThread();
        // The listener captures the thread that ran the constructor, so that is the thread a
        // cancellation interrupts.
        this.progress.onCancellation(() -> {
            moduleWorkerThread.interrupt();
            if (cancellationChecker != null) {
                cancellationChecker.interrupt();
            }
            threadPool.shutdownNow();
            // Set later through setPelsaTecInvoker and read at cancellation time, so it may still
            // be null.
            if (pelsaTecInvoker != null) {
                pelsaTecInvoker.sendCancelToProcess();
            }
        });
    }

    public void setPelsaTecInvoker(@NotNull PelsaTecInvoker pelsaTecInvoker) {
        this.pelsaTecInvoker = pelsaTecInvoker;
    }

    /**
     * Passed to every ModuleModelBuilder; subclasses may override it to return something else.
     */
    protected boolean needCheckNativeLibrariesLoadedCorrected() {
        return true;
    }

	/**
	 * Run modules in project in parallel.
	 * @param project - {@link Project} for analyze
	 */

	public void run(@NotNull Project project) {
		//Remove from config skip modules
		project.getModules().stream()
				.filter(m -> project.getConfig().skipModules.contains(m.getName()))
				.forEach(m -> project.getUniqueFiles().removeAll(m.getSourceFilesForAnalysis()));
		// The stream above first removes skipped modules' files from the unique file set that
		// startProject counts; this then drops those modules along with modules that have no files
		// to analyze.
		project.getModules().removeIf(
				m -> m.getSourceFilesForAnalysis().isEmpty() || project.getConfig().skipModules.contains(m.getName()));

		// Largest modules come first by number of files to analyze; for example, modules with 30,
		// 5 and 12 files run in the order 30, 12, 5.
		project.getModules().sort(Comparator.comparingInt((com.pelsatec.projects.Module m) -> m.getSourceFilesForAnalysis().size()).reversed());
		AnalyzerConfig config = project.getConfig();
		SuppressBaseLoader suppressBaseLoader = new SuppressBaseLoader(new File(config.suppressBase), true);

		// A suppression base that fails to load or comes back null is reported through progress
		// where an exception occurs, and an empty SuppressBase is used, so the run goes on.
		SuppressBase suppressBase = null;
		try {
			suppressBase = suppressBaseLoader.load();
			if(suppressBase == null)
				suppressBaseLoader.getSuppressBaseInvalidMessage();
		} catch (JsonParseException jsonParseException) {
			System.err.println(suppressBaseLoader.getSuppressBaseInvalidMessage());
			progress.handleException(jsonParseException);
		} catch (IOException ioException) {
			progress.handleException(ioException);
		}		
		if(suppressBase == null)
			suppressBase = new SuppressBase();

		boolean success = false;

		try {
			this.progress.startProject(project);
			try {
				// Two phases: every module's model is built and its worker collected first, then
				// NativeLoader.load runs once, then each collected worker's class analysis runs in
				// module order.
				List<ModuleModelBuilder.ModuleWorker> moduleWorkersWithBuildModels = new ArrayList<>();
				for (com.pelsatec.projects.Module module : project.getModules()) {
					this.progress.ensureNotCancelled();
					ModuleModelBuilder.ModuleWorker moduleWorkerWithBuildModel = null;
					try {
						moduleWorkerWithBuildModel = new ModuleModelBuilder(
								progress.addModule(module),
								threadPool,
								module,
								warnings,
								suppressBase,
								annotationProcessor,
								needCheckNativeLibrariesLoadedCorrected()
						).createModuleWorkerWithBuiltModelAndAnalyzeTasksForModule();
					} catch (PelsaTecBuildException e) {
						String moduleName = module.getName();

						Warning warning;
						// In core launch mode, a failure caused by model building gets a message
						// chosen by the guessed build type; any other failure gets a message
						// naming the module. Either way the module is skipped and the loop goes
						// on.
						if (config.launchMode == AnalyzerConfig.LaunchMode.CORE && e.getCause() instanceof ModelBuildingException) {
							ProjectUtils.ProjectType projectType = ProjectUtils.guessProjectType(config);
							final String pluginName;
							switch( projectType ) {
								case MAVEN:
									pluginName = "PVS-Studio Maven plugin";
									break;
								case GRADLE:
									pluginName = "PVS-Studio Gradle plugin";
									break;
								case UNKNOWN:
									pluginName = "PVS-Studio plugin";
									break;
								default:
									pluginName = null;
							}
							warning = Warning.modelBuildFailedCliMessage(pluginName);
						} else {
							warning = Warning.modelBuildFailedMessage(moduleName);
						}

						// Render stacktrace chain to message.
						warning = warning.addStacktrace(e);
						if (config.loggingIsEnabled() && config.debugLog != null) {
							warning.message += String.format(" Detailed logs are located at '%s'.", config.debugLog);
						}
						getWarnings().add(warning);

						LOG.error("Unable to start the analysis on {} module. {}.", moduleName, e.getMessage(), e);
					}
					// A null worker means the build above failed and a warning was already added.
					if (moduleWorkerWithBuildModel != null)
						moduleWorkersWithBuildModels.add(moduleWorkerWithBuildModel);
				}

				NativeLoader.load();
				for (ModuleModelBuilder.ModuleWorker moduleWorkerWithBuildModel : moduleWorkersWithBuildModels) {
					this.progress.ensureNotCancelled();
					moduleWorkerWithBuildModel.runClassesAnalysisTasksFromModule();
				}
			} finally {
				// Done in finally so the pool stops taking tasks and the checker thread is
				// interrupted even when cancellation or a failure ends the run early.
				threadPool.shutdown();
				if (cancellationChecker != null) {
					cancellationChecker.interrupt();
				}
			}
			// Checked again after the pool work, so a cancellation late in the last module still
			// throws and leaves success false.
			this.progress.ensureNotCancelled();
			success = true;
		} finally {
			// Thread warnings are merged even on failure or cancellation. The no-sources warning
			// is added only after a successful run in which startProject counted zero files.
			aggregateResultsFromThreads(factory);
			// If zero sources have ever been added, means the no classes has ever been found.
			if (success && !progress.hasAnythingToAnalyze()) {
				warnings.add(Warning.NO_SOURCES_FOUND);
			}
		}
	}

    /**
     * Adds each analyzer's data flow capacity only while benchmarking is active; otherwise the
     * recorded memory is 0.
     */
    private void aggregateResultsFromThreads(@NotNull AnalyzerThreadFactory factory) {
        long memory = 0;
        for (PelsaTecAnalyzer analyzer : factory.getAnalyzers()) {
            if (Benchmark.isActive()) {
                memory += analyzer.getDataFlow().capacity();
            }
            this.warnings.addAll(analyzer.getWarnings());
        }

        Benchmark.instance().memory("Data flow (native)", memory);
    }

    @NotNull
    public WarningsSet getWarnings() {
        return warnings;
    }
}
