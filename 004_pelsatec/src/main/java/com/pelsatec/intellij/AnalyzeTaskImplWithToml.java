/*
 * Runs one analysis pass as a cancellable IDE background task. It first checks that the core and
 * analyzer executables exist and that the core version matches the plugin. It then collects and
 * filters the selected files, writes an argument file and runs the analyzer through
 * AnalyzerStdoutAndStderrProcessor, which feeds results into the plugin model. The plugin
 * component mPvs holds the shared state: run sets its in-progress flag, clears and reads its
 * warning model and opens its report window around the analysis. Subclasses supply the executable
 * name, core type, paths and messages declared by AnalyzerTaskWithToml.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.pelsatec.PelsaTecAnalyzerFailedException;
import com.pelsatec.PelsaTecException;
import com.pelsatec.Utils;
import com.pelsatec.intellij.jsonrpc.AnalyzerStdoutAndStderrProcessor;
import com.pelsatec.intellij.ui.MessageWindow;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;
import com.pelsatec.intellij.utils.VersionMajorMinor;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public abstract class AnalyzeTaskImplWithToml extends Task.Backgroundable implements AnalyzerTaskWithToml {
    @NotNull
    private final Set<String> mIncludes;
    /**
     * When true, the report window opens afterwards only if the results pass the checks at the end
     * of run; a full run opens it unconditionally.
     */
    private final boolean mIncremental;

    @NotNull
    protected final PelsaTecPluginWithTomlImpl<?> mPvs;


    protected AnalyzeTaskImplWithToml(@NotNull final Project project,
                                      @NotNull final String[] files,
                                      final boolean inBackground,
                                      final boolean incremental,
                                      final boolean intermodularAnalysisCpp) {
        // The true argument makes the task cancellable, and the extension id serves as its title;
        // a foreground run uses DEAF instead of ALWAYS_BACKGROUND.
        super(project, PelsaTecPlugin.EXTENSION_ID, true, inBackground ? PerformInBackgroundOption.ALWAYS_BACKGROUND : PerformInBackgroundOption.DEAF);

        // Duplicate paths collapse in the set, and an empty array leaves it empty so that the
        // project root is analyzed.
        mIncludes = (files.length > 0)
                ? Stream.of(files).collect(Collectors.toSet())
                : Collections.emptySet();

        mIncremental = incremental;

        // Casting the project's PelsaTecPlugin component means any other implementation fails with
        // ClassCastException at construction, not during the run.
        mPvs = (PelsaTecPluginWithTomlImpl<?>) getProject().getComponent(PelsaTecPlugin.class);
    }

    @Override
    public void setOnFinished(Runnable onFinished) {
        // do nothing
    }

    @Override
    public void run(@NotNull ProgressIndicator indicator) {
        // Both executable checks return before any plugin state is touched, so a missing tool
        // leaves the previous report as it was.
        if (PvsIntellijPluginsUtils.getPelsaTecExecutablePath() == null) {
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreNotFoundMessage"),
                    PvsIntellijPluginsUtils.PVS_STUDIO_EXECUTABLE_NAME, mPvs.getProject());
            return;
        }

        final String analyzerExecutableName = getAnalyzerExecutableName();

        final String analyzerPath = getPelsaTecAnalyzerExecutablePath();
        if (analyzerPath == null) {
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreNotFoundMessage"),
                    analyzerExecutableName, mPvs.getProject());
            return;
        }

        final VersionMajorMinor coreVersionMajorMinor = PvsIntellijPluginsUtils.getCoreVersion(getAnalyzerCoreType());
        final VersionMajorMinor pluginVersionMajorMinor = PvsIntellijPluginsUtils.getPluginVersion(mPvs);

        // A plugin version of DEFAULT skips the check; otherwise an unsupported core or any
        // major.minor difference, such as plugin 1.2 with core 1.3, sends the user to download a
        // matching core.
        if (!pluginVersionMajorMinor.equals(VersionMajorMinor.DEFAULT) && (coreVersionMajorMinor == VersionMajorMinor.CORE_NOTE_SUPPORTED
                || !pluginVersionMajorMinor.equals(coreVersionMajorMinor))) {
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreVersionNotSupported"),
                    analyzerExecutableName, mPvs.getProject());
            return;
        }

        mPvs.UncheckBestWarningButton();

        mPvs.setAnalysisInProgress(true);
        indicator.setIndeterminate(false);

        mPvs.clearPreviousReportInfo();

        // Only a full run opens the window before analysis; an incremental run decides afterwards
        // from the results.
        if (!mIncremental) {
            mPvs.openWindow();
        }

        // Stays false if tryAnalyzeProject throws.
        boolean analysisCoreProcessWasLaunched = false;
        try {
            indicator.setText("Evaluating project " + mPvs.getProject().getName());
            analysisCoreProcessWasLaunched = tryAnalyzeProject(analyzerPath, indicator);
        } catch (Exception e) {
            // On failure the partial results are cleared and replaced by one failure row;
            // PelsaTecAnalyzerFailedException contributes only its message, and other exceptions
            // are passed whole.
            mPvs.getModel().clearAllWarnings();
            if (e instanceof PelsaTecAnalyzerFailedException) {
                mPvs.addPluginFailToTable(e.getMessage());
            } else {
                mPvs.addPluginFailToTable(e);
            }
            mPvs.openWindow();
        } finally {
            // Runs on success and failure alike, so the suppress base is always reloaded and the
            // in-progress flag always cleared.
            mPvs.clearSuppressedWarningsFromLastAnalysisAndLoadSuppressBase();

            indicator.setFraction(1);
            mPvs.setAnalysisInProgress(false);
        }

        if (!mPvs.getModel().getWarnings().isEmpty()) {
            mPvs.setLogIsModified();
        }

        // The notification is added through invokeLaterInUIThread, so it reaches the model after
        // this method has returned.
        if (!analysisCoreProcessWasLaunched) {
            mPvs.invokeLaterInUIThread(()->mPvs.getModel().add_ANALYZER_PROCESS_WAS_NOT_LAUNCHED());
            mPvs.openWindow();
            return;
        }

        if (mIncremental) {
            final List<Warning> warnings = mPvs.getModel().getWarnings();

            // LEVEL_0 entries count as failures; an entry at any other level counts as an ordinary
            // warning.
            final boolean haveFails = warnings.stream().anyMatch(x -> x.level == WarningLevel.LEVEL_0);
            final boolean haveWarnings = warnings.stream().anyMatch(x -> x.level != WarningLevel.LEVEL_0);

            // The window opens only when some warnings are visible, the list is not just the
            // single NO_SOURCES_FOUND entry, and it is not made of failures alone; for example,
            // two LEVEL_0 entries with nothing else keep it closed.
            if (!warnings.isEmpty()
                    && (warnings.size() != 1 || !warnings.contains(Warning.NO_SOURCES_FOUND))
                    && mPvs.getModel().getCountVisibleWarnings() > 0
                    && (!haveFails || haveWarnings)
            ) {
                mPvs.openWindow();
            }
        } else {
            mPvs.invokeLaterInUIThread(()->mPvs.getModel().add_NO_ISSUES_NotificationAndWarningIfNeed());
            mPvs.openWindow();
        }

        mPvs.updateUILevelAndGroupButtons();
    }


    /**
     * Returns false on every early exit and without a license; otherwise it returns what
     * processor.process reports, which run stores as its launch flag.
     */
    private boolean tryAnalyzeProject(@NotNull String analyzerPath, @NotNull ProgressIndicator indicator) throws IOException, InterruptedException, PelsaTecException {
        boolean analysisCoreProcessWasNOTLaunched = false;
        final PluginSettingsWithToml pluginSettings = mPvs.getConfig();

        // Both the user name and the license key must be non-empty; if either is missing, the
        // model is reduced to one LEVEL_0 trial entry instead.
        if (!StringUtils.isEmpty(pluginSettings.getUserName()) && !StringUtils.isEmpty(pluginSettings.getLicenseKey())) {
            // Stops before any file is read if no supported warning group is enabled for any
            // language.
            if (mPvs.getWarningConfiguration().allSupportedGroupsForAllSupportedLanguagesDisabled()) {
                mPvs.invokeLaterInUIThread(()->MessageWindow.showIDEWarningDialog(UIBundle.message("all.plugin.supported.groups.for.supported.languages.is.disabled")));
                return false;
            }
            // get files from selected files
            final List<File> allFilesRecursive = getAllFiles(mIncludes.isEmpty() ? Collections.singleton(mPvs.getProjectPath()) : mIncludes);

            // filter by file extensions
            final Set<String> filesForAnalysisAbsolutePathsWithAnalyzedFileExtension = allFilesRecursive.stream()
                    .filter(file -> mPvs.getValidAnalyzeFileExtensionsWithoutDot().contains(Utils.getFileExtensionWithoutPoint(file)))
                    .map(File::getAbsolutePath).collect(Collectors.toSet());

            if (filesForAnalysisAbsolutePathsWithAnalyzedFileExtension.isEmpty()) {
                // if list of sources for analysis is empty -> warning -> exit
                mPvs.invokeLaterInUIThread(()->MessageWindow.showIDEWarningDialog(getNoSourceFilesForAnalysisMessage()));
                return false;
            }

            final Set<String> filesForAnalysisAbsolutePathsWithAnalyzedFileExtensionNotExcluded =
                    filesForAnalysisAbsolutePathsWithAnalyzedFileExtension.stream()
                            .filter(absoluteFilePath -> !mPvs.pathIsExcludedPluginSpecific(absoluteFilePath))
                            .collect(Collectors.toSet());

            if (filesForAnalysisAbsolutePathsWithAnalyzedFileExtensionNotExcluded.isEmpty()) {
                // if all sources for analysis were excluded -> warning -> exit
                mPvs.invokeLaterInUIThread(()->MessageWindow.showIDEWarningDialog(getAllSelectedFileWereExcludedMessage()));
                return false;
            }

            // The two filtered sets above only decide whether to stop early; the analyzer receives
            // the selection as given, and an empty selection gives an empty set, which means the
            // whole project.
            final Set<String> filesForAnalysisAbsolutePaths = mIncludes.stream().map(e->new File(e).getAbsolutePath()).collect(Collectors.toSet());
            final String projectPath = mPvs.getProjectPath();


            // The analyzer is started with a single "@file" argument naming the argument file
            // written for this run.
            AnalyzerStdoutAndStderrProcessor processor = new AnalyzerStdoutAndStderrProcessor(mPvs,
                    AnalyzerTaskWithToml.createProcessBuilderForAnalyzerRun(false, projectPath,
                            List.of(analyzerPath, "@" + createAnalyzerAnalyzeCommandLineArgsFile(projectPath, filesForAnalysisAbsolutePaths))),
                    mIncremental);

            analysisCoreProcessWasNOTLaunched = processor.process(indicator);
        } else {
            mPvs.getModel().clearAllWarnings();
            mPvs.getModel().add(new Warning("Trial",
                    "License was not entered. Please enter a valid PVS-Studio license or request a trial license at https://vendor.example/try-free/.",
                    WarningLevel.LEVEL_0));
        }

        return analysisCoreProcessWasNOTLaunched;
    }

    @NotNull
    private static List<File> getAllFiles(@NotNull Set<String> analysisItems) {
        List<File> files = new ArrayList<>();

        for (String analysisItem : analysisItems) {
            File fileItem = new File(analysisItem);

            if (fileItem.isDirectory()) {
                files.addAll(getFilesFromDirectory(fileItem));
            } else if (fileItem.isFile())
                files.add(fileItem);
        }

        return files;
    }

    @NotNull
    private static List<File> getFilesFromDirectory(@NotNull File directory) {
        List<File> files = new ArrayList<>();
        File[] fileItems = directory.listFiles();

        if (fileItems != null) {
            for (File fileItem : fileItems) {
                if (fileItem.isFile()) {
                    files.add(fileItem);
                } else if (fileItem.isDirectory())
                    files.addAll(getFilesFromDirectory(fileItem));
            }
        }

        return files;
    }
}
