/*
 * Runs one analyzer job as a cancellable IntelliJ background task. The job is either a normal
 * analysis or a suppress-all-messages pass, and the mode is picked by whether a suppress report
 * path was supplied. The constructor copies the paths and the active configuration and platform
 * from the plugin component. run() then chooses an invoker method, clears old results, launches
 * the external core through PelsaTecInvoker and posts the outcome to the plugin's warning model.
 * Error text from the core builds up in a shared buffer, which each invoker resets and run() turns
 * into one warning at the end.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.ui.MessageWindow;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;
import com.pelsatec.warnings.RawJsonParser;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background task that both modes share; onFinished() later deletes the temporary report and
 * source-list files named in the constructor.
 */
public class AnalyzeTaskImpl extends Task.Backgroundable implements AnalyzeTask {
    @NotNull
    private final String pathToTarget;
    @NotNull
    private final String pathToSourceFiles;
    @NotNull
    private final String selectedProjectsPaths;
    @NotNull
    private final String activeConfiguration;
    @NotNull
    private final String activePlatform;
    @NotNull
    private final String suppressAllReportPath;
    private final boolean intermodularAnalysisCpp;
    private final boolean securityRelatedIssues;

    @NotNull
    private final PelsaTecPluginImpl mPvs;

    /**
     * Stays null until an invoker method starts, so errorListener drops any errors reported before
     * then.
     */
    @Nullable
    private StringBuilder exceptionString;
    /**
     * Assigned at the start of run(); until then isCanceled() reports false.
     */
    private ProgressIndicator progressIndicator;
    /**
     * Appends each message with a trailing space and line separator, so "boom" is stored as "boom
     * " plus a newline.
     */
    @NotNull
    private final Consumer<String> errorListener = message -> {
        if (exceptionString != null) {
            exceptionString.append(message);
            exceptionString.append(" ");
            exceptionString.append(System.lineSeparator());
        }
    };
    @Nullable
    private Runnable onFinished;

    /**
     * A non-empty files array is read by position as target, source list, selected project paths
     * and suppress report, so it then needs at least four entries; an empty array leaves all four
     * empty and selects ANALYZE.
     */
    public AnalyzeTaskImpl(@NotNull Project project,
                            @NotNull String[] files,
                            boolean inBackground,
                            boolean incremental,
                            boolean intermodularAnalysisCpp) {
        // The true argument makes the task cancellable; a background request maps to
        // ALWAYS_BACKGROUND, otherwise DEAF.
        super(project, PelsaTecPlugin.EXTENSION_ID, true, inBackground ? PerformInBackgroundOption.ALWAYS_BACKGROUND : PerformInBackgroundOption.DEAF);
        this.intermodularAnalysisCpp = intermodularAnalysisCpp;
        mPvs = (PelsaTecPluginImpl)getProject().getComponent(PelsaTecPlugin.class);
        // Configuration and platform are captured once here, so later changes in the plugin do not
        // affect this task.
        activeConfiguration = mPvs.getActiveConfiguration();
        activePlatform = mPvs.getActivePlatform();
        if (files.length > 0) {
            pathToTarget = !files[0].isEmpty() ? files[0] : "";
            pathToSourceFiles = !files[1].isEmpty() ? files[1] : "";
            selectedProjectsPaths = !files[2].isEmpty() ? files[2] : "";
            suppressAllReportPath = !files[3].isEmpty() ? files[3] : "";
        } else {
            pathToTarget = "";
            pathToSourceFiles = "";
            selectedProjectsPaths = "";
            suppressAllReportPath = "";
        }

        securityRelatedIssues = mPvs.getConfig().SecurityRelatedIssues;
    }

