/*
 * Keeps one project's state for an analyzer's warnings table. It loads report files into a
 * warnings model in frames from a background task and shows a warning's positions in the editor
 * with highlights that clear on edit or Escape. It also saves or exports reports and moves
 * suppressed warnings from the table into a suppress base written as JSON. The constructor runs
 * the list from getPluginInitializationSteps in order, and subclasses supply the settings, paths
 * and suppress base. UI work is posted to the IDE event thread, and observers hear about changes
 * to the analysis-in-progress flag.
 */
package com.pelsatec.intellij;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.VetoableProjectManagerListener;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.JBColor;
import com.intellij.util.messages.Topic;
import com.pelsatec.AbstractConfig;
import com.pelsatec.PvsOSUtils;
import com.pelsatec.PelsaTecException;
import com.pelsatec.Utils;
import com.pelsatec.intellij.actions.SaveAction;
import com.pelsatec.intellij.actions.gridpopup.ExcludeFromAnalysisAction;
import com.pelsatec.intellij.ui.GridState;
import com.pelsatec.intellij.ui.MessageWindow;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.PelsaTecWarningsFormFactory;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.ui.page.AbstractPluginPage;
import com.pelsatec.intellij.utils.PlatformUtils;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;
import com.pelsatec.warnings.JsonFormat;
import com.pelsatec.warnings.SuppressBase;
import com.pelsatec.warnings.SuppressBaseLoader;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningPosition;
import com.pelsatec.warnings.WarningsFormatFactory;
import com.pelsatec.warnings.WarningsInput;
import com.pelsatec.warnings.WarningsOutput;
import com.pelsatec.warnings.WarningsSet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/**
 * Abstract plugin base, typed by its warning configuration W and settings C. Subclasses provide
 * settings loading, paths and suppression storage, and this class holds the shared model, editor
 * navigation and report I/O.
 */
@SuppressWarnings({"unused"})
public abstract class PelsaTecPlugin<W extends WarningConfiguration, C extends AbstractConfig> extends Observable {

    // Initialization step that stores the project. It is first in the default list because later
    // steps reach the project through getProject().
    @NotNull
    protected final Consumer<Project> setProjectStep = project ->
            mProject = project;

    // Creates the warnings model. It has to run before any step that touches getModel(), such as
    // loading the suppress base or posting fail rows.
    @NotNull
    protected final Consumer<Project> createWarningsModelStep = project ->
            mModel = new WarningsModelImpl(this);

    // Reads the plugin's version through reflection. On failure pluginFullVersion keeps its
    // development default.
    @NotNull
    protected final Consumer<Project> tryInitPluginFullVersionStep = project ->
            tryInitPluginFullVersion();


    // Loads settings and the warning configuration and registers the button-refresh listener. It
    // runs before savePvsPluginSettingsStep, so what gets saved is the freshly loaded
    // configuration.
    @NotNull
    protected final Consumer<Project> loadPluginSettingsFromFilesStep = project ->
            loadPluginSettingsFromFiles();

    @NotNull
    protected final Consumer<Project> savePvsPluginSettingsStep = project ->
            savePvsPluginSettings();

    @NotNull
    protected final Consumer<Project> updateUILevelAndGroupButtonsStep = project ->
            updateUILevelAndGroupButtons();

    // Publishes this instance in a static field of PvsIntellijPluginsUtils, where the last plugin
    // constructed wins.
    @NotNull
    protected final Consumer<Project> setPluginInPvsIntellijPluginsUtils = project ->
            PvsIntellijPluginsUtils.mPvs = this;

    // Fills the suppress base from the file at getSuppressAbsolutePath(). The same step is reused
    // by clearSuppressedWarningsFromLastAnalysisAndLoadSuppressBase.
    @NotNull
    protected final Consumer<Project> loadSuppressBaseFromDefaultSuppressFileStep = project ->
            loadSuppressBase(getSuppressAbsolutePath());


