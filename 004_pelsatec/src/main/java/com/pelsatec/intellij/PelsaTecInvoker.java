/*
 * Launches the analyzer executable as a child process and relays what it prints back to the IDE
 * through listeners. run builds the command line for either a normal analysis or a suppress-all
 * pass, starts the process and hands over to readProcess. readProcess drains stderr and stdout on
 * two threads and polls the progress indicator every two seconds. When the user cancels, it writes
 * a cancel token to the process's stdin. The on* setters are meant to be called before run, since
 * the reader threads read the listener fields while the process is running.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.EnvironmentUtil;
import com.pelsatec.PvsOSUtils;
import com.pelsatec.intellij.ui.UIBundle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PelsaTecInvoker {

  @NotNull
  static final String ERROR_INFO_MARK = "0ba29d2a";

  /**
   * Line written to the child's standard input to ask it to stop.
   */
  @NotNull
  private static final String CANCEL_UUID = "6e22e096";
  /**
   * Prefixes of stdout lines that carry progress; GetStageMessage maps them to stage names.
   */
  @NotNull
  private static final String PROGRESS_PARSING_MARK = "1be2a438";
  @NotNull
  private static final String PROGRESS_MERGING_MARK = "2bf2a432";
  @NotNull
  private static final String PROGRESS_ANALYZING_MARK = "3bd2a439";

  @NotNull
  private final ProgressIndicator mIndicator;
  @NotNull
  private final PelsaTecPluginImpl mPvs;
  @NotNull
  private final AnalyzeTaskImpl.AnalyzeMode mAnalyzeMode;
  @Nullable
  private BiConsumer<Double, String> mProgressListener = null;
  @Nullable
  private Consumer<String> mOutputListener = null;
  @Nullable
  private Consumer<String> mErrorListener = null;
  /**
   * Non-null only while run owns a started process. It is reset to null after a normal exit, so
   * the finally block destroys the process only when an exception cut run short.
   */
  @Nullable
  private Process mProcess = null;

  public PelsaTecInvoker(@NotNull final PelsaTecPluginImpl pvs,
                          @NotNull final ProgressIndicator indicator,
                          @NotNull final AnalyzeTaskImpl.AnalyzeMode analyzeMode) {
    mPvs = pvs;
    mIndicator = indicator;
    mAnalyzeMode = analyzeMode;
  }

  public PelsaTecInvoker onProgress(@NotNull final BiConsumer<Double, String> listener) {
    mProgressListener = listener;
    return this;
  }

  public PelsaTecInvoker onOutput(@NotNull final Consumer<String> listener) {
    mOutputListener = listener;
    return this;
  }

  public PelsaTecInvoker onError(@NotNull final Consumer<String> listener) {
    mErrorListener = listener;
    return this;
  }

  /**
   * Returns true once the process has started, even if reading its output later fails. It returns
   * false when a normal analysis has no target or the start itself throws. Failures are reported
   * to the plugin's table, not thrown.
   */
  public boolean run(@NotNull final String pelsaTecDotnetExecutablePath,
                     @NotNull final String pathToTarget,
                     @NotNull final String pathToSourceFiles,
                     @NotNull final String selectedProjectsPaths,
                     @NotNull final String activeConfiguration,
                     @NotNull final String activePlatform,
                     @NotNull final String suppressAllReportPath,
                     final boolean intermodularAnalysisCpp,
                     final boolean securityRelatedIssues) {
    boolean analysisCoreProcessWasLaunched = false;

    try {
      final List<String> cmd = new ArrayList<>();
      cmd.add(pelsaTecDotnetExecutablePath);

      // An empty suppress-all report path selects normal analysis, which needs a target. Any other
      // path selects the suppress-all pass, which passes the target even when it is empty.
      if (suppressAllReportPath.isEmpty()) {
        if (pathToTarget.isEmpty()) {
          return false;
        }
        cmd.add("--target");
        cmd.add(pathToTarget);

        if (!pathToSourceFiles.isEmpty()) {
          cmd.add("--sourceFiles");
          cmd.add(pathToSourceFiles);
        }

        if (!selectedProjectsPaths.isEmpty()) {
          cmd.add("--selectProjects");
          cmd.add(selectedProjectsPaths);
        }

        if (intermodularAnalysisCpp) {
          cmd.add("--intermodular");
        }

        if (securityRelatedIssues) {
          cmd.add("--securityRelatedIssues");
        }
      } else {
        cmd.add("--target");
        cmd.add(pathToTarget);

        cmd.add("-o");
        cmd.add(suppressAllReportPath);

        cmd.add("--suppressAll");
        cmd.add("SuppressOnly");
      }

      if (!activeConfiguration.isEmpty()) {
        cmd.add("-c");
        cmd.add(activeConfiguration);
      }

      if (!activePlatform.isEmpty()) {
        cmd.add("-p");
        cmd.add(activePlatform);
      }

      // Asks the analyzer to print progress on stdout; readInputStream parses those lines.
      cmd.add("--writeToStdout");
      final ProcessBuilder builder = new ProcessBuilder(cmd);
      // On macOS the environment map from EnvironmentUtil is copied into the child's environment.
      if (PvsOSUtils.isMac() || PvsOSUtils.isMacArm()) {
        final Map<String, String> env = EnvironmentUtil.getEnvironmentMap();
        for (final String envName : env.keySet()) {
          builder.environment().put(envName, EnvironmentUtil.getValue(envName));
        }
      }
      mProcess = builder.start();
      analysisCoreProcessWasLaunched = true;

      readProcess();
      // Both output streams have already reached end-of-file when readProcess returns, so this
      // wait only collects the exit.
      mProcess.waitFor();
      mProcess = null;
    } catch (InterruptedException e) {
      mPvs.addPluginFailToTable(e, "Interrupted");
    } catch (Exception e) {
      mPvs.addPluginFailToTable(e);
    } finally {
        if (mProcess != null) {
          try {
            mProcess.destroy();
            mProcess.waitFor();
          } catch (Exception ignored) {
          }
        }
    }
    return analysisCoreProcessWasLaunched;
  }

  /**
   * Forwards each stderr line to the error listener. It stops by throwing when its pool thread is
   * interrupted, which readProcess's shutdownNow does.
   */
  private Void readErrorStream() throws Exception {
    try (final BufferedReader inErr = new BufferedReader(new InputStreamReader(mProcess.getErrorStream()))) {
      String line;
      while ((line = inErr.readLine()) != null) {
        if (Thread.currentThread().isInterrupted()) {
           throw new InterruptedException();
        }
        if (mErrorListener != null) {
          mErrorListener.accept(line);
        }
      }
    }
    return null;
  }

  private Void readInputStream() throws Exception {
    try (final BufferedReader in = new BufferedReader(new InputStreamReader(Objects.requireNonNull(mProcess).getInputStream()))) {
      String line;
      while ((line = in.readLine()) != null) {
        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedException();
        }
        if (mProgressListener != null) {
          // Progress lines are split on "<#~>". Field 1 is the zero-based file index, field 2 the
          // total, field 3 the message, so a line with a stage mark needs at least four fields.
          final String[] progressData = line.split("<#~>");
          String stageMessage = GetStageMessage(line);

          if (!stageMessage.isEmpty()) {
            final boolean stageChanged = line.startsWith(PROGRESS_MERGING_MARK);
            final String text = stageMessage + " " + new String(progressData[3].getBytes(), StandardCharsets.UTF_8);
            final double fraction = parseFilesAnalyzed(progressData[1], progressData[2]);
            // The merging stage reports 0 so the bar starts again for the next stage. Every line,
            // progress or not, is then passed to the output listener.
            mProgressListener.accept(stageChanged ? 0 : fraction, text);
          }

        }
        if (mOutputListener != null) {
          mOutputListener.accept(line);
        }
      }
    }
    return null;
  }

  private String GetStageMessage(String line) {
    if (line.startsWith(PelsaTecInvoker.PROGRESS_PARSING_MARK) || line.startsWith(PelsaTecInvoker.PROGRESS_MERGING_MARK))
      return "Intermodular Parsing";
    else if (line.startsWith(PelsaTecInvoker.PROGRESS_ANALYZING_MARK))
      return "Analyzing";
    return "";
  }

  protected void readProcess() throws Exception {
    // Both pipes are drained at the same time so that neither fills up and blocks the analyzer
    // while the other is being read.
    final ExecutorService executorReadStreams = Executors.newFixedThreadPool(2);
    final List<Future<Void>> futures = new ArrayList<>();
    futures.add(executorReadStreams.submit(this::readErrorStream));
    futures.add(executorReadStreams.submit(this::readInputStream));

    final ScheduledExecutorService executorCancelingAnalysis = Executors.newScheduledThreadPool(1);
    try (final BufferedWriter out = new BufferedWriter(new PrintWriter(Objects.requireNonNull(mProcess).getOutputStream()))) {
      // Polls for cancellation and sends the cancel token to the process
      executorCancelingAnalysis.scheduleWithFixedDelay(() -> {
        if (mProcess.isAlive()) {
          if (processIsCanceled()) {
            String indicatorText = "";
            switch (mAnalyzeMode) {
              case ANALYZE:
                indicatorText = UIBundle.message("canceling_analysis");
                break;
              case SUPPRESS_ALL_MESSAGES:
                indicatorText = UIBundle.message("canceling_suppress_all_messages");
                break;
              default:
                mPvs.addPluginFailToTable("Unknown analysis type");
                break;
            }
            if (!indicatorText.isEmpty()) {
              mIndicator.setText(indicatorText);
            }
            try {
              out.write(CANCEL_UUID);
              out.newLine();
              out.flush();
              executorCancelingAnalysis.shutdownNow();
            } catch (IOException e) {
              mPvs.addPluginFailToTable(e, "Canceling write exception");
            }
          }
        }
      }, 0, 2, TimeUnit.SECONDS);

      // Waits for stderr first and then stdout. A reader's exception is rethrown so run reports
      // it, and closing the writer afterwards closes the child's stdin.
      for (final Future<Void> future : futures) {
        try {
          future.get();
        } catch (ExecutionException e) {
          if (e.getCause() instanceof Exception) {
            throw (Exception)e.getCause();
          }
        }
      }
    } finally {
      executorReadStreams.shutdownNow();
      if (!executorCancelingAnalysis.isShutdown()) {
        executorCancelingAnalysis.shutdownNow();
      }
    }
  }

  private boolean processIsCanceled() {
    try {
      // checkCanceled throws ProcessCanceledException when cancellation is requested; that
      // exception is swallowed here and the answer is read from isCanceled instead.
      mIndicator.checkCanceled();
    }
    catch (ProcessCanceledException ignored) {}
    return mIndicator.isCanceled();
  }

  /**
   * Converts the zero-based index into a count, so "4" of "10" gives (4+1)/10 = 0.5. Non-numeric
   * input gives 0, and a total of "0" gives Infinity through floating-point division.
   */
  private double parseFilesAnalyzed(@NotNull final String analyzedFiles, @NotNull final String totalFiles) {
    try {
      final int analyzedTaskIndex = Integer.parseInt(analyzedFiles);
      final int totalCount = Integer.parseInt(totalFiles);
      final int analyzedTaskNumber = analyzedTaskIndex + 1;
      return (double)analyzedTaskNumber / totalCount;
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