    @Override
    public void run(@NotNull ProgressIndicator indicator) {
        progressIndicator = indicator;
        mPvs.UncheckBestWarningButton();
        // The flag is reset in the finally block below, so it is cleared even if an invoker
        // throws.
        mPvs.setAnalysisInProgress(true);
        indicator.setIndeterminate(false);

        AnalyzeMode analyzeMode = getAnalyzeMode();
        String indicatorText;
        Function<ProgressIndicator, Boolean> analyzerInvoker;
        Warning canceledWarning;
        switch (analyzeMode) {
            case ANALYZE:
                indicatorText = "Preparing for analysis";
                analyzerInvoker = this::analyzeTarget;
                canceledWarning = WarningsModelImpl.ANALYSIS_CANCELED;
                break;
            case SUPPRESS_ALL_MESSAGES:
                indicatorText = "Suppressing all messages";
                analyzerInvoker = this::suppressAllMessages;
                canceledWarning = WarningsModelImpl.SUPPRESS_ALL_CANCELED;
                break;
            default:
                throw new RuntimeException("Unknown AnalyzeMode");
        }

        // Passes true only for a normal analysis.
        mPvs.clearPreviousReportInfo(analyzeMode == AnalyzeMode.ANALYZE);
        mPvs.openWindow();
        boolean analysisCoreProcessWasLaunched = false;
        try {
            // Without both a user name and a serial number the core is never started; the model
            // gets one level-0 Trial warning, and the flag stays false, so the not-launched
            // warning is added as well.
            if (!StringUtils.isEmpty(mPvs.getConfig().UserName) && !StringUtils.isEmpty(mPvs.getConfig().SerialNumber)) {
                progressIndicator.setText(indicatorText);
                analysisCoreProcessWasLaunched = analyzerInvoker.apply(progressIndicator);
            } else {
                mPvs.getModel().clearAllWarnings();
                mPvs.getModel().add(new Warning(
                        "Trial",
                        "License was not entered. Please enter a valid PVS-Studio license or request a trial " +
                                "license at https://licensing.example/try-free/.",
                        WarningLevel.LEVEL_0));
            }
        }
        finally {
            // Runs whether the invoker returned normally or threw.
            mPvs.clearSuppressedWarningsFromLastAnalysisAndLoadSuppressBase();
            mPvs.setAnalysisInProgress(false);
        }
        // This early return skips the cancel and no-issues handling and addFailIfExists, so
        // collected error text is not shown when the core did not launch.
        if (!analysisCoreProcessWasLaunched) {
            mPvs.invokeLaterInUIThread(() -> mPvs.getModel().add_ANALYZER_PROCESS_WAS_NOT_LAUNCHED());
            mPvs.openWindow();
            return;
        }

        // A cancelled run gets only the mode's cancel warning; an uncancelled suppress run adds
        // nothing here.
        if (isCanceled())
            mPvs.getModel().addCanceledWarning(canceledWarning);
        else if (analyzeMode == AnalyzeMode.ANALYZE) {
            mPvs.invokeLaterInUIThread(() -> mPvs.getModel().add_NO_ISSUES_NotificationAndWarningIfNeed());
        }

        addFailIfExists();

        mPvs.openWindow();
        mPvs.updateUILevelAndGroupButtons();
    }

    @NotNull
    private AnalyzeMode getAnalyzeMode() {
        if (!suppressAllReportPath.isEmpty()) {
            return AnalyzeMode.SUPPRESS_ALL_MESSAGES;
        } else {
            return AnalyzeMode.ANALYZE;
        }
    }

    @Override
    public boolean isCanceled() {
        return progressIndicator != null && progressIndicator.isCanceled();
    }

    /**
     * Resets the error buffer, then runs the core in suppress mode without progress or output
     * listeners.
     */
    private boolean suppressAllMessages(@NotNull ProgressIndicator indicator) {
        exceptionString = new StringBuilder();
        boolean analysisCoreProcessWasLaunched = false;

        String pelsaTecDotnetExecutablePath = PvsIntellijPluginsUtils.getPelsaTecDotnetExecutablePath();
        // A null path means the core executable was not found; the user is sent to download it and
        // false is returned, which run() reports as not launched.
        if (pelsaTecDotnetExecutablePath == null) {
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreNotFoundMessage"), PvsIntellijPluginsUtils.PVS_STUDIO_DOTNET_EXECUTABLE_NAME, getProject());
            return analysisCoreProcessWasLaunched;
        }


        PelsaTecInvoker pelsaTecInvoker = new PelsaTecInvoker(mPvs, indicator, AnalyzeMode.SUPPRESS_ALL_MESSAGES)
                .onError(errorListener);

        // The two trailing false values switch off the intermodular and security options in this
        // mode.
        analysisCoreProcessWasLaunched = pelsaTecInvoker.run(pelsaTecDotnetExecutablePath, pathToTarget,
                pathToSourceFiles, selectedProjectsPaths, activeConfiguration, activePlatform,
                suppressAllReportPath, false, false);

        // Marks the log modified whether or not the launch succeeded.
        mPvs.setLogIsModified();
        return analysisCoreProcessWasLaunched;
    }

