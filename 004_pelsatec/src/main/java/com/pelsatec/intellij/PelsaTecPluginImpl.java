/*
 * Connects a C#/C++ static-analysis tool to the IDE and keeps the settings, report and suppression
 * state for one project. Settings go through getConfig(): loadPvsPluginSettings reads the global
 * XML file or falls back to defaults, and savePvsPluginSettings writes it back. Suppression of a
 * raw pvslog report works in steps: read it, rewrite it as JSON, run the external dotnet
 * executable's suppression command, then hand back a derived filtered path. suppressAllWarnings
 * writes the current warnings to a temporary JSON report and queues an AnalyzeTask on
 * lastTargetPath, then removes the suppressed warnings from the model. The constructor registers
 * the project-close dialog listener and, for engine projects, an after-build action.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.VetoableProjectManagerListener;
import com.jetbrains.rider.projectView.SolutionConfigurationManager;
import com.pelsatec.License;
import com.pelsatec.intellij.actions.gridpopup.ExcludeFromAnalysisAction;
import com.pelsatec.intellij.ui.MessageWindow;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.PelsaTecWarningsFormFactory;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.ui.page.AbstractPluginPage;
import com.pelsatec.intellij.ui.page.ExcludesPluginPage;
import com.pelsatec.intellij.ui.page.RegistrationPluginPage;
import com.pelsatec.intellij.ui.page.SettingsPluginPage;
import com.pelsatec.intellij.ui.page.WarningsPluginPage;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;
import com.pelsatec.intellij.utils.UnrealEngineUtils;
import com.pelsatec.warnings.JsonFormat;
import com.pelsatec.warnings.RawLogFormat;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningPosition;
import com.pelsatec.warnings.WarningsSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Most settings accessors here read or write fields of getConfig() directly, so a change lives
 * only in memory until savePvsPluginSettings writes the XML file.
 */
public class PelsaTecPluginImpl extends PelsaTecPlugin<CsCppWarningConfiguration, ApplicationSettings> {
    /**
     * Boxed, so it stays null until the first check; isUnrealEngineProject() overwrites it on
     * every call instead of reading it back.
     */
    private Boolean isUnrealEngineProject;

    /**
     * Asks UnrealEngineUtils afresh each time, so the constructor and suppressAllWarnings each get
     * the current answer for the project.
     */
    public boolean isUnrealEngineProject() {
        isUnrealEngineProject = UnrealEngineUtils.isUnrealEngineProject(this, getProject());
        return isUnrealEngineProject;
    }

    @Override
    public boolean canSuppressWarningsBeforeLaunchAnalysisFromIDE(){
        return false;
    }

    /**
     * Filled lazily by getLicense; null means it has not been fetched yet, or setLicense(null) has
     * reset it.
     */
    private License license = null;
    /**
     * Built once in the constructor; getActivePlatform and getActiveConfiguration query it by
     * reflection.
     */
    private final SolutionConfigurationManager slnConfManager;
    /**
     * Analysis target that suppressAllWarnings passes as the first task argument; while it is
     * null, suppressAllWarnings queues nothing.
     */
    @Nullable private String lastTargetPath = null;

    @Override
    @Nullable
    public String getLastTargetPath() {
        return lastTargetPath;
    }

    /**
     * Follows the setChanged-then-notifyObservers pattern, so observers get the LAST_TARGET_PATH
     * event along with the new value.
     */
    public void setLastTargetPath(@Nullable String value) {
        this.lastTargetPath = value;
        setChanged();
        notifyObservers(LAST_TARGET_PATH);
    }

    @NotNull
    @Override
    protected List<Consumer<Project>> getPluginInitializationSteps() {
        // The list has a fixed order: setProjectStep comes first, the warnings model is created
        // before settings are loaded from files and saved, and the message-bus subscription comes
        // last.
        return Arrays.asList(setProjectStep, createWarningsModelStep,
                tryInitPluginFullVersionStep, loadPluginSettingsFromFilesStep, savePvsPluginSettingsStep,
                updateUILevelAndGroupButtonsStep, setPluginInPvsIntellijPluginsUtils, subscribeToProjectMessageBusStep);
    }

