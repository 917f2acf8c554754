/*
 * Analyzes one top-level type of a module as a pool task, using the analyzer bound to the running
 * AnalyzerThread. It checks for cancellation, reports the class start to module progress, runs the
 * analysis and records the time it took. A timeout or other failure becomes a warning on that
 * thread's analyzer, placed at the last element it visited, and is logged, so the task ends
 * normally and the other classes still run. Cancellation is caught and ignored.
 */
package com.pelsatec.runner;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecTimeoutException;
import com.pelsatec.Version;
import com.pelsatec.rules.RulesUtils;
import com.pelsatec.warnings.SuppressBase;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtType;

/**
 * This class responsible for analyze particular module class.
 */
public class AnalyzerWorker implements Runnable
{
  private static final String EXCEPTION_DURING_ANALYSIS_MESSAGE = "An exception had occurred during analysis.";

  private static final Logger logger = LoggerFactory.getLogger(AnalyzerWorker.class);

  @NotNull private final AnalyzerProgress.ModuleProgress moduleProgress;
  @NotNull private final com.pelsatec.projects.Module   module;
  @NotNull private final CtType<?>       ctTopType;
  @NotNull private final SuppressBase    suppressBase;

  AnalyzerWorker(
    @NotNull final AnalyzerProgress.ModuleProgress progress,
    @NotNull final com.pelsatec.projects.Module module,
    @NotNull final CtType<?> ctTopType,
    @NotNull final SuppressBase suppressBase)
  {
    this.moduleProgress = progress;
    this.module         = module;
    this.ctTopType      = ctTopType;
    this.suppressBase   = suppressBase;
  }

  /**
   * Analyze class module with respect to worker instance configuration
   * and suppression rules during initialization instance worker.
   */
  @Override
  public void run()
  {
    // The cast needs this task to run on a thread made by AnalyzerThreadFactory; on any other
    // thread it throws before the try.
    final PelsaTecAnalyzer analyzer = ((AnalyzerThread) Thread.currentThread()).getAnalyzer();
    try
    {
        this.moduleProgress.getProgress().ensureNotCancelled();
        this.moduleProgress.startClass(ctTopType.getQualifiedName());

      logger.debug("Start analyze: {}", ctTopType.getQualifiedName());
      final long start = System.currentTimeMillis();
      analyzer.analyze(module, suppressBase, ctTopType);
      Benchmark.instance().analysis(ctTopType.getQualifiedName(), System.currentTimeMillis() - start);
    } catch (final AnalysisCancelledException e) {
      // Do nothing, it is a handled exception
    } catch (final PelsaTecTimeoutException timeoutException) {
      // A timeout becomes a warning built from the exception itself, unlike the fixed-code warning
      // used for other failures below.
      final Warning warning = new Warning(timeoutException);
        warning.addSourcePosition(RulesUtils.getPosition(analyzer.getLastVisitedElement(), module));
      analyzer.getWarnings().add(warning);

        writeToLog(timeoutException, analyzer);
    } catch (final Throwable e)
    {
      // The message depends on whether the launcher builds from scratch. If so, it may point to
      // the debug log; if not, it suggests deleting the saved models under the project path and
      // running again.
      final AnalyzerConfig config = module.getProject().getConfig();
      final String V061WarningMessage;
      if (this.module.getLauncher().buildingFromScratch()) {
        if (config.loggingIsEnabled() && config.debugLog != null) {
          V061WarningMessage = String.format("An exception had occurred during analysis. Detailed logs are located at '%s'.", config.debugLog);
        } else {
          V061WarningMessage = EXCEPTION_DURING_ANALYSIS_MESSAGE;
        }
      } else {
          V061WarningMessage = String.format(
                  "An exception had occurred during analysis. Perhaps, the model have been damaged. Delete '%s/%s' and run the analysis again.",
                  config.projectPath,
                  ".PVS-Studio/models"
          );
      }

      analyzer.getWarnings().add(
        new Warning(
          "V061",
          V061WarningMessage,
          WarningLevel.LEVEL_0,
            RulesUtils.getPosition(analyzer.getLastVisitedElement(), module)
        ).addStacktrace(e)
      );

        writeToLog(e, analyzer);
    } finally
    {
        // Runs on every path, including cancellation and failure.
        this.moduleProgress.finishClass();
    }
  }

    /**
     * Writes information about the occurrence of an exception to the log.
     */
    private void writeToLog(Throwable e, PelsaTecAnalyzer analyzer) {
        // Empty when the analyzer has no last visited element; otherwise " See " followed by that
        // element's position.
        final String failedPosition = Optional.ofNullable(analyzer.getLastVisitedElement())
                .map(CtElement::getPosition)
                .map(pos -> " See " + pos)
                .orElse("");

        // Only development builds also pass the exception to the progress handler; the log entry
        // below is always written.
        if (Version.isDevelopment())
            this.moduleProgress.getProgress().handleException(e, failedPosition);

        logger.error("The exception during analysis.{}", failedPosition, e);
    }

}