    private boolean analyzeTarget(@NotNull ProgressIndicator indicator) {
        exceptionString = new StringBuilder();
        boolean analysisCoreProcessWasLaunched = false;
        // When every supported group is disabled, a dialog is shown on the UI thread and nothing
        // is launched.
        if (mPvs.getWarningConfiguration().allSupportedGroupsForAllSupportedLanguagesDisabled()) {
            mPvs.invokeLaterInUIThread(() -> MessageWindow.showIDEWarningDialog(UIBundle.message("all.plugin.supported.groups.for.supported.languages.is.disabled")));
            return analysisCoreProcessWasLaunched;
        }
        String pelsaTecDotnetExecutablePath = PvsIntellijPluginsUtils.getPelsaTecDotnetExecutablePath();
        if (pelsaTecDotnetExecutablePath == null) {
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreNotFoundMessage"), PvsIntellijPluginsUtils.PVS_STUDIO_DOTNET_EXECUTABLE_NAME, getProject());
            return analysisCoreProcessWasLaunched;
        }

        PelsaTecInvoker pelsaTecInvoker = new PelsaTecInvoker(mPvs, indicator, AnalyzeMode.ANALYZE)
                .onProgress((fraction, text) -> {
                    indicator.setText(text);
                    indicator.setFraction(fraction);
                })
                .onOutput(line -> {
                    // Output lines with this marker carry a warning as JSON
                    if (line.startsWith("0ba29d2a")) {
                        // The text after the marker is parsed as one warning; on a parse failure
                        // the error goes to the plugin's failure table and the callback returns
                        // null, so that line adds nothing.
                        final String warningData = line.substring("0ba29d2a".length());
                        final Warning warning = RawJsonParser.INSTANCE.parse(warningData, exception -> {
                            mPvs.addPluginFailToTable(exception, "The plugin failed to parse the analyzer warning: " + warningData);
                            return null;
                        });
                        if (warning != null) {
                            mPvs.getModel().add(warning);
                        }
                    }
                })
                .onError(errorListener);

        analysisCoreProcessWasLaunched = pelsaTecInvoker.run(pelsaTecDotnetExecutablePath, pathToTarget,
                pathToSourceFiles, selectedProjectsPaths, activeConfiguration, activePlatform,
                suppressAllReportPath, intermodularAnalysisCpp, securityRelatedIssues);
        // The log is marked modified only when the model holds warnings after the run.
        if (!mPvs.getModel().getWarnings().isEmpty()) {
            mPvs.setLogIsModified();
        }
        // Recorded after every launch attempt that reaches this point, whatever run returned.
        mPvs.setLastTargetPath(pathToTarget);
        return analysisCoreProcessWasLaunched;
    }

    /**
     * Adds all collected error text as one warning with an empty code; nothing is added when no
     * invoker ran or no errors arrived.
     */
    private void addFailIfExists() {
        if (exceptionString == null || exceptionString.length() == 0)
            return;

        final String exceptionMessage = exceptionString.toString();
        final Warning warning = new Warning();
        warning.code = "";
        warning.message = exceptionMessage;
        mPvs.getModel().add(warning);
    }

    /**
     * Runs the callback first, so the temporary files still exist while it runs; the results of
     * the deletions are ignored.
     */
    public void onFinished() {
        if (onFinished != null)
            onFinished.run();

        if (!suppressAllReportPath.isEmpty()) {
            File tempReport = new File(suppressAllReportPath);
            if (tempReport.exists()) {
                tempReport.delete();
            }
        }

        if (!pathToSourceFiles.isEmpty()) {
            File sourceFiles = new File(pathToSourceFiles);
            if (sourceFiles.exists()) {
                sourceFiles.delete();
            }
        }
    }

    @Override
    public void setOnFinished(@NotNull Runnable onFinished) {
        this.onFinished = onFinished;
    }

    /**
     * ANALYZE reports warnings as they stream in; SUPPRESS_ALL_MESSAGES passes the suppress report
     * path to the core.
     */
    public enum AnalyzeMode {
        ANALYZE,
        SUPPRESS_ALL_MESSAGES;
    }
}