    public PelsaTecPluginImpl(@NotNull Project project) {
        super(project);

        // Must exist before getActivePlatform or getActiveConfiguration runs, because both call
        // methods on it.
        slnConfManager = new SolutionConfigurationManager(getProject());

        // saveReportYesNoCancelDialog is a field initializer, so it is already set at this point,
        // since initializers run before the rest of the constructor body.
        addProjectManagerListener(saveReportYesNoCancelDialog);

        // Notifies observers of the initial analysis-in-progress and target-path state right after
        // construction.
        setChanged();
        notifyObservers(ANALYSIS_IN_PROGRESS);
        notifyObservers(LAST_TARGET_PATH);

        // For engine projects, clears the shared static subscription flag and then registers the
        // after-build action with this plugin instance.
        if (isUnrealEngineProject()) {
            UnrealEngineUtils.isUnrealEngineActionSubscribed = false;
            UnrealEngineUtils.addAfterBuildUnrealEngineAction(this);
        }
    }

    @Override
    public boolean getUseOfflineDocumentation() {
        return getConfig().OfflineHelp;
    }

    @Override
    public void clearSuppressedWarningsFromLastAnalysisAndLoadSuppressBase(){

    }

    @Override
    public void restoreSuppressedWarningsFromLastAnalysisInTableAndClearSuppressedBase(){

    }

    @NotNull
    public String getActivePlatform()
    {
        try {
            // Methods are looked up by name at runtime, so a platform without
            // getActiveConfigurationAndPlatform or getPlatform ends up in the catch block and
            // returns "".
            Method getActiveConfigurationAndPlatform = slnConfManager.getClass().getMethod("getActiveConfigurationAndPlatform");

            Object activeConfPlatform = getActiveConfigurationAndPlatform.invoke(slnConfManager);
            // A null result at either step, a failed invocation or a non-String value all give "",
            // and getCmdArgs then leaves out the -p option.
            if (activeConfPlatform == null)
                return "";

            Method getPlatform = activeConfPlatform.getClass().getMethod("getPlatform");

            Object configuration = getPlatform.invoke(activeConfPlatform);
            if (configuration == null)
                return "";

            return (String) configuration;
        }
        catch (Exception e){
            return "";
        }
    }

