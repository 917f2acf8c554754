/*
 * Runs warning suppression as a cancellable background task. The constructor splits the chosen
 * warnings into the ones to send and a few flags for the final notification. run then checks the
 * executables and versions and starts the analyzer's suppress command once per configured suppress
 * file, or once with the analyzer's default file, writing the warnings as JSON to the process's
 * standard input. On exit code 0 the sent warnings leave the model and the UI is notified; on any
 * other code the captured output goes to a temp file and is reported as a warning. Cleanup waits
 * for or kills the last process and resets the in-progress flag.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.pelsatec.PvsOSUtils;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;
import com.pelsatec.intellij.utils.VersionMajorMinor;
import com.pelsatec.warnings.JsonFormat;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SuppressTaskImplWithToml extends Task.Backgroundable implements AnalyzerTaskWithToml
{
    /**
     * Field initializers run after the super constructor call, so getProject() already returns the
     * project passed in.
     */
    @NotNull
    private final PelsaTecPluginWithTomlImpl<?> pvsPlugin = (PelsaTecPluginWithTomlImpl<?>) getProject().getComponent(PelsaTecPlugin.class);
    /**
     * Warnings actually sent to the analyzer and later removed from the model: the input minus
     * special diagnostics without positions and minus false alarms.
     */
    @NotNull
    private final List<Warning> warningsForSuppress;
    private final boolean isSuppressAll;
    /**
     * Size of the original list, including the warnings filtered out below; it is only passed on
     * to the UI notification.
     */
    private final int warningsCount;
    private final boolean hasFalseAlarms;
    private final boolean hasSpecialDiagnosticWithoutPositions;
    /**
     * Compares false alarms with the list after dropping special diagnostics, so it is also true
     * when that list is empty (0 == 0).
     */
    private final boolean allWarningsIsFalseAlarms;

    protected SuppressTaskImplWithToml(@NotNull Project project, @NotNull List<Warning> warnings, boolean isSuppressAll)
    {
        super(project, PelsaTecPlugin.EXTENSION_ID, true, PerformInBackgroundOption.DEAF);

        this.isSuppressAll = isSuppressAll;
        warningsCount = warnings.size();

        // The cast gives the method reference a Predicate type so negate() can be called on it.
        final List<Warning> warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes =
                warnings.stream()
                        .filter(((Predicate<Warning>) WarningsModel::isSpecialDiagnosticWithoutPositionsErrorCodes).negate())
                        .collect(Collectors.toList());

        // falseAlarm is a boxed Boolean; null counts as not a false alarm.
        final Predicate<Warning> isFalseAlarm = warning -> warning.falseAlarm != null && warning.falseAlarm;

        final long falseAlarmsCount = warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes.stream()
                .filter(isFalseAlarm)
                .count();

        hasFalseAlarms = falseAlarmsCount > 0L;

        if (hasFalseAlarms)
        {
            warningsForSuppress =
                    warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes.stream()
                            .filter(isFalseAlarm.negate())
                            .collect(Collectors.toList());
        }
        else
        {
            // With no false alarms the filtered list is reused as is instead of being copied
            // again.
            warningsForSuppress = warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes;
        }

        final int warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodesInitialCount =
                warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes.size();

        // Example: 5 warnings, 2 of them special diagnostics, leaves 3; this flag is then true,
        // and if all 3 are false alarms allWarningsIsFalseAlarms is true and warningsForSuppress
        // is empty.
        hasSpecialDiagnosticWithoutPositions = warningsCount != warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodesInitialCount;

        allWarningsIsFalseAlarms = falseAlarmsCount == warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodesInitialCount;
    }

    /**
     * Drops the given runnable, so no completion callback can be attached through this method.
     */
    @Override
    public void setOnFinished(Runnable runnable)
    {
    }

    @Override
    public void run(@NotNull ProgressIndicator indicator)
    {
        // Every early return here happens before the in-progress flag is set, so nothing needs
        // undoing.
        if (PvsIntellijPluginsUtils.getPelsaTecExecutablePath() == null)
        {
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreNotFoundMessage"), PvsIntellijPluginsUtils.PVS_STUDIO_EXECUTABLE_NAME, pvsPlugin.getProject());
            return;
        }

        final String analyzerExecutableName = getAnalyzerExecutableName();
        final String analyzerPath = getPelsaTecAnalyzerExecutablePath();

        if (analyzerPath == null)
        {
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreNotFoundMessage"), analyzerExecutableName, pvsPlugin.getProject());
            return;
        }

        final VersionMajorMinor coreVersionMajorMinor = PvsIntellijPluginsUtils.getCoreVersion(getAnalyzerCoreType());
        final VersionMajorMinor pluginVersionMajorMinor = PvsIntellijPluginsUtils.getPluginVersion(pvsPlugin);

        // The check is skipped when the plugin version equals DEFAULT; otherwise the core must be
        // supported and have the same major.minor version as the plugin.
        if (!pluginVersionMajorMinor.equals(VersionMajorMinor.DEFAULT) &&
                (coreVersionMajorMinor == VersionMajorMinor.CORE_NOTE_SUPPORTED ||
                        !pluginVersionMajorMinor.equals(coreVersionMajorMinor)))
        {
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreVersionNotSupported"), analyzerExecutableName, pvsPlugin.getProject());
            return;
        }

        // The in-progress flag is set only after all checks pass; the finally block below always
        // clears it.
        pvsPlugin.UncheckBestWarningButton();
        pvsPlugin.setAnalysisInProgress(true);

        indicator.setIndeterminate(true);

        // Only the last launched process and its exit code are kept, so the result check and the
        // cleanup act on that one alone.
        Process lastLaunchedAnalyzerProcess = null;
        Integer lastLaunchedAnalyzerProcessExitCode = null;
        // This flag is needed in order to be able to determine if
        // an error occurred at the moment when the static analyzer process was launched.
        boolean analysisCoreProcessWasLaunched = false;
        Collection<String> stderrLines = Collections.emptyList();
        Collection<String> stdoutLines = Collections.emptyList();

        try
        {
            final List<? extends Path> suppressFiles = pvsPlugin.getConfig().getSuppressFiles();

            if (!suppressFiles.isEmpty())
            {
                for (final Path suppressFile : suppressFiles)
                {
                    // Relative suppress paths are resolved against the working directory from the
                    // project TOML file; absolute paths are kept as given by Path.resolve.
                    final Path absoluteNormalizedPathToSuppressFile =
                            pvsPlugin.getConfig()
                                    .getWorkingDirectoryFromProjectTomlFile(pvsPlugin)
                                    .resolve(suppressFile)
                                    .normalize();

                    lastLaunchedAnalyzerProcess = launchAnalyzerSuppressCommand(
                            indicator,
                            analyzerPath,
                            absoluteNormalizedPathToSuppressFile.toString());

                    analysisCoreProcessWasLaunched = true;

                    final InputStream errorStream = lastLaunchedAnalyzerProcess.getErrorStream();
                    // stderr is drained on another thread while stdout is read here, so neither
                    // pipe can fill up and stall the process; waitFor runs only after both streams
                    // hit EOF.
                    final CompletableFuture<List<String>> stderrFuture = CompletableFuture.supplyAsync(() -> readStringFrom(errorStream));
                    stdoutLines = readStringFrom(lastLaunchedAnalyzerProcess.getInputStream());
                    stderrLines = stderrFuture.join();
                    lastLaunchedAnalyzerProcessExitCode = lastLaunchedAnalyzerProcess.waitFor();

                    // Stops at the first failing file, so later files are not processed and that
                    // failing code reaches the check below.
                    if (lastLaunchedAnalyzerProcessExitCode != SUPPRESSION_PROCESS_SUCCESSFULLY_COMPLETED_EXIT_CODE)
                    {
                        break;
                    }
                }
            }
            else
            {
                lastLaunchedAnalyzerProcess = launchAnalyzerSuppressCommand(
                        indicator,
                        analyzerPath);

                analysisCoreProcessWasLaunched = true;

                final InputStream errorStream = lastLaunchedAnalyzerProcess.getErrorStream();
                final CompletableFuture<List<String>> stderrFuture = CompletableFuture.supplyAsync(() -> readStringFrom(errorStream));
                stdoutLines = readStringFrom(lastLaunchedAnalyzerProcess.getInputStream());
                stderrLines = stderrFuture.join();
                lastLaunchedAnalyzerProcessExitCode = lastLaunchedAnalyzerProcess.waitFor();
            }

            if (lastLaunchedAnalyzerProcessExitCode == SUPPRESSION_PROCESS_SUCCESSFULLY_COMPLETED_EXIT_CODE)
            {
                // Removes from the model every warning equal to one that was sent; false alarms
                // and special diagnostics stay.
                pvsPlugin.getModel().clearWarningsWhere(warningsForSuppress::contains);

                pvsPlugin.invokeLaterInUIThread(() ->
                        pvsPlugin.onWarningsSuppressionFinished(
                                hasSpecialDiagnosticWithoutPositions,
                                allWarningsIsFalseAlarms,
                                hasFalseAlarms,
                                isSuppressAll,
                                warningsCount
                        )
                );
            }
            else
            {
                handlingUnknownExitCode(lastLaunchedAnalyzerProcessExitCode, stderrLines, stdoutLines);
            }

            // Runs after success and after a non-zero exit code alike.
            pvsPlugin.setLogIsModified();
        }
        catch (ProcessCanceledException ignore)
        {
            // Raised by the progress framework when the user cancels; a marker entry is added
            // instead of an error.
            pvsPlugin.getModel().addCanceledWarning(WarningsModelImpl.SUPPRESSION_CANCELED);
        }
        catch (Exception e)
        {
            // Covers launch and I/O failures too; if one occurs before the first start(),
            // analysisCoreProcessWasLaunched stays false.
            pvsPlugin.addPluginFailToTable(e);
        }
        finally
        {
            try
            {
                if (lastLaunchedAnalyzerProcess != null)
                {
                    // Gives the process up to 10 seconds to exit, then tries to stop it, which can
                    // take about 4 more seconds.
                    if (!lastLaunchedAnalyzerProcess.waitFor(10, TimeUnit.SECONDS))
                    {
                        attemptKillProcessIsSuccessful(lastLaunchedAnalyzerProcess);
                    }
                }
            }
            catch (Exception ex)
            {
                pvsPlugin.addPluginFailToTable(ex);
            }

            final Path analyzerStdoutAndStderrLogFilePath = pvsPlugin.getAnalyzerStdoutAndStderrLogFilePath();

            try
            {
                // Calls createFileWithLines with an empty list for the log path; a failure is only
                // reported, so cleanup goes on.
                PelsaTecPlugin.createFileWithLines(analyzerStdoutAndStderrLogFilePath, Collections.emptyList());
            }
            catch (Exception e)
            {
                pvsPlugin.addPluginFailToTable(e, String.format("Failed to write to STDOUT and STDERR of the analyzer process in the %s file.", analyzerStdoutAndStderrLogFilePath));
            }

            pvsPlugin.setAnalysisInProgress(false);
        }

        // False only when an exception stopped the first launch, so the user sees a marker saying
        // the process never started.
        if (!analysisCoreProcessWasLaunched)
        {
            pvsPlugin.invokeLaterInUIThread(() -> pvsPlugin.getModel().add(WarningsModelImpl.SUPPRESSION_PROCESS_WAS_NOT_LAUNCHED));
            pvsPlugin.openWindow();
        }
        else
        {
            pvsPlugin.openWindow();
            pvsPlugin.updateUILevelAndGroupButtons();
        }
    }

    @NotNull
    private List<String> readStringFrom(@NotNull InputStream inputStream)
    {
        final List<String> result = new ArrayList<>();

        try (final BufferedReader in = new BufferedReader(new InputStreamReader(inputStream)))
        {
            String line;

            while ((line = in.readLine()) != null)
            {
                result.add(line);
            }
        }
        catch (IOException ex)
        {
            pvsPlugin.addPluginFailToTable(ex);
        }

        return result;
    }

    private void handlingUnknownExitCode(int analyzerProcessExitCode, @NotNull Collection<String> stderrLines, @NotNull Collection<String> stdoutLines)
    {
        // Example: stderr ["e"] and stdout ["o"] give ["STDERR:", "e", lineSeparator, "STDOUT:",
        // "o"]; with empty stderr the separator entry is an empty string.
        final List<String> fileLines =
                Stream.of(List.of("STDERR:"), stderrLines, List.of(stderrLines.isEmpty() ? "" : System.lineSeparator()),
                        List.of("STDOUT:"), stdoutLines)
                        .flatMap(Collection::stream)
                        .toList();

        // Null when the temp file could not be written; the message and the position then carry
        // null.
        final String tempFilePathWithAnalyzerProcessStdoutAndStderr =
                logStdoutAndStderrToTempFile(fileLines);

        // The warning is built and added on the UI thread, after this method has returned.
        pvsPlugin.invokeLaterInUIThread(() ->
        {
            //noinspection DialogTitleCapitalization
            final Warning analysisExitWithNonZeroExitCode = new Warning();
            analysisExitWithNonZeroExitCode.level = WarningLevel.LEVEL_0;
            analysisExitWithNonZeroExitCode.message = String.format(
                    UIBundle.message("toml_analyzer_process_exit_with_non_zero_exit_code"),
                    analyzerProcessExitCode,
                    tempFilePathWithAnalyzerProcessStdoutAndStderr
            );
            // Attaches the temp file as the warning's source position, so it links the user to the
            // saved output.
            analysisExitWithNonZeroExitCode.addSourcePosition(
                    new WarningPosition(tempFilePathWithAnalyzerProcessStdoutAndStderr, 1, 1, 1, 1, null)
            );

            pvsPlugin.getModel().add(analysisExitWithNonZeroExitCode);
        });
    }

    @Nullable
    private String logStdoutAndStderrToTempFile(@NotNull List<String> lines)
    {
        try
        {
            // createTempFile makes a new, uniquely named file in the default temp directory on
            // each call; nothing here deletes it.
            final Path tempFile = Files.createTempFile("PVS-Studio_Analyzer_", ".log");
            Files.write(tempFile, lines, StandardOpenOption.CREATE, StandardOpenOption.WRITE);

            return tempFile.toAbsolutePath().toString();
        }
        catch (IOException e)
        {
            pvsPlugin.addPluginFailToTable(e);
            return null;
        }
    }

    /**
     * Asks the process to stop, waits 2 seconds, then forces it and waits 2 more if it is still
     * alive; returns whether it has exited.
     */
    private static boolean attemptKillProcessIsSuccessful(@NotNull Process process)
            throws InterruptedException
    {
        process.destroy();

        threadSleepTwoSeconds();

        if (process.isAlive())
        {
            process.destroyForcibly();
            threadSleepTwoSeconds();
        }

        return !process.isAlive();
    }

    private static void threadSleepTwoSeconds()
            throws InterruptedException
    {
        Thread.sleep(TimeUnit.SECONDS.toMillis(2));
    }

    @NotNull
    private Process launchAnalyzerSuppressCommand(@NotNull ProgressIndicator indicator, @NotNull String analyzerPath, @Nullable String suppressFilePath)
            throws IOException, ProcessCanceledException
    {
        final boolean suppressFileNotSpecified = suppressFilePath == null;
        final String projectPath = pvsPlugin.getProjectPath();
        // The analyzer gets two arguments: its path and the file written by
        // createFileWithAnalyzerCliArgs, prefixed with "@". That file holds "suppress", the stdin
        // device, and "--output" with a path when one is given.
        final ProcessBuilder analyzerSuppressCommand =
                AnalyzerTaskWithToml.createProcessBuilderForAnalyzerRun(
                        false,
                        projectPath,
                        List.of(
                                analyzerPath,
                                "@" + createFileWithAnalyzerCliArgs(
                                        projectPath,
                                        suppressFileNotSpecified
                                                ? Arrays.asList("suppress", SUPPRESS_ANALYZER_REPORT_FROM_STDIN_CLI_VALUE)
                                                : Arrays.asList("suppress", SUPPRESS_ANALYZER_REPORT_FROM_STDIN_CLI_VALUE, "--output", suppressFilePath)
                                )
                        )
                );

        final Process startedAnalyzerProcess = analyzerSuppressCommand.start();

        // Used only for the progress text; with no path the analyzer's default file name is shown.
        final String suppressFile = suppressFileNotSpecified ? DEFAULT_SUPPRESS_FILE_NAME_IN_ANALYZER : suppressFilePath;

        indicator.setText(String.format("Suppressing warnings in file %s", suppressFile));

        // Try-with-resources closes stdin after the JSON report is written, so the analyzer sees
        // EOF; output is read only after this method returns.
        try (final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(startedAnalyzerProcess.getOutputStream(), StandardCharsets.UTF_8)))
        {
            new JsonFormat().write(null, PelsaTecPlugin.filterWarningsForReportSaving(warningsForSuppress), writer);
        }

        return startedAnalyzerProcess;
    }

    @SuppressWarnings("UnusedReturnValue")
    @NotNull
    private Process launchAnalyzerSuppressCommand(@NotNull ProgressIndicator indicator, @NotNull String analyzerPath)
            throws IOException, ProcessCanceledException
    {
        // Null makes the analyzer write to its default suppress file, since no "--output" argument
        // is added.
        @Nullable final String suppressFilePath = null;

        return launchAnalyzerSuppressCommand(indicator, analyzerPath, suppressFilePath);
    }

    @NotNull
    private static final String SUPPRESS_ANALYZER_REPORT_FROM_STDIN_CLI_VALUE =
            PvsOSUtils.isWindows() ? "CONIN$" : "/dev/stdin";
    @NotNull
    private static final String DEFAULT_SUPPRESS_FILE_NAME_IN_ANALYZER = "suppress_file.suppress.json";

    /**
     * Any other exit code is handed to handlingUnknownExitCode.
     */
    private static final int SUPPRESSION_PROCESS_SUCCESSFULLY_COMPLETED_EXIT_CODE = 0;
}