    // Listens to VFS changes on the project bus. When the suppress file itself is deleted, the
    // warnings suppressed in this session go back into the table and the in-memory base is
    // emptied.
    @NotNull
    protected final Consumer<Project> subscribeToProjectMessageBusStep = project ->
            subscribeToProjectMessageBus(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
                @Override
                public void after(@NotNull List<? extends VFileEvent> events) {
                    // Only delete events count, and only the first one whose NIO path equals the
                    // suppress path triggers the restore. Other deletions and other event kinds
                    // are ignored.
                    events.stream()
                            .filter(VFileDeleteEvent.class::isInstance)
                            .map(VFileDeleteEvent.class::cast)
                            .filter(e -> Paths.get(getSuppressAbsolutePath()).equals(e.getFileSystem().getNioPath(e.getFile())))
                            .findFirst()
                            .ifPresent(deleteEvent -> restoreSuppressedWarningsFromLastAnalysisInTableAndClearSuppressedBase());
                }
            });

    @NotNull
    public static final String PVS_PROJECT_SETTINGS_FOLDER = ".PVS-Studio";

    // File under ApplicationSettings.PVS_LOCATION that holds the list of recently opened reports.
    @NotNull
    public static final File RECENT_OPENED_ANALYZER_REPORTS_FILE = new File(Utils.absolutePath(ApplicationSettings.PVS_LOCATION, "recent.json"));

    @NotNull
    private WarningsModel mModel;

    @NotNull
    private Project mProject;

    @NotNull
    private C mConfig;

    @NotNull
    private W mWarningConfiguration;

    // Grid display options. They are loaded lazily by getOrLoadGridState and stay null until first
    // use.
    @Nullable
    private GridState mGridState;

    // True when the reflective version lookup did not replace the default. A failed lookup
    // therefore looks the same as a development build.
    public boolean pluginHasDevelopmentVersion() {
        return getPluginFullVersion().equals(PLUGIN_DEVELOPMENT_VERSION);
    }

    @NotNull
    private static final String PLUGIN_DEVELOPMENT_VERSION = "0.0.0";

    @NotNull
    public String getPluginFullVersion() {
        return pluginFullVersion;
    }

    @NotNull
    private String pluginFullVersion = PLUGIN_DEVELOPMENT_VERSION;

    @NotNull
    protected abstract W createWarningConfiguration();

    @NotNull
    protected abstract C loadPvsPluginSettings();

    // Default startup order. Subclasses may return another list, but each step relies on the ones
    // before it; for example, the model must exist before the suppress base is loaded or fail rows
    // are posted.
    @NotNull
    protected List<Consumer<Project>> getPluginInitializationSteps() {
        return Arrays.asList(
                setProjectStep,
                createWarningsModelStep,
                tryInitPluginFullVersionStep,
                loadPluginSettingsFromFilesStep,
                savePvsPluginSettingsStep,
                updateUILevelAndGroupButtonsStep,
                setPluginInPvsIntellijPluginsUtils,
                loadSuppressBaseFromDefaultSuppressFileStep,
                subscribeToProjectMessageBusStep
        );
    }

    // Hook that subclasses can override to veto creating an analysis task. The base always allows
    // it.
    public boolean beforeAnalysisTaskCreatedAction() {
        return true;
    }

    public void beforePluginSettingsPanelOpened() {}

    // grid.json inside the per-user settings directory, where GridState keeps the table's display
    // options.
    @NotNull
    public File getGridStateFilePath() {
        return new File(Utils.absolutePath(getUserGlobalPelsaTecDirectoryForPluginSettings(), "grid.json"));
    }

    // On Windows the license data sits in the global settings file. On other systems it has a
    // separate license file.
    @NotNull
    protected static String getLicenseFileStandardPath() {
        final String licenseFilePath = PvsOSUtils.isWindows()
                ? ApplicationSettings.getGlobalSettingsFilePath()
                : ApplicationSettings.getGlobalLicenseFilePath();
        return licenseFilePath;
    }

    // Returns the license pair as (first, second) strings, or ("", "") when the file is missing,
    // malformed or unreadable. It never returns null components.
    @NotNull
    public Pair<@NotNull String, @NotNull String> tryLoadPelsaTecLicenseInfo() {
        final String licenseStandardFilePath = getLicenseFileStandardPath();
        if (new File(licenseStandardFilePath).exists()) {

            try {
                // The Windows settings XML yields one string. It must split into exactly two lines
                // on the system separator, otherwise the result is empty.
                if (PvsOSUtils.isWindows()) {
                    String licenseInfo = Utils.getLicenseInfoFromSettingsXml(licenseStandardFilePath);
                    String[] split = licenseInfo.split(System.lineSeparator());
                    if (split.length != 2) {
                        return Pair.of("", "");
                    }
                    return Pair.of(split[0] != null ? split[0] : "", split[1] != null ? split[1] : "");
                }

                // On other systems the first two lines of the license file are the pair, and a
                // missing line becomes "". A one-line file gives (line1, "").
                try (Scanner scanner = new Scanner(new FileReader(licenseStandardFilePath))) {
                    return Pair.of(
                            scanner.hasNextLine() ? scanner.nextLine() : "",
                            scanner.hasNextLine() ? scanner.nextLine() : ""
                    );
                }

            } catch (ParserConfigurationException | IOException e) {
                // Read and parse errors are shown in a dialog posted to the UI thread, and the
                // method still returns the empty pair.
                final String messageDialogExceptionMessage = getMessageForMessageDialog(e, licenseStandardFilePath);
                invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(String.format(UIBundle.message("error.read.plugin.settings.file"), licenseStandardFilePath)
                        + "<br/>" + messageDialogExceptionMessage));
            } catch (SAXException e) {
                // A SAX failure gets an extra note that DTDs are disallowed, pointing at the XML
                // parser setup inside Utils.
                final String messageDialogExceptionMessage = getMessageForMessageDialog(e, licenseStandardFilePath);
                invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(String.format(UIBundle.message("error.read.plugin.settings.file"), licenseStandardFilePath)
                        + "<br/>" + messageDialogExceptionMessage
                        + "<br/>" + "DTD is disallowed"));
            } catch (RuntimeException e) {
                // Unexpected runtime errors become a row in the warnings table instead of a
                // dialog.
                addPluginFailToTable(e);
            }
        }
        return Pair.of("", "");
    }

    // Picks the text for the error dialog: the exception's message, else its cause's message, else
    // the license file path.
    @NotNull
    private String getMessageForMessageDialog(@NotNull Exception e, @NotNull String licenseStandardFilePath) {
        String message = e.getMessage();
        if (message == null) {
            Throwable causeException = e.getCause();
            if (causeException == null) {
                message = licenseStandardFilePath;
            } else {
                message = causeException.getMessage();
            }
        }
        return message;
    }

    public abstract void savePvsPluginSettings();

    @NotNull
    protected abstract String getWarningsPathsRoot();

    @NotNull
    public abstract String getSuppressAbsolutePath();

    @NotNull
    public abstract String getSourceTreeRoot();

    public abstract void setSourceTreeRoot(@NotNull String sourceTreeRoot);

    @NotNull
    public abstract W getDefaultWarningConfiguration(@NotNull C config);

    @NotNull
    public abstract List<? extends AbstractPluginPage<C>> createPluginSettingsPages();

    // Loads C and then W. W may be built from the config, so the order matters. Registering
    // updateUILevelAndGroupButtons means any later configuration change refreshes the level and
    // group buttons.
    public void loadPluginSettingsFromFiles() {
        mConfig = loadPvsPluginSettings();

        mWarningConfiguration = createWarningConfiguration();

        getWarningConfiguration().addListener(this::updateUILevelAndGroupButtons);

        updateUILevelAndGroupButtons();
    }

    // Forgets the session's suppressed warnings and empties the suppress base, without touching
    // the file on disk or the table.
    private void clearSuppressedWarningsFromLastAnalysisAndSuppressBase() {
        suppressedWarningsFromLastAnaslysis.clear();
        getSuppressBase().clear();
    }

    // Reloads the suppress base from disk after dropping the session list, so warnings suppressed
    // earlier will no longer be restored if the file is deleted.
    public void clearSuppressedWarningsFromLastAnalysisAndLoadSuppressBase() {
        clearSuppressedWarningsFromLastAnalysisAndSuppressBase();
        loadSuppressBaseFromDefaultSuppressFileStep.accept(getProject());
    }

    // Puts this session's suppressed warnings back into the table before clearing both lists.
    // Reversing the order would restore nothing.
    public void restoreSuppressedWarningsFromLastAnalysisInTableAndClearSuppressedBase() {
        getModel().addAllToModelList(suppressedWarningsFromLastAnaslysis);
        clearSuppressedWarningsFromLastAnalysisAndSuppressBase();
    }

    // Loads GridState on first use and caches it. Later setters change this cached object in
    // memory only, and a separate save call writes it out.
    @NotNull
    public GridState getOrLoadGridState() {
        if (mGridState == null) {
            mGridState = GridState.load(this);
        }
        return mGridState;
    }

    // Returns true when it is fine to drop the current report. That means the report was
    // unmodified, was saved silently because it is the default report, or the user chose Yes or No
    // in the dialog; Cancel or closing the dialog returns false.
    protected final boolean saveReportYesNoCancelDialog(@NotNull Project project,
                                                        @Nullable String defaultPluginReportPath,
                                                        @NotNull Supplier<Boolean> showDialogCondition) {
        if (!getLogIsModified()) {
            return true;
        }
        // When the open report is the plugin's default report path, it is saved without asking.
        if (defaultPluginReportPath != null
                && defaultPluginReportPath.equals(getOpenedReportFile())) {
            save(defaultPluginReportPath);
        } else if (showDialogCondition.get()) {
            switch (Messages.showYesNoCancelDialog(
                    UIBundle.message("dialog.save_modified.description"),
                    UIBundle.message("dialog.save_modified.title"),
                    null)) {
                case Messages.YES:
                    // Yes delegates to SaveAction. If that save fails, the modified flag stays set
                    // and the method returns false.
                    SaveAction.invoke(project);
                    break;
                case Messages.NO:
                    setLogIsNOTModified();
                    break;
                default:
                    return false;
            }
        }
        // The result depends on the flag after saving, not on the button pressed. A failed save in
        // trySaveJsonReport never clears the flag.
        return !getLogIsModified();
    }

    // Runs every initialization step in list order with the given project. Fields are ready only
    // after all steps finish.
    protected PelsaTecPlugin(@NotNull Project project) {
        getPluginInitializationSteps().forEach(c -> c.accept(project));
    }

    // Keeps at most the first two dot-separated parts. For example "7.31.12345" gives "7.31",
    // "0.0.0" gives "0.0" and "7" stays "7".
    @NotNull
    public String getPluginMajorMinorVersion() {
        final String pluginFullVersion = getPluginFullVersion();

        if (pluginFullVersion.isEmpty()) {
            return "";
        }

        return Arrays.stream(pluginFullVersion.split("\\."))
                .limit(2)
                .collect(Collectors.joining("."));
    }


    private void tryInitPluginFullVersion() {
        try {
            // PluginManagerCore is resolved through reflection
            Class<?> pluginManagerCoreClass = Class.forName("com.intellij.ide.plugins.PluginManagerCore");

            // getPluginByClassName maps this class's name to its owning plugin id. getPlugin then
            // resolves the descriptor that carries the version string.
            Method pluginManagerCoreClassgetPluginByClassNameMethod = pluginManagerCoreClass.getMethod("getPluginByClassName", String.class);
            PluginId pluginId = (PluginId) pluginManagerCoreClassgetPluginByClassNameMethod.invoke(null, PelsaTecPlugin.class.getName());

            Method pluginManagerCoreClassGetPluginMethod = pluginManagerCoreClass.getMethod("getPlugin", PluginId.class);
            PluginDescriptor pluginDescriptor = (PluginDescriptor) pluginManagerCoreClassGetPluginMethod.invoke(null, pluginId);
            pluginFullVersion = pluginDescriptor.getVersion();
        }
        catch (ClassCastException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ignored) {
            // when the operation fails, the plugin keeps the development version ("0.0.0")
            addPluginFailToTable(
                    ignored,
                    "Unable to get the full version of the plugin. Please contact us at 'https://vendor.example/feedback/' and report this issue."
            );
        }
    }

    // Builds an important balloon under the EXTENSION_ID group and shows it for the project. A
    // null project is passed through to Notification.notify.
    private static void ShowNotification(@Nullable Project project,
                                         @NotNull String text,
                                         @NotNull NotificationType type) {
        new Notification(EXTENSION_ID, "<b>PVS-Studio</b>", text, type)
                .setImportant(true)
                .notify(project);
    }

    public static void showErrorNotification(@Nullable Project project,
                                             @NotNull String text) {
        ShowNotification(project, text, NotificationType.ERROR);
    }

    public static void showInformationNotification(@Nullable Project project,
                                                   @NotNull String text) {
        ShowNotification(project, text, NotificationType.INFORMATION);
    }

    // Queues a background task that wraps the delegate, so the analysis-in-progress flag and the
    // button refresh are handled around it.
    public static void runNewTaskBackgroundable(@NotNull Project project,
                                                @NotNull Consumer<ProgressIndicator> backgroundDelegate,
                                                boolean canBeCanceled) {
        new TaskBackgroundable(project, backgroundDelegate, canBeCanceled).queue();
    }

    public abstract boolean getUseOfflineDocumentation();

    @NotNull
    public String getProjectPath() {
        return getProjectPath(getProject());
    }

    // Uses "." when the project has no base path, then makes the path absolute through
    // Utils.absolutePath.
    @NotNull
    public static String getProjectPath(@NotNull Project project) {
        String path = project.getBasePath();

        if (path == null) {
            path = ".";
        }

        return Utils.absolutePath(path);
    }

    public boolean helpLanguageIsEnglish() {
        return true;
    }

    public boolean canSuppressWarningsBeforeLaunchAnalysisFromIDE() {
        return true;
    }

    @Nullable
    public String getLastTargetPath() {
        return "";
    }

    // Maps both null and "" to "", so callers never receive null.
    @NotNull
    public static String getNotNullString(@Nullable String str) {
        return StringUtils.isEmpty(str) ? "" : str;
    }

    // Shared update logic for actions. It only acts when the project has a plugin component, and
    // it disables actions while an analysis runs.
    public static void updatePvsActionsEnable(@NotNull AnActionEvent anActionEvent) {
        final Project project = anActionEvent.getProject();
        if (project != null) {
            final PelsaTecPlugin<?, ?> pvs = project.getComponent(PelsaTecPlugin.class);
            if (pvs != null) {
                final Presentation presentation = anActionEvent.getPresentation();
                // In the project view popup the action stays visible but greyed out. Everywhere
                // else it is hidden as well while an analysis is in progress.
                if (anActionEvent.getPlace().equals("ProjectViewPopup")) {
                    presentation.setEnabled(!pvs.isAnalysisInProgress());
                } else {
                    presentation.setEnabledAndVisible(!pvs.isAnalysisInProgress());
                }
            }
        }
    }

    // Warning whose position was last opened. openInEditor compares it by identity to decide
    // whether to cycle to the next position.
    @Nullable
    private Warning mLastWarningOpenedInEditor = null;

    @Nullable
    private Warning getLastWarningOpenedInEditor() {
        return mLastWarningOpenedInEditor;
    }

    private void setLastWarningOpenedInEditor(@NotNull Warning warning) {
        mLastWarningOpenedInEditor = warning;
    }

    // Documents that already carry the highlight-reset listener, held weakly so closed documents
    // can be collected. It prevents adding a second listener to the same document.
    @NotNull
    private final List<WeakReference<Document>> mPatchedDocuments = new ArrayList<>();

    @NotNull
    private List<WeakReference<Document>> getPatchedDocuments() {
        return mPatchedDocuments;
    }

    // Editors that already carry the Escape key listener, held weakly for the same reason as the
    // document list.
    @NotNull
    private final List<WeakReference<Editor>> mPatchedEditors = new ArrayList<>();

    @NotNull
    private List<WeakReference<Editor>> getPatchedEditors() {
        return mPatchedEditors;
    }

    // Highlighters added by the last openInEditor call. resetHighlighters removes them from
    // mPrevEditor's markup model.
    @NotNull
    private final List<RangeHighlighter> mPrevHighlighters = new ArrayList<>();

    @NotNull
    private List<RangeHighlighter> getPrevHighlighters() {
        return mPrevHighlighters;
    }

    @Nullable
    private Editor mPrevEditor = null;

    @Nullable
    private Editor getPrevEditor() {
        return mPrevEditor;
    }

    private void setPrevEditor(@Nullable Editor editor) {
        mPrevEditor = editor;
    }

    // Index into the current warning's positions list, where -1 means nothing has been opened yet.
    private int mLastOpenedInEditorPositionFromWarningIndex = -1;

    private int getLastOpenedInEditorPositionFromWarningIndex() {
        return mLastOpenedInEditorPositionFromWarningIndex;
    }

    private void setLastOpenedInEditorPositionFromWarningIndex(int lastOpenedInEditorPositionFromWarningIndex) {
        mLastOpenedInEditorPositionFromWarningIndex = lastOpenedInEditorPositionFromWarningIndex;
    }

    // Warnings removed from the table by suppression in this session. They are restored if the
    // suppress file is deleted.
    @NotNull
    private final List<Warning> suppressedWarningsFromLastAnaslysis = new ArrayList<>();

    // Removes the previous highlights only when an editor is recorded. It then forgets the editor,
    // so a second call does nothing.
    private void resetHighlighters() {
        if (getPrevEditor() != null) {
            getPrevHighlighters().forEach(prevHighlighter -> getPrevEditor().getMarkupModel().removeHighlighter(prevHighlighter));
            getPrevHighlighters().clear();
        }
        setPrevEditor(null);
    }

    // Gets the document line from the model, drops trailing comments, then strips trailing spaces.
    // Only spaces are stripped, so trailing tabs remain.
    private String stripFromEnd(@NotNull Document document, int line) {
        return StringUtils.stripEnd(
                Warning.removeTrailingComments(
                        getModel().getLine(document, line)
                ),
                " "
        );
    }

    // Returns true when the position's exact columns can't be trusted. That happens when the line
    // was relocated, when the position has no navigation data, or when the line's current hash
    // differs from the stored one; callers then highlight the whole line.
    protected boolean isDiffForPositionHighlight(int line, @NotNull WarningPosition position, @NotNull Document document) {
        return (line != position.line) || position.navigation == null || (position.navigation.currentLine != getModel().getLineHash(document, line));
    }

    // Line numbers here are 1-based and document lines are 0-based, hence the -1. Column offsets
    // are applied only if they stay inside the line.
    int getHighlightStartOffset(int line, @NotNull WarningPosition position, @NotNull Document document) {
        if (isDiffForPositionHighlight(line, position, document)) {
            final int globalStartLineOffset = document.getLineStartOffset(line - 1);
            final int globalEndLineOffset = document.getLineEndOffset(line - 1);
            // In the fallback case the highlight starts at the first non-blank character. For a
            // line at offsets 100..116 holding "    foo();  // c", the stripped text is "
            // foo();", the trimmed text "foo();" is found at index 4, so the start is 104.
            final String strippedLine = stripFromEnd(document, line);
            final String trimmedLine = strippedLine.trim();
            final int ws = Math.max(strippedLine.indexOf(trimmedLine), 0);
            // If the indentation would reach the line's end, for example on a blank line, the
            // highlight starts at the line start instead.
            final int startOffset = (globalStartLineOffset + ws < globalEndLineOffset) ? globalStartLineOffset + ws : globalStartLineOffset;
            return startOffset;
        }

        final int globalStartLineOffset = document.getLineStartOffset(position.line - 1);
        // Uses the exact column, which is 1-based. Column 5 on a line starting at 100 gives 104,
        // unless that is not before the line end, in which case it falls back to 100.
        final int startOffset = (globalStartLineOffset + position.column - 1 < document.getLineEndOffset(position.line - 1))
                ? globalStartLineOffset + position.column - 1
                : globalStartLineOffset;
        return startOffset;
    }

    // The end offset uses the same trust test as the start. In the fallback it is the end of the
    // found line.
    int getHighlightEndOffset(int line, @NotNull WarningPosition position, @NotNull Document document) {
        if (isDiffForPositionHighlight(line, position, document)) {
            return document.getLineEndOffset(line - 1);
        }

        final int endLineStartOffset = document.getLineStartOffset(position.endLine - 1);
        // endColumn is added without -1, so it acts as an exclusive end. With endLine starting at
        // 200 and endColumn 9 the end is 209, clamped to that line's end offset.
        final int endColumnOffset = endLineStartOffset + position.endColumn;
        final int endLineEndOffset = document.getLineEndOffset(position.endLine - 1);
        return Math.min(endColumnOffset, endLineEndOffset);
    }

    // Opens the file of one of the warning's positions and boxes every position of that warning
    // that lies in the same file. Repeated calls on the same warning with allowPositions true step
    // through its positions.
    public void openInEditor(int modelRowIndex, boolean allowPositions) {
        final Warning warning = getModel().getWarningAtRow(modelRowIndex);
        final List<WarningPosition> positions = warning.positions;

        if (positions.isEmpty()) {
            return;
        }

        // Identity check against the last warning. With 3 positions, repeated clicks give indices
        // 1, 2, 0, 1 and so on, while a different warning or allowPositions false restarts at 0.
        if (warning == getLastWarningOpenedInEditor() && allowPositions) {
            int index = getLastOpenedInEditorPositionFromWarningIndex();
            index++;
            index %= positions.size();
            setLastOpenedInEditorPositionFromWarningIndex(index);
        } else {
            setLastOpenedInEditorPositionFromWarningIndex(0);
        }

        setLastWarningOpenedInEditor(warning);

        final WarningPosition lastOpenedInEditorPositionFromWarning = positions.get(getLastOpenedInEditorPositionFromWarningIndex());

        // No document or virtual file means the file can't be opened, so the method returns before
        // the editor is touched or any highlights are reset.
        final Document document = getModel().getDocument(lastOpenedInEditorPositionFromWarning, true);
        if (document == null) {
            return;
        }

        final VirtualFile lastOpenedInEditorVirtualFile = getModel().getVirtualFile(lastOpenedInEditorPositionFromWarning);
        if (lastOpenedInEditorVirtualFile == null) {
            return;
        }

        // findLine gives a 1-based line. It is made 0-based and clamped to the range
        // 0..lineCount-1, so a stale line past the end of the file lands on the last line.
        final int logicalLine = getModel().findLine(lastOpenedInEditorPositionFromWarning) - 1;

        final int lineInDocument = Math.min(logicalLine, document.getLineCount() - 1);
        final int lineInDocumentFromZero = Math.max(0, lineInDocument);

        final int lineStart = document.getLineStartOffset(lineInDocumentFromZero);
        final int lineEnd = document.getLineEndOffset(lineInDocumentFromZero);
        final int offset = Math.min(lineStart, lineEnd);

        // Opens the file with focus at the start of the chosen line.
        final Editor editor = FileEditorManager.getInstance(getProject()).openTextEditor(new OpenFileDescriptor(getProject(), lastOpenedInEditorVirtualFile, offset), true);
        if (editor == null) {
            return;
        }

        // The listener removes highlights on the first edit and then unregisters itself and its
        // weak entry, so a document is watched at most once per opened warning.
        if (getPatchedDocuments().stream().noneMatch(wr -> wr.get() == document)) {
            document.addDocumentListener(new DocumentListener() {
                @Override
                public void beforeDocumentChange(@NotNull final DocumentEvent event) {
                    resetHighlighters();
                    document.removeDocumentListener(this);
                    getPatchedDocuments().removeIf(wr -> wr.get() == document);
                }
            });
            getPatchedDocuments().add(new WeakReference<>(document));
        }

        // Escape clears the highlights. The weak list keeps each editor from getting a second key
        // listener.
        if (getPatchedEditors().stream().noneMatch(wr -> wr.get() == editor)) {
            editor.getContentComponent().addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        resetHighlighters();
                    }
                }
            });
            getPatchedEditors().add(new WeakReference<>(editor));
        }

        // Old highlights go before the new editor is recorded, because resetHighlighters uses the
        // previously stored editor.
        resetHighlighters();

        setPrevEditor(editor);

        // Highlights every position of the warning, not just the navigated one, but skips
        // positions without a file or in another file.
        for (final WarningPosition position : positions) {
            final String path = getFile(position);
            if (path == null) {
                continue;
            }

            if (!lastOpenedInEditorVirtualFile.equals(getModel().getVirtualFile(position))) {
                continue;
            }

            // The stored line may be relocated by findLine. The offset helpers compare it with
            // position.line to choose exact columns or the whole line.
            final int line = getModel().findLine(position);
            getPrevHighlighters().add(
                    editor.getMarkupModel().addRangeHighlighter(
                            getHighlightStartOffset(line, position, document),
                            getHighlightEndOffset(line, position, document),
                            6000,
                            new TextAttributes(
                                    null,
                                    null,
                                    new JBColor(0xE58F39, 0xE58F39),
                                    EffectType.BOXED,
                                    0
                            ),
                            HighlighterTargetArea.EXACT_RANGE
                    )
            );
        }
    }

    // Written under the synchronized setter and declared volatile, so reads from any thread see
    // the latest value.
    protected volatile boolean analysisInProgress = false;

    // Argument passed to notifyObservers when the analysis flag changes, so observers can tell
    // which property changed.
    public static String ANALYSIS_IN_PROGRESS = "analysisInProgress";

    public static String LAST_TARGET_PATH = "lastTargetPath";

    public synchronized boolean isAnalysisInProgress() {
        return analysisInProgress;
    }

    // Marks the observable as changed before notifying. Without setChanged,
    // Observable.notifyObservers would skip every observer.
    public synchronized void setAnalysisInProgress(boolean value) {
        analysisInProgress = value;
        setChanged();
        notifyObservers(ANALYSIS_IN_PROGRESS);
    }

    @NotNull
    public AnalyzeTask create(@NotNull Project project,
                              @NotNull String[] files,
                              boolean inBackground,
                              boolean incremental,
                              boolean intermodularAnalysisCpp) {
        return new AnalyzeTaskImpl(project, files, inBackground, incremental, intermodularAnalysisCpp);
    }

    protected void clearPreviousReportInfo() {
        clearPreviousReportInfo(true);
    }

    // Clears the modified flag and forgets the opened report file. Passing false keeps the table
    // contents.
    protected void clearPreviousReportInfo(boolean clearAllWarnings) {
        setLogIsNOTModified();
        setOpenedReportFile(null);
        if (clearAllWarnings) {
            getModel().clearAllWarnings();
        }
    }

    @NotNull
    public WarningsModel getModel() {
        return mModel;
    }

    @NotNull
    public C getConfig() {
        return mConfig;
    }

    @NotNull
    public W getWarningConfiguration() {
        return mWarningConfiguration;
    }

    @NotNull
    public Project getProject() {
        return mProject;
    }

    // Shows the tool window registered under EXTENSION_ID on the UI thread. It does nothing if the
    // window isn't found.
    public void openWindow() {
        invokeLaterInUIThread(() -> {
            final ToolWindow toolWindow = ToolWindowManager.getInstance(getProject()).getToolWindow(EXTENSION_ID);
            if (toolWindow != null) {
                toolWindow.show(null);
            }
        });
    }

    public void openSettings() {
        ShowSettingsUtil.getInstance().showSettingsDialog(getProject(), EXTENSION_ID);
    }

    // Runs inside a background task. It returns true only when the report was parsed and every
    // frame was added; an empty path or a file without an extension returns false before the table
    // is touched.
    public boolean openInBackground(@NotNull String logPath, @NotNull ProgressIndicator progressIndicator) {
        boolean result;

        if (logPath.isEmpty()) {
            return false;
        }

        final File logFile = new File(logPath);
        final String extension = Utils.getFileExtensionWithoutPoint(logFile);
        if (extension.isEmpty()) {
            return false;
        }

        try {
            // The reader format is picked by file extension, and an unknown extension throws into
            // the catch blocks below.
            final WarningsInput format = WarningsFormatFactory.getFormatByExtension(extension, WarningsInput.class);

            UncheckBestWarningButton();

            // Waits for the table to be cleared on the UI thread, so frames added later don't mix
            // with old rows.
            invokeAndWaitInUIThread(() -> getModel().clearAllWarnings());

            progressIndicator.setText("Loading messages...");

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(logFile.toPath()), StandardCharsets.UTF_8))) {
                // The callback fires on a report version mismatch. It only shows a dialog, and
                // loading goes on.
                final WarningsSet warnings = format.read(reader, (factVersion, expectedVersion) -> {
                    invokeLaterInUIThread(() -> MessageWindow.showMessageIncompatibleVersion(factVersion, expectedVersion));
                });
                loadWarningsInBackground(new ArrayList<>(warnings), progressIndicator);
            }

            // Marks the freshly loaded report as unmodified and remembers its path.
            // saveReportYesNoCancelDialog compares this path with the default report path.
            setLogIsNOTModified();
            setOpenedReportFile(logPath);

            result = true;
        } catch (final IOException | JsonParseException ioException) {
            result = false;
            invokeLaterInUIThread(() -> MessageWindow.showMessageIncorrectPelsaTecLogFormat(ioException.getMessage()));
        } catch (ProcessCanceledException ignored) {
            result = false;
            getModel().addCanceledWarning(WarningsModelImpl.ANALYZER_REPORT_LOADING_CANCELED);
        } catch (final Exception ex) {
            result = false;
            addPluginFailToTable(ex, "Couldn't read report " + logPath);
        }

        // The tool window is shown whether loading worked or not, so error rows and dialogs are
        // visible.
        openWindow();

        return result;
    }

    // Drops the model's status marker rows, such as no sources, no issues, canceled or all
    // filtered, so they never reach a saved report. Collecting to a Set also merges equal warnings
    // and loses table order.
    @NotNull
    protected static WarningsSet filterWarningsForReportSaving(@NotNull List<Warning> warnings) {
        final WarningsSet warningsSet = WarningsSet.createNew();
        final Set<Warning> filteredWarnings = warnings.stream()
                .filter(w -> !w.equals(WarningsModelImpl.NO_SOURCES_FOUND_INCREMENTAL))
                .filter(w -> !w.equals(Warning.NO_SOURCES_FOUND))
                .filter(w -> !w.equals(Warning.NO_ISSUES))
                .filter(w -> !w.equals(WarningsModelImpl.NO_BEST))
                .filter(w -> !w.equals(WarningsModelImpl.REMOTE_TOOLCHAIN))
                .filter(w -> !w.equals(WarningsModelImpl.ANALYSIS_CANCELED))
                .filter(w -> !w.equals(WarningsModelImpl.ANALYZER_REPORT_LOADING_CANCELED))
                .filter(w -> !w.equals(WarningsModelImpl.SUPPRESS_ALL_CANCELED))
                .filter(w -> !w.equals(WarningsModelImpl.ANALYZER_PROCESS_WAS_NOT_LAUNCHED))
                .filter(w -> !w.equals(WarningsModelImpl.ALL_FILTERED))
                .collect(Collectors.toSet());

        warningsSet.addAll(filteredWarnings);

        return warningsSet;
    }

    // Save always writes the JSON format whatever the path's extension, and on success it makes
    // that path the opened report.
    public void save(@NotNull String log) {
        trySaveJsonReport(log, filterWarningsForReportSaving(getModel().getWarnings()));
    }

    // Export picks the writer from the path's extension and leaves the opened-report path and the
    // modified flag untouched.
    public void export(@NotNull String log) {
        tryExportJsonReport(log, filterWarningsForReportSaving(getModel().getWarnings()));
    }

    private void tryExportJsonReport(@NotNull String log, @NotNull WarningsSet warnings) {
        trySaveOrExportJsonReport(true, log, warnings, (logPath, warningsSet, writer) -> {
            String extension = FilenameUtils.getExtension(log);
            WarningsOutput output = WarningsFormatFactory.getFormatByExtension(extension, WarningsOutput.class);
            output.write(getProjectPath(), warningsSet, writer);
        });
    }

    // Flushes before updating state, then records the file and clears the modified flag. Both
    // happen only if writing did not throw.
    protected void trySaveJsonReport(@NotNull String log, @NotNull WarningsSet warnings) {
        trySaveOrExportJsonReport(false, log, warnings, (logPath, warningsSet, writer) -> {
            new JsonFormat().write(getProjectPath(), warningsSet, writer);
            writer.flush();
            setOpenedReportFile(log);
            setLogIsNOTModified();
        });
    }

    // Shared by save and export. It creates missing parent directories, then writes UTF-8 inside a
    // lock on the model, so other code synchronizing on the model waits until the file is written.
    private void trySaveOrExportJsonReport(boolean isExport, @NotNull String log, @NotNull WarningsSet warnings, @NotNull WriteLogAction action) {
        final File logDir = new File(log).getParentFile();
        // A parent directory that can't be created leaves a fail row and writes nothing.
        if ((logDir != null) && !logDir.exists() && !logDir.mkdirs()) {
            addPluginFailToTable(new PelsaTecException("couldn't save file: " + log));
            return;
        }

        synchronized (getModel()) {
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(log)), StandardCharsets.UTF_8))) {
                action.apply(log, warnings, writer);
            } catch (final Exception exception) {
                String exportOrSave = isExport ? "export" : "save";
                addPluginFailToTable(exception, "couldn't " + exportOrSave + " file: " + log);
            }
        }
    }

    // Posts the untick to the UI thread. It does nothing if the project has no warnings form yet.
    public synchronized void UncheckBestWarningButton() {
        invokeLaterInUIThread(() -> {
            PelsaTecWarningsForm mForm = PelsaTecWarningsFormFactory.getPelsaTecWarningsForm(getProject());
            if (mForm != null) {
                mForm.uncheckBestWarningButton();
            }
        });
    }

    @Nullable
    private String mOpenedReportFile = null;

    @Nullable
    public String getOpenedReportFile() {
        return mOpenedReportFile;
    }

    public void setOpenedReportFile(@Nullable String value) {
        mOpenedReportFile = value;
    }

    // Callbacks that refresh the level and group buttons. They are always run together on the UI
    // thread by updateUILevelAndGroupButtons.
    @NotNull
    private final List<Runnable> uiLevelAndGroupButtonsListeners = new ArrayList<>();

    public void addUILevelAndGroupButtonsListener(@NotNull Runnable listener) {
        uiLevelAndGroupButtonsListeners.add(listener);
    }

    public void updateUILevelAndGroupButtons() {
        invokeLaterInUIThread(() -> uiLevelAndGroupButtonsListeners.forEach(Runnable::run));
    }

    // While the best-warnings button is selected the table shows a subset, so the full backup list
    // is suppressed instead of the visible rows.
    public void suppressAllWarnings() {
        final PelsaTecWarningsForm form = PelsaTecWarningsFormFactory.getPelsaTecWarningsForm(getProject());
        if (form == null) {
            return;
        }
        final PelsaTecWarningsForm.BestWarningsButton bestWarningsButton = form.bestWarningsButton;
        List<Warning> allWarnings = bestWarningsButton.isSelected()
                ? bestWarningsButton.warningsModelBackup
                : getModel().getWarnings();

        _suppressWarnings_Internal(allWarnings, true);
    }

    public void suppressWarnings(@NotNull List<Warning> selectedWarnings) {
        _suppressWarnings_Internal(selectedWarnings, false);
    }

    // Filters out warnings that have no positions to suppress and false alarms, adds the rest to
    // the suppress base, rewrites the suppress file, and moves those warnings from the table to
    // the session list. An empty selection returns at once.
    private void _suppressWarnings_Internal(@NotNull List<Warning> selectedWarnings, boolean isSuppressAll) {
        final int selectedWarningsCount = selectedWarnings.size();
        if (selectedWarningsCount == 0) {
            return;
        }

        // For example, with 10 selected, 2 special diagnostics and 3 false alarms among the
        // remaining 8, 5 warnings are suppressed.
        final List<Warning> warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes = selectedWarnings.stream()
                .filter(((Predicate<Warning>) WarningsModel::isSpecialDiagnosticWithoutPositionsErrorCodes).negate())
                .collect(Collectors.toList());

        final Predicate<Warning> isFalseAlarm = warning -> warning.falseAlarm != null && warning.falseAlarm;
        final long falseAlarmsCount = warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes.stream().filter(isFalseAlarm).count();
        final boolean hasFalseAlarms = falseAlarmsCount > 0;

        List<Warning> warningsForSuppress;
        if (hasFalseAlarms) {
            warningsForSuppress = warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes.stream()
                    .filter(isFalseAlarm.negate())
                    .collect(Collectors.toList());
        } else {
            warningsForSuppress = warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes;
        }

        // The base is updated before the file is written, and the whole base, not just the new
        // warnings, is serialized below.
        getSuppressBase().addAll(warningsForSuppress);

        final Path suppressFilePath = Paths.get(getSuppressAbsolutePath());

        // Missing parent directories of the suppress file are created, except when
        // PlatformUtils.isRider() is true.
        if (!PlatformUtils.isRider()) {
            final Path parentFile = suppressFilePath.getParent();
            if (parentFile != null && !Files.exists(parentFile)) {
                parentFile.toFile().mkdirs();
            }
        }

        // FileWriter overwrites the suppress file with the pretty-printed JSON of the full base.
        try (FileWriter writer = new FileWriter(suppressFilePath.toFile())) {
            (new GsonBuilder()).setPrettyPrinting().create().toJson(getSuppressBase(), writer);
        } catch (JsonIOException e) {
            invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(String.format(UIBundle.message("error.write.plugin.settings.file"), suppressFilePath.toFile().getAbsolutePath())
                    + "<br/>" + e.getMessage()));
        } catch (IOException e) {
            invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(String.format(UIBundle.message("error.write.plugin.settings.file"), suppressFilePath.toFile().getAbsolutePath())
                    + "<br/>" + e.getMessage() + "<br/>" + e.getClass().getName()));
        } catch (Exception ex) {
            addPluginFailToTable(ex, "Couldn't serialize to suppression file");
        }

        // Refreshes the VFS so the IDE and the delete listener see the new suppress file.
        VirtualFileManager.getInstance().refreshAndFindFileByNioPath(suppressFilePath);

        // Removes the suppressed warnings from the table and remembers them, so deleting the
        // suppress file can put them back.
        getModel().clearWarningsWhere(warningsForSuppress::contains);

        suppressedWarningsFromLastAnaslysis.addAll(warningsForSuppress);

        final int warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodesInitialCount = warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodes.size();

        // In the 10/2/3 example the flags are: special diagnostics present (10 != 8), not all
        // false alarms (3 != 8), and some false alarms. The count passed is the selected count,
        // not the suppressed one.
        onWarningsSuppressionFinished(
                selectedWarningsCount != warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodesInitialCount,
                falseAlarmsCount == warningsWithoutSpecialDiagnosticsWithoutPositionsErrorCodesInitialCount,
                hasFalseAlarms,
                isSuppressAll,
                selectedWarningsCount
        );
    }

    // Builds the success text. The suppress-file location is added only for PlatformUtils.isIDEA()
    // or isCLion(), and the note that the path can be changed only for isIDEA().
    private String getFullMessageAfterSuppressWarnings(@NotNull String messageStart) {
        final String resultMessage = messageStart + " successfully suppressed.";

        final String suppressFilePathInfo;
        if (PlatformUtils.isIDEA() || PlatformUtils.isCLion()) {
            suppressFilePathInfo = String.format("\nThe suppress file is located here: %1$s.", Utils.absolutePath(getSuppressAbsolutePath()));
        } else {
            suppressFilePathInfo = "";
        }

        final String suppressFileCanBeChangedMessage;
        if (PlatformUtils.isIDEA()) {
            suppressFileCanBeChangedMessage = "\nNote: this path can be changed in the plug-in settings.";
        } else {
            suppressFileCanBeChangedMessage = "";
        }

        return resultMessage + suppressFilePathInfo + suppressFileCanBeChangedMessage;
    }

    // Shows at most one message, picked by the first true condition in this order: special
    // diagnostics, all false alarms, some false alarms, suppress all, then the optional
    // per-selection info.
    protected void onWarningsSuppressionFinished(boolean hasSpecialDiagnosticWithoutPositions, boolean allWarningsIsFalseAlarms, boolean hasFalseAlarms, boolean isSuppressAll, int suppressedWarningsCount) {
        if (hasSpecialDiagnosticWithoutPositions) {
            MessageWindow.showMessageWithLink(UIBundle.message("some_analyzer_warnings_cannot_be_suppressed"), getProject());
        } else if (allWarningsIsFalseAlarms) {
            MessageWindow.showIDEInformationDialog("All selected messages are marked as False Alarms in the source code. Remove the False Alarm mark to suppress them.");
        } else if (hasFalseAlarms) {
            MessageWindow.showIDEInformationDialog("Some of the selected messages are marked as False Alarms in the source code. Remove the False Alarm mark to suppress them.");
        } else if (isSuppressAll) {
            MessageWindow.showIDEInformationDialog(getFullMessageAfterSuppressWarnings("All analyzer messages were"));
        } else if (getOrLoadGridState().showInfoAfterSuppress) {
            final String singleOrMultipleMessages = "Selected " + ((suppressedWarningsCount == 1) ? "message was" : "messages were");
            // The checkbox callback turns a ticked "Don't show this again" into this exit code and
            // anything else into 0, so the single-button dialog's result shows the checkbox state.
            int exitCodeIfCheckBoxSelected = 123;
            int dialogExitCode = Messages.showCheckboxMessageDialog(
                    getFullMessageAfterSuppressWarnings(singleOrMultipleMessages),
                    PelsaTecPlugin.EXTENSION_ID,
                    new String[]{Messages.getOkButton()},
                    "Don't show this again",
                    false,
                    -1,
                    -1,
                    Messages.getInformationIcon(),
                    (exitCode, cb) -> cb.isSelected() ? exitCodeIfCheckBoxSelected : 0
            );
            // Switching the message off is saved to grid.json right away, unlike the other grid
            // setters.
            if (dialogExitCode == exitCodeIfCheckBoxSelected) {
                getOrLoadGridState().showInfoAfterSuppress = false;
                getOrLoadGridState().save(this);
            }
        }
    }

    // Every suppression path in this class reaches the base through this accessor. The
    // implementation here throws UnsupportedOperationException.
    @NotNull
    public SuppressBase getSuppressBase() {
        throw new UnsupportedOperationException();
    }

    @NotNull
    public static String EXTENSION_ID = "PVS-Studio";

    // Set by setLogIsModified when the table diverges from the opened report. It is cleared on
    // load, save, clear and the No answer in the save dialog.
    private boolean mLogIsModified = false;

    public boolean getLogIsModified() {
        return mLogIsModified;
    }

    public void setLogIsModified() {
        mLogIsModified = true;
    }

    protected void setLogIsNOTModified() {
        mLogIsModified = false;
    }

    // The grid setters change the cached GridState only and don't write grid.json.
    public void setShowFalseAlarms(boolean value) {
        getOrLoadGridState().showFalseAlarms = value;
    }

    public boolean getShowFalseAlarms() {
        return getOrLoadGridState().showFalseAlarms;
    }

    public boolean getShowBestWarningsButton() {
        return getOrLoadGridState().showBestWarningsButton;
    }

    public void setShowBestWarningsButton(boolean value) {
        getOrLoadGridState().showBestWarningsButton = value;
    }

    public void setShowRelativePositionPaths(boolean value) {
        getOrLoadGridState().showRelativePositionPaths = value;
    }

    public boolean getShowRelativePositionPaths() {
        return getOrLoadGridState().showRelativePositionPaths;
    }

    protected void addProjectManagerListener(@NotNull VetoableProjectManagerListener projectManagerListener) {
        ProjectManager.getInstance().addProjectManagerListener(getProject(), projectManagerListener);
    }

    // Opens a new bus connection per call, and the handler stays subscribed for the connection's
    // lifetime.
    public <L> void subscribeToProjectMessageBus(@NotNull Topic<L> topic, @NotNull L handler) throws IllegalStateException {
        getProject().getMessageBus().connect().subscribe(topic, handler);
    }

    // Empties the base first, so a missing, invalid or unreadable file leaves it empty. A null
    // result from the loader is reported as an invalid suppress file.
    public void loadSuppressBase(@NotNull String suppressBasePath) {
        getSuppressBase().clear();
        SuppressBaseLoader suppressBaseLoader = new SuppressBaseLoader(new File(suppressBasePath), false);

        try {
            SuppressBase localSuppressBase = suppressBaseLoader.load();
            if (localSuppressBase != null) {
                getSuppressBase().addAllSuppressedWarningsFrom(localSuppressBase);
            } else {
                invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(String.format(UIBundle.message("error.read.plugin.suppress.file"), suppressBasePath)
                        + "<br/>" + "Invalid suppress file at " + suppressBasePath));
            }
        } catch (final IOException | JsonParseException e) {
            final String messageDialogExceptionMessage = getMessageForMessageDialogSuppressBase(e);
            invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(String.format(UIBundle.message("error.read.plugin.suppress.file"), suppressBasePath)
                    + "<br/>" + messageDialogExceptionMessage));
        } catch (final Exception ex) {
            addPluginFailToTable(ex);
        }
    }

    // Same fallback as the license dialog text, except that it ends in "" instead of a path.
    @NotNull
    private static String getMessageForMessageDialogSuppressBase(@NotNull Exception e) {
        String message = e.getMessage();
        if (message == null) {
            Throwable causeException = e.getCause();
            if (causeException == null) {
                message = "";
            } else {
                message = causeException.getMessage();
            }
        }
        return message;
    }

    public abstract void addAbsoluteNormalizedExcludePath(@NotNull String path, @NotNull String normalizedPath, @NotNull ExcludeFromAnalysisAction.PathType kind);

    public abstract boolean pathIsExcludedPluginSpecific(@NotNull String absolutePath);

    // Only the first position's file is checked. A warning with no position or an empty path is
    // never treated as excluded.
    public boolean excludedByPaths(@NotNull Warning warning) {
        final String absolutePath = warning.getFirstPosition().map(this::getFile).orElse(null);
        return !StringUtils.isEmpty(absolutePath) && pathIsExcludedPluginSpecific(absolutePath);
    }

    // A file starting with "|?|" is relative to getWarningsPathsRoot(). The marker is replaced by
    // plain concatenation, so root "/work" and "|?|/src/a.c" give "/work/src/a.c".
    @Nullable
    public String getFile(@NotNull WarningPosition position) {
        if (position.file == null) {
            return null;
        } else if (position.file.startsWith("|?|")) {
            return getWarningsPathsRoot() + position.file.substring("|?|".length());
        } else {
            return position.file;
        }
    }

    // Overrides Observable.setChanged to make it public, keeping the same lock.
    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }

    private final static String PLUGIN_ANALYZER_REPORTS_EXTENSION_JSON_WITHOUT_DOT = "json";
    private final static String PLUGIN_ANALYZER_REPORTS_EXTENSION_LOG_WITHOUT_DOT = "log";

    // Extensions, without a dot, that openReportFileFilter accepts as analyzer reports.
    private final Set<String> PLUGIN_ANALYZER_REPORTS_EXTENSIONS_WITHOUT_DOT = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            PLUGIN_ANALYZER_REPORTS_EXTENSION_JSON_WITHOUT_DOT,
            PLUGIN_ANALYZER_REPORTS_EXTENSION_LOG_WITHOUT_DOT
    )));

    // Removes duplicate warnings with a WarningsSet and adds unique ones to the table in frames of
    // 200. For 450 unique warnings that makes frames of 200 and 200 in the loop and 50 after it.
    protected void loadWarningsInBackground(List<Warning> allWarnings, ProgressIndicator progressIndicator) throws ProcessCanceledException {
        final WarningsSet warningsSet = WarningsSet.createNew();
        final int warningsFrameSize = 200;
        List<Warning> warningsFrame = new ArrayList<>(warningsFrameSize);

        final String ofSizeText = "/"+ allWarnings.size() + ")";
        for (int i = 0; i < allWarnings.size(); ++i) {
            // Progress and the cancel check are updated on every item, so cancelling stops within
            // one warning. Frames already added stay in the table.
            progressIndicator.setFraction((double) i / allWarnings.size());
            progressIndicator.setText("Loading messages...(" + i +  ofSizeText);
            progressIndicator.checkCanceled();

            final Warning warning = allWarnings.get(i);
            if (warningsSet.add(warning)) {
                warningsFrame.add(warning);

                if (warningsFrame.size() >= warningsFrameSize) {
                    // invokeAndWait is needed because the same list is cleared and refilled right
                    // after the UI thread has consumed it.
                    invokeAndWaitInUIThread(() -> getModel().addAllToModelList(warningsFrame));
                    warningsFrame.clear();
                }
            }
        }

        // Flushes the last partial frame after one more cancel check.
        if (!warningsFrame.isEmpty()) {
            progressIndicator.checkCanceled();

            invokeAndWaitInUIThread(() ->  getModel().addAllToModelList(warningsFrame));
            warningsFrame.clear();
        }
    }

    public void addPluginFailToTable(@NotNull String message) {
        addPluginFailToTable(null, message);
    }

    public void addPluginFailToTable(@NotNull Throwable exception) {
        addPluginFailToTable(exception, "");
    }

    // Builds a plain-text row for the warnings table. Each line ends with a space and a line
    // separator. For PelsaTecException the class header is left out, and a stack trace is added
    // only when no leading message was given.
    public void addPluginFailToTable(@Nullable Throwable exception, @NotNull String startMessage) {
        final StringBuilder builder = new StringBuilder();
        final String messageLineSeparator = " " + System.lineSeparator();

        if (!startMessage.isEmpty()) {
            // Each line of the leading message ends with a space and a line separator.
            for (String line : startMessage.split(System.lineSeparator())) {
                builder.append(line).append(messageLineSeparator);
            }
        }

        if (exception != null) {
            final String exClass = exception.getClass().getSimpleName();
            if (!exClass.equals("PelsaTecException")) {
                builder.append("Exception Class: ").append(exception.getClass().getSimpleName()).append(messageLineSeparator);
                builder.append("Exception Message: ").append(messageLineSeparator);
            }
            builder.append(exception.getMessage()).append(messageLineSeparator);

            if (startMessage.isEmpty()) {
                final StringWriter stackTraceStringWriter = new StringWriter();
                final PrintWriter stackTraceWriter = new PrintWriter(stackTraceStringWriter);
                exception.printStackTrace(stackTraceWriter);
                builder.append(stackTraceStringWriter);
            }
        }

        // The text becomes a bare Warning whose only set field is message, and it is added on the
        // UI thread so background callers can use it.
        final Warning warning = new Warning();
        warning.message = builder.toString();

        invokeLaterInUIThread(() -> getModel().add(warning));
    }

    // Set once any warnings arrive through addWarnings and never reset in this class.
    private boolean dynamicLoaded = false;

    public void addWarnings(List<Warning> warnings) {
        dynamicLoaded = true;
        getModel().addAllToModelList(warnings);
    }

    public boolean dynamicLoadedWarnings() { return dynamicLoaded; }

    // Queues the runnable on the IDE event thread and returns at once.
    public void invokeLaterInUIThread(@NotNull Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable);
    }

    // Blocks the caller until the runnable has run on the event thread. Loading uses it so frames
    // and the table clear are in order.
    public void invokeAndWaitInUIThread(@NotNull Runnable runnable) {
        ApplicationManager.getApplication().invokeAndWait(runnable);
    }

    public boolean enableApplyAndOkAndResetButtonsWorkInPluginConfiguration() {
        return true;
    }

    @NotNull
    public abstract Set<String> getValidAnalyzeFileExtensionsWithoutDot();

    @NotNull
    public String getDefaultReportFileNameWithoutExtension() {
        return getProject().getName();
    }

    @NotNull
    protected String getUserGlobalPelsaTecDirectoryForPluginSettings() {
        return ApplicationSettings.PVS_LOCATION;
    }

    // Only columns that are not required can be shown or hidden from the grid popup.
    @NotNull
    public WarningsModel.Column[] getGridPopupShowColumnsMenuElements() {
        return Arrays.stream(WarningsModel.Column.values()).filter(column -> !column.isRequired()).toArray(WarningsModel.Column[]::new);
    }

    @NotNull
    protected Set<String> getPluginAnalyzerReportsExtensionsWithoutDot() {
        return PLUGIN_ANALYZER_REPORTS_EXTENSIONS_WITHOUT_DOT;
    }

    // Accepts a file only if its extension is in the report set. The match is exact and
    // case-sensitive, so "a.json" passes and "a.JSON" does not.
    public final boolean openReportFileFilter(@Nullable VirtualFile file) {
        if (file == null) {
            return false;
        }
        final String fileExtensionWithoutDot = file.getExtension();
        if (fileExtensionWithoutDot == null) {
            return false;
        }
        return getPluginAnalyzerReportsExtensionsWithoutDot().contains(fileExtensionWithoutDot);
    }

    @NotNull
    public String getOfflineDocumentationDirectoryPathOnUnix() {
        return "usr/share/docs/pvs-studio";
    }

    public boolean enableHideAllRuleMenuItemInGridPopup(@NotNull final String warningErrorCode) {
        return true;
    }

    public boolean enableExcludePathMenuItemInGridPopup() {
        return true;
    }

    public boolean recreatePluginSettingsUIPagesAfterApplyButtonClicked() {
        return false;
    }

    // Background task that brackets the delegate with the analysis-in-progress flag. It finds the
    // plugin through the project's component.
    private static class TaskBackgroundable extends Task.Backgroundable {

        private final PelsaTecPlugin<?, ?> pvsPlugin;
        final Consumer<ProgressIndicator> backgroundDelegate;

        public TaskBackgroundable(@NotNull Project project, @NotNull Consumer<ProgressIndicator> backgroundDelegate, boolean canBeCanceled) {
            super(project, EXTENSION_ID, canBeCanceled, PerformInBackgroundOption.DEAF);
            this.backgroundDelegate = backgroundDelegate;
            pvsPlugin = project.getComponent(PelsaTecPlugin.class);
        }

        @Override
        public void run(@NotNull ProgressIndicator progressIndicator) {
            // The best-warnings button is unticked before the work starts, so results aren't shown
            // through a stale subset.
            pvsPlugin.UncheckBestWarningButton();
            pvsPlugin.setAnalysisInProgress(true);
            try {
                backgroundDelegate.accept(progressIndicator);
            } finally {
                pvsPlugin.setAnalysisInProgress(false);
                pvsPlugin.updateUILevelAndGroupButtons();
            }
        }
    }

    // Creates the parent directories if needed, then writes the lines with Files.write. Its
    // default options create or truncate the file and encode as UTF-8.
    public static void createFileWithLines(@NotNull Path filePath, @NotNull Collection<String> lines) throws IOException {
        Path commandLineBackupFilePathDir = filePath.getParent();

        if (!Files.exists(commandLineBackupFilePathDir)) {
            Files.createDirectories(commandLineBackupFilePathDir);
        }

        Files.write(filePath, lines);
    }

    @NotNull
    public String getResetSettingsInUiMessageBoxMessage() {
        return "Reset to default settings?";
    }

    @NotNull
    public abstract C getSettingsForResetSettingsChangesInUI();

    // Callback used by trySaveOrExportJsonReport. Save and export share directory creation, the
    // model lock and error reporting, and differ only in how they write.
    @FunctionalInterface
    private interface WriteLogAction {
        void apply(String logPath, WarningsSet warnings, BufferedWriter writer) throws IOException;
    }
}