    @NotNull
    public String getActiveConfiguration()
    {
        try {
            // Same two-step reflective lookup as getActivePlatform, but it reads getConfiguration;
            // "" makes getCmdArgs leave out -c.
            Method getActiveConfigurationAndPlatform = slnConfManager.getClass().getMethod("getActiveConfigurationAndPlatform");

            Object activeConfPlatform =  getActiveConfigurationAndPlatform.invoke(slnConfManager);
            if (activeConfPlatform == null)
                return "";

            Method getConfiguration = activeConfPlatform.getClass().getMethod("getConfiguration");

            Object configuration = getConfiguration.invoke(activeConfPlatform);
            if (configuration == null)
                return "";

            return (String) configuration;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes a failed command run to the table as separate entries: first the exit code, then the
     * captured output, then the exception if one was recorded.
     */
    private void addPluginFailToTable(@NotNull PelsaTecCmdRunResult pelsaTecCmdRunResult) {
        addPluginFailToTable("ExitCode: " + String.valueOf(pelsaTecCmdRunResult.processExitCode));
        addPluginFailToTable(pelsaTecCmdRunResult.processOutput );
        if (pelsaTecCmdRunResult.exception != null)
            addPluginFailToTable(pelsaTecCmdRunResult.exception);
    }

    @Override
    public boolean helpLanguageIsEnglish(){
        // True only for the English value of HelpLanguage; every other value counts as not
        // English.
        return getConfig().HelpLanguage == ApplicationSettings.IntegratedHelpLanguage.English;
    }

    @Override
    public int getHighlightStartOffset(int line, @NotNull WarningPosition position, @NotNull Document document) {
        // Works on the text of `line` with trailing comments removed and trailing spaces stripped,
        // so the highlight skips leading indentation.
        final String lineText = getModel().getLine(document, line);
        final String strippedLine = StringUtils.stripEnd(Warning.removeTrailingComments(lineText), " ");
        // trim returns a substring of strippedLine, so indexOf finds the indentation width. For "
        // x = 1;" it gives 4; for an all-blank line it gives 0.
        final int leadingBlankLength = strippedLine.indexOf(strippedLine.trim());
        // Document lines are zero-based while these line numbers are one-based, hence the -1. The
        // diff check picks either `line` or position.line as the base. Example: a line start of
        // 100 plus indentation 4 gives 104.
        final int lineStartOffset = document.getLineStartOffset((isDiffForPositionHighlight(line, position, document) ? line : position.line) - 1);
        return lineStartOffset + Math.max(leadingBlankLength, 0);
    }

    @Override
    public int getHighlightEndOffset(int line, @NotNull WarningPosition position, @NotNull Document document) {
        final String lineText = getModel().getLine(document, line);
        final String strippedLine = StringUtils.stripEnd(Warning.removeTrailingComments(lineText), " ");
        // The end is measured on the start of `line` or position.endLine, plus the stripped length
        // of `line`'s text. Example: a line start of 200 and a stripped "    x = 1;" of length 10
        // give 210.
        int endLineStartOffset = document.getLineStartOffset((isDiffForPositionHighlight(line, position, document) ? line : position.endLine) - 1);
        return endLineStartOffset + strippedLine.length();
    }

    /**
     * Holds one external command run. The exception is set only by the three-argument constructor,
     * and isSuccess looks at the exit code alone, so the -1 default from a failed start or wait
     * counts as a failure.
     */
    private static class PelsaTecCmdRunResult {
        @Nullable private Exception exception;
        private final String processOutput;
        private final int processExitCode;

        protected PelsaTecCmdRunResult(@NotNull String processOutput, int processExitCode) {
            this.processOutput = processOutput;
            this.processExitCode = processExitCode;
        }

        protected PelsaTecCmdRunResult(  @NotNull String processOutput
                                        , int processExitCode
                                        , @Nullable Exception exception) {
            this(processOutput, processExitCode);
            this.exception = exception;
        }

        protected boolean isSuccess() {
            return processExitCode == 0;
        }
    }

    @NotNull
    private String getProcessOutput(@Nullable Process process) {
        if(process == null) {
            return "";
        }
        try {
            return IOUtils.toString(new InputStreamReader(process.getInputStream()));
        }
        catch(IOException e) {
            addPluginFailToTable(e);
            return "";
        }
    }

    private PelsaTecCmdRunResult tryRunPelsaTecCmd(@NotNull final List<String> cmdArgs) {
        int exitCode = -1;
        Process process = null;
        try {
            // redirectErrorStream merges stderr into stdout, so a single stream read captures all
            // output. Reading it before waitFor keeps the child from blocking on a full pipe.
            process = new ProcessBuilder(cmdArgs).redirectErrorStream(true).start();
            final String processOutput = getProcessOutput(process);
            exitCode = process.waitFor();
            return new PelsaTecCmdRunResult(processOutput, exitCode);
        }
        catch (InterruptedException | IOException e) {
            // If start threw, process is null and the output is "". If waitFor was interrupted,
            // exitCode is still -1 and whatever output remains is read.
            return new PelsaTecCmdRunResult(getProcessOutput(process), exitCode, e);
        }
    }

    @NotNull
    private static String getFilteredUnrealEngineLogPath(@NotNull final String log) {
        final String logExtension = FilenameUtils.getExtension(log);
        if(logExtension.isEmpty()) {
            return "";
        }

        return FilenameUtils.removeExtension(log) + "_filtered." + logExtension;
    }

    @Nullable
    private String filterFromSuppress(@Nullable String fullLogPath) {
        if(fullLogPath == null) {
            return null;
        }

        String fullLogPathExtension = FilenameUtils.getExtension(fullLogPath);
        if(fullLogPathExtension.isEmpty()) {
            return null;
        }

        final String pvslog = "pvslog";

        // The comparison is case-sensitive, so "R.PVSLOG" is rejected with a table entry.
        if(!fullLogPathExtension.equals(pvslog)) {
            addPluginFailToTable("The path to the file was expected to be with '" + pvslog + "' extension");
            return null;
        }

        String solutionPath = ProjectViewWrapper.getSolutionEntityPath(getProject());
        if(solutionPath.isEmpty()) {
            return null;
        }

        String pelsaTecDotnetExecutablePath = PvsIntellijPluginsUtils.getPelsaTecDotnetExecutablePath();
        if(pelsaTecDotnetExecutablePath == null) {
            // With no executable found, it opens the download page with the core-not-found message
            // instead of running the filter.
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreNotFoundMessage"), PvsIntellijPluginsUtils.PVS_STUDIO_DOTNET_EXECUTABLE_NAME, getProject());
            return null;
        }

        RawLogFormat rawLogReadFormat = new RawLogFormat();
        WarningsSet warnings;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(fullLogPath)), StandardCharsets.UTF_8))) {
            // The raw report is read as UTF-8; a read error is added to the table together with
            // the report path.
            warnings = rawLogReadFormat.read(reader, null); //Read the report in pvslog format
        } catch (IOException err) {
            addPluginFailToTable(err, "Couldn't read report " + fullLogPath);
            return null;
        }

        // An empty report also returns null, not the original path, so callers get nothing to
        // load.
        if(warnings.isEmpty()){
            return null;
        }

        // The JSON is written next to the log under the same base name: "/out/r.pvslog" becomes
        // "/out/r.json", and it overwrites any existing file of that name.
        String jsonReportPath = FilenameUtils.removeExtension(fullLogPath) + ".json";
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(jsonReportPath)), StandardCharsets.UTF_8))) {
            // Positions are written relative to the project base path for the external suppression
            // filter.
            new JsonFormat().write(getProject().getBasePath(), warnings, writer); //Write as json for the suppression filter
        } catch (IOException err) {
            addPluginFailToTable(err, "Couldn't write report " + jsonReportPath);
            return null;
        }

        List<String> cmdArgs = getCmdArgs(pelsaTecDotnetExecutablePath, solutionPath, jsonReportPath);

        PelsaTecCmdRunResult filterResult = tryRunPelsaTecCmd(cmdArgs);
        if (!filterResult.isSuccess()) {
            addPluginFailToTable(filterResult);
            return null;
        }

        // On exit code 0 it returns the derived name, e.g. "/out/r_filtered.json"; any other exit
        // code adds the run details to the table and returns null.
        return getFilteredUnrealEngineLogPath(jsonReportPath);
    }

    @NotNull
    private List<String> getCmdArgs(@NotNull String pelsaTecDotnetExecutablePath, @NotNull String solutionPath, @NotNull String jsonReportPath) {
        // Each argument is its own list element, so ProcessBuilder passes paths that contain
        // spaces intact. A full example is [exe, suppression, -t, sln, -m, FilterFromSuppress, -R,
        // json, -c, Debug, -p, x64].
        List<String> cmdArgs = new ArrayList<String>();
        cmdArgs.add(pelsaTecDotnetExecutablePath);
        cmdArgs.add("suppression");
        cmdArgs.add("-t");
        cmdArgs.add(solutionPath);
        cmdArgs.add("-m");
        cmdArgs.add("FilterFromSuppress");
        cmdArgs.add("-R");
        cmdArgs.add(jsonReportPath);

        String activeConfiguration = getActiveConfiguration();
        if(!activeConfiguration.isEmpty()) {
            cmdArgs.add("-c");
            cmdArgs.add(activeConfiguration);
        }

        String activePlatform = getActivePlatform();
        if(!activePlatform.isEmpty()) {
            cmdArgs.add("-p");
            cmdArgs.add(activePlatform);
        }

        return cmdArgs;
    }

    @Nullable
    public String getFilteredFromSlnSuppressFileUnrealEngineLog(@Nullable String logFullPath) {
        // When the solution has no suppress items, the input path comes back unchanged, even a
        // null one; otherwise the result of filterFromSuppress, null on any failure.
        if(ProjectViewWrapper.isEmptySolutionEntitySuppressItems(getProject())) {
            return logFullPath;
        }

        return filterFromSuppress(logFullPath);
    }

    private void saveTempReportForSuppressAllWarnings(@NotNull String log) {
        WarningsSet warningsSet = WarningsSet.createNew();
        final PelsaTecWarningsForm form = PelsaTecWarningsFormFactory.getPelsaTecWarningsForm(getProject());
        // In best-warnings mode the model shows a subset, so the backup is used to include every
        // warning in the temp report.
        if (form != null && form.bestWarningsButton.isSelected()) {
            // In best warnings mode take all warnings from the backup
            warningsSet.addAll(form.bestWarningsButton.warningsModelBackup);
        }
        else {
            warningsSet.addAll(getModel().getWarnings());
        }

        trySaveJsonReport(log, warningsSet);
    }

    @NotNull
    @Override
    protected ApplicationSettings loadPvsPluginSettings() {
        // result stays null when the file is missing or loading fails in any way, and the defaults
        // below take its place.
        ApplicationSettings result = null;
        String settingsXmlFilePath = ApplicationSettings.getGlobalSettingsFilePath();

        if (new File(settingsXmlFilePath).exists()) {
            try {
                result = ApplicationSettings.load(settingsXmlFilePath);
            } catch (JAXBException | XMLStreamException e) {
                final String messageForMessageBox = getMessageForMessageDialogSettingsXml(e);
                // XML and JAXB errors show a dialog on the UI thread; other exceptions are only
                // added to the table.
                invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(String.format(UIBundle.message("error.read.plugin.settings.file"), messageForMessageBox)));
            } catch (Exception e) {
                addPluginFailToTable(e, "Error loading plugin settings file: " + ApplicationSettings.getGlobalSettingsFilePath());
            }
        }

        if (result == null) {
            result = ApplicationSettings.defaultSettings(this);
        }
        // Normalizes null to "" so the isEmpty check below can't throw.
        if (result.DisableDetectableErrors == null) {
            result.DisableDetectableErrors = "";
        }
        if (!result.DisableDetectableErrors.isEmpty()) {
            // Splits on single spaces: "V501 V502" adds V501 and V502 to disabledWarnings.
            result.disabledWarnings.addAll(Arrays.asList(result.DisableDetectableErrors.split(" ")));
        }
        return result;
    }

    @Override
    public void savePvsPluginSettings() {
        try {
            getConfig().saveToSettingsXmlStandardPath();
        } catch (IOException | JAXBException e) {
            final String messageForMessageDialog = getMessageForMessageDialogSettingsXml(e);
            invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(String.format(UIBundle.message("error.write.plugin.settings.file"), messageForMessageDialog)));
        } catch (Exception e) {
            addPluginFailToTable(e, String.format(UIBundle.message("error.write.plugin.settings.file"), ApplicationSettings.getGlobalSettingsFilePath()));
        }
    }

    private static String getMessageForMessageDialogSettingsXml(@NotNull Exception exception) {
        // Order of preference: the exception's own message, then the linked JAXB or nested XML
        // stream exception's message, and finally the settings file path.
        String exceptionMessage = exception.getMessage();
        if (exceptionMessage != null) {
            return exceptionMessage;
        }
        else if (exception instanceof JAXBException) {
            return ((JAXBException) exception).getLinkedException().getMessage();
        }
        else if (exception instanceof XMLStreamException) {
            return ((XMLStreamException) exception).getNestedException().getMessage();
        }
        else {
            return ApplicationSettings.getGlobalSettingsFilePath();
        }
    }

    @NotNull
    @Override
    protected String getWarningsPathsRoot() {
        // The solution directory is used when UseSolutionDirAsSourceTreeRoot is set; otherwise the
        // configured source tree root, or "" if none is set.
        return getConfig().UseSolutionDirAsSourceTreeRoot ? getProjectPath() : getSourceTreeRoot();
    }

    @NotNull
    @Override
    protected CsCppWarningConfiguration createWarningConfiguration() {
        return new CsCppWarningConfiguration(getConfig(), this);
    }

    @NotNull
    @Override
    public CsCppWarningConfiguration getDefaultWarningConfiguration(@NotNull ApplicationSettings settings) {
        return new CsCppWarningConfiguration(settings, this);
    }

    @Override
    public void setShowFalseAlarms(boolean showFalseAlarms) {
        getConfig().FalseAlarmsEnabled = showFalseAlarms;
    }

    @Override
    public boolean getShowFalseAlarms() {
        return getConfig().FalseAlarmsEnabled;
    }

    @Override
    @NotNull
    public String getSuppressAbsolutePath() {
        return "";
    }

    @Override
    public void addAbsoluteNormalizedExcludePath(@NotNull String absoluteNormalizedPath, @NotNull String menuItemText, @NotNull ExcludeFromAnalysisAction.PathType pathType) {
        getConfig().PathMasks.string.add(absoluteNormalizedPath);
    }

    @Override
    public boolean pathIsExcludedPluginSpecific(@NotNull String absoluteFilePath) {
        return PvsIntellijPluginsUtils.pathIsExcludedPluginSpecific(getConfig(), absoluteFilePath);
    }

    @NotNull
    @Override
    public String getSourceTreeRoot() {
        return getNotNullString(getConfig().SourceTreeRoot);
    }

    @Override
    public void setSourceTreeRoot(@NotNull String sourceTreeRoot) {
        getConfig().SourceTreeRoot = sourceTreeRoot;
    }

    @Override
    public void loadSuppressBase(@NotNull String path) {

    }

    @Override
    public void suppressWarnings(@NotNull List<Warning> selectedWarnings) {

    }

    @Override
    public void suppressAllWarnings() {
        // Engine projects with no solution suppress files get an information dialog and nothing is
        // queued.
        if (isUnrealEngineProject() && ProjectViewWrapper.isEmptySolutionEntitySuppressItems(getProject())) {
            JOptionPane.showMessageDialog(null, String.format(UIBundle.message("suppress_all_messages_unreal_engine_no_solution_suppress_files")), EXTENSION_ID, JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        final File tempReport = createTempReportForSuppressAllWarnings();
        // Both a temp report and a known analysis target are required; without either, the call
        // returns silently.
        if (tempReport != null && getLastTargetPath() != null) {
            // The task gets the target path, two empty strings and the temp report path.
            final AnalyzeTask suppressAllTask = create(getProject(), new String[]{getLastTargetPath(), "", "", tempReport.getAbsolutePath()}, true, false, false);
            suppressAllTask.setOnFinished(() -> {
                // A canceled task leaves the model and lastTargetPath untouched.
                if (!suppressAllTask.isCanceled()) {
                    final List<Warning> allWarnings = getModel().getWarnings();
                    final int allWarningsCount = allWarnings.size();
                    if (allWarningsCount == 0) {
                        return;
                    }

                    // Special diagnostics without position error codes are kept out of suppression
                    // and stay in the model.
                    final List<Warning> warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes = allWarnings.stream()
                            .filter(((Predicate<Warning>) WarningsModel::isSpecialDiagnosticWithoutPositionsErrorCodes).negate())
                            .collect(Collectors.toList());

                    // Check for false alarms
                    final Predicate<Warning> isFalseAlarm = warning -> warning.falseAlarm;
                    final long falseAlarmsCount = warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes.stream()
                            .filter(isFalseAlarm)
                            .count();
                    final boolean hasFalseAlarms = falseAlarmsCount > 0;

                    final List<Warning> warningsForSuppress;
                    if (hasFalseAlarms) {
                        // If there are false alarms - filter them out
                        warningsForSuppress = warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes.stream()
                                .filter(isFalseAlarm.negate())
                                .collect(Collectors.toList());
                    }
                    else {
                        // If there are no false alarms - take all warnings
                        warningsForSuppress = warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes;
                    }

                    // Removes model warnings that match the suppressed list by equals; special
                    // diagnostics and false alarms stay.
                    getModel().clearWarningsWhere(warningsForSuppress::contains);

                    final int warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodesInitialCount = warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes.size();
                    // For the example: the first flag is true (10≠8), the second false (3≠8),
                    // hasFalseAlarms is true, and the count is 10.
                    onWarningsSuppressionFinished(
                            allWarningsCount != warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodesInitialCount,
                            falseAlarmsCount == warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodesInitialCount,
                            hasFalseAlarms,
                            true,
                            allWarningsCount);
                    // Clearing the target means another suppress-all needs a new analysis to set a
                    // target first.
                    setLastTargetPath(null);
                }
            });
            suppressAllTask.queue();
        }
    }

    private File createTempReportForSuppressAllWarnings() {
        try {
            // Created in the system temp directory with the given prefix and .json suffix.
            final File tempReport = File.createTempFile("TempReportForSuppressAllWarnings", ".json");

            // Saving through trySaveJsonReport can change the opened report file and modified
            // flag, so both are captured here and restored after the temp save.
            final String oldOpenedReportFile = getOpenedReportFile();
            final boolean oldLogIsModified = getLogIsModified();

            saveTempReportForSuppressAllWarnings(tempReport.getAbsolutePath());

            setOpenedReportFile(oldOpenedReportFile);
            if (oldLogIsModified) {
                setLogIsModified();
            } else {
                setLogIsNOTModified();
            }

            return tempReport;
        }
        catch (IOException e) {
            // On failure it returns null, so suppressAllWarnings skips queuing the task.
            addPluginFailToTable(e, "Can't create temp report file for all warnings suppression");
            return null;
        }
    }

    public License getLicense() {
        // Fetched with the configured user name and serial number; a null result is fetched again
        // on the next call.
        if (license == null)
            license = PvsIntellijPluginsUtils.getLicenseFromPelsaTecExe(getConfig().UserName, getConfig().SerialNumber, getProject());
        return license;
    }

    public void setLicense(License license) {
        this.license = license;
    }

    @Override
    public boolean getShowBestWarningsButton() {
        return getConfig().ShowBestWarningsButton;
    }

    @Override
    public void setShowBestWarningsButton(boolean value){
        getConfig().ShowBestWarningsButton = value;
    }

    @NotNull
    @Override
    public List<? extends AbstractPluginPage<ApplicationSettings>> createPluginSettingsPages() {
        // Returns a new list of four pages each time, in the order settings, warnings, excludes,
        // registration.
        return List.of(new SettingsPluginPage(getProject()), new WarningsPluginPage(getProject()), new ExcludesPluginPage(getProject()), new RegistrationPluginPage(getProject()));
    }

    /**
     * Lowercase and without dots; the same unmodifiable set is returned to every caller.
     */
    private final Set<String> VALID_ANALYZE_FILE_EXTENSIONS_WITHOUT_DOT =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("cs", "razor", "cpp", "cc", "c", "cxx")));

    @NotNull
    @Override
    public Set<String> getValidAnalyzeFileExtensionsWithoutDot() {
        return VALID_ANALYZE_FILE_EXTENSIONS_WITHOUT_DOT;
    }

    @NotNull
    @Override
    protected Set<String> getPluginAnalyzerReportsExtensionsWithoutDot() {
        // Copies the base set, since it may be unmodifiable, adds pvslog, and wraps the result
        // read-only again.
        final Set<String> modifableSet = new HashSet<>(super.getPluginAnalyzerReportsExtensionsWithoutDot());
        modifableSet.add("pvslog");
        return Collections.unmodifiableSet(modifableSet);
    }

    @Override
    public void setShowRelativePositionPaths(boolean value) {
        // Setting not supported; the value is ignored
    }

    @Override
    public boolean getShowRelativePositionPaths() {
        // Setting not supported
        return false;
    }

    @NotNull
    @Override
    public ApplicationSettings getSettingsForResetSettingsChangesInUI() {
        // A fresh default settings object, independent of the live config.
        return ApplicationSettings.defaultSettings(this);
    }

    /**
     * The close dialog is invoked with a condition that is true when no report is open or the
     * project has a base path.
     */
    @NotNull
    public final VetoableProjectManagerListener saveReportYesNoCancelDialog = projectInLambda -> saveReportYesNoCancelDialog(projectInLambda, null, () -> getOpenedReportFile() == null || projectInLambda.getBasePath() != null);
}
