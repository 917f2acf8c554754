/*
 * Holds one project's analyzer configuration, suppression base and warnings model, and reads,
 * saves or exports warning reports for it. The constructor subscribes to compilation results,
 * which queue an incremental analysis, and to process termination, where a successful
 * external-system task opens the generated JSON report and shows the tool window. It also
 * registers a project listener: on close it guards unsaved report edits, and on open it reloads
 * the default report when the model is empty. openInEditor jumps to a warning's positions and
 * draws boxed highlighters, which are cleared by the first document edit, by Escape, or by the
 * next navigation. Shared flags tie calls together: setLogIsModified marks edits, a non-export
 * save clears them, and open and save record the current report path.
 */
package com.pelsatec.intellij;

import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.intellij.execution.ExecutionAdapter;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.compiler.CompilationStatusAdapter;
import com.intellij.openapi.compiler.CompileContext;
import com.intellij.openapi.compiler.CompilerTopics;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.VetoableProjectManagerListener;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.JBColor;
import com.intellij.util.messages.MessageBusConnection;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecException;
import com.pelsatec.Utils;
import com.pelsatec.intellij.actions.SaveAction;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.warnings.JsonFormat;
import com.pelsatec.warnings.SuppressBase;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningPosition;
import com.pelsatec.warnings.WarningsFormatFactory;
import com.pelsatec.warnings.WarningsInput;
import com.pelsatec.warnings.WarningsOutput;
import com.pelsatec.warnings.WarningsSet;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PelsaTecPluginImpl implements PelsaTecPlugin {
    private final WarningsModel mModel;
    private final Project mProject;
    private AnalyzerConfig mConfig;
    /**
     * Callbacks from addFiltersListener; updateFilters runs them in the order they were added, and
     * a listener added twice runs twice.
     */
    private final List<Runnable> mExcludeListeners = new ArrayList<>();
    /**
     * Its warnings list is replaced by loadSuppressBase and appended to by addToSuppressionBase,
     * which also rewrites the whole base as JSON.
     */
    private final SuppressBase mSuppressBase = new SuppressBase();
    /**
     * Path last read by open or written by a non-export save, null until then; canClose compares
     * it with the default report path.
     */
    private String mOpenedReportFile = null;
    /**
     * Cleared only by a non-export save or by answering No in the close dialog; canClose allows
     * closing only while it is false.
     */
    private boolean mLogIsModified = false;
    /**
     * Changed only through setShowFalseAlarms, which runs the filter listeners only when the value
     * really changes.
     */
    private boolean mShowFalseAlarms = false;

    public PelsaTecPluginImpl(Project project) {
        // One bus connection carries both subscriptions below; their callbacks read mProject,
        // which is assigned further down in this constructor.
        MessageBusConnection conn = project.getMessageBus().connect();
        conn.subscribe(CompilerTopics.COMPILATION_STATUS, new CompilationStatusAdapter() {
            @Override
            public void compilationFinished(boolean aborted, int errors, int warnings, CompileContext compileContext) {
                super.compilationFinished(aborted, errors, warnings, compileContext);
                PelsaTecPlugin pvs = mProject.getComponent(PelsaTecPlugin.class);
                // A build that was aborted or had any errors queues nothing, and compiler warnings
                // do not block analysis; the config's incremental switch must also be on.
                if (!aborted && errors == 0 && pvs.getConfig().incremental) {
                    new AnalyzeTask(project, null, true, true).queue();
                }
            }
        });
        conn.subscribe(ExecutionManager.EXECUTION_TOPIC, new ExecutionAdapter() {
            @Nullable
            private ExternalSystemTaskExecutionSettings getExternalTaskSettings(@NotNull ExecutionEnvironment env) {
                RunnerAndConfigurationSettings runnerAndConfigurationSettings = env.getRunnerAndConfigurationSettings();
                if (runnerAndConfigurationSettings != null) {
                    RunConfiguration conf = runnerAndConfigurationSettings.getConfiguration();
                    if (conf instanceof ExternalSystemRunConfiguration) {
                        return ((ExternalSystemRunConfiguration)conf).getSettings();
                    }
                }
                return null;
            }

            @Nullable
            private String getExternalProjectPath(@NotNull ExecutionEnvironment env) {
                ExternalSystemTaskExecutionSettings externalTaskSettings = getExternalTaskSettings(env);
                return externalTaskSettings != null ? externalTaskSettings.getExternalProjectPath() : null;
            }

            @Nullable
            private List<String> getExternalTaskNames(@NotNull ExecutionEnvironment env) {
                ExternalSystemTaskExecutionSettings externalTaskSettings = getExternalTaskSettings(env);
                return externalTaskSettings != null ? externalTaskSettings.getTaskNames() : null;
            }

            @Override
            public void processTerminated(@NotNull String executorId, @NotNull ExecutionEnvironment env, @NotNull ProcessHandler handler, int exitCode) {
                List<String> taskNames = getExternalTaskNames(env);
                if (exitCode == 0 && taskNames != null && taskNames.contains("pvsAnalyze")) {
                    String reportPath = (project.getBasePath() == null ?
                            "PVS-Studio.json" :
                            Utils.joinPath(project.getBasePath(), "PVS-Studio.json"));
                    PelsaTecPlugin pvs = mProject.getComponent(PelsaTecPlugin.class);
                    pvs.open(reportPath);
                    pvs.openWindow();
                }
            }
        });
        // The config is looked up under the absolute base path, or under the absolute form of "."
        // when the project has no base path.
        String path = Utils.absolutePath(project.getBasePath() == null ?
                ".":
                project.getBasePath());
        try {
            mConfig = AnalyzerConfig.load(path);
        } catch (Exception e) {
            mConfig = AnalyzerConfig.defaultConfig();
            mConfig.projectPath = path;
            mConfig.normalize();
        }
        // The base path comes from whichever config was chosen above; a missing or unreadable file
        // leaves the base empty.
        loadSuppressBase(mConfig.suppressBase);
        mProject = project;
        // The model is built last, after mProject and mConfig are set, because it receives this
        // component.
        mModel = new WarningsModel(this);
        ProjectManager.getInstance().addProjectManagerListener(project, new VetoableProjectManagerListener() {
            @Override
            public boolean canClose(@NotNull Project project) {
                if (mLogIsModified) {
                    String log = mConfig.projectFile("report.json");
                    if(log.equals(mOpenedReportFile)) {
                        save(log);
                    } else {
                        switch (Messages.showYesNoCancelDialog(
                                UIBundle.message("dialog.save_modified.description"),
                                UIBundle.message("dialog.save_modified.title"),
                                null)) {
                            case Messages.YES:
                                SaveAction.invoke(project);
                                break;
                            case Messages.NO:
                                mLogIsModified = false;
                                return true;
                            default:
                                return false;
                        }
                    }
                }
                // After a save, closing proceeds only if that save actually cleared the flag; a
                // Yes whose save action leaves the flag set keeps the project open.
                return !mLogIsModified;
            }

            @Override
            public void projectOpened(Project project) {
                if (mModel.getRowCount() == 0) {
                    String log = mConfig.projectFile("report.json");
                    if (new File(log).exists())
                        ApplicationManager.getApplication().invokeLater(() -> {
                            PelsaTecPluginImpl.this.open(log);
                        });
                }
            }
        });
    }

    @NotNull
    @Override
    public WarningsModel getModel() {
        return mModel;
    }

    private Warning mLastWarning = null;
    private int mLastWarningPosition = -1;
    private final List<RangeHighlighter> mPrevHighlighters = new ArrayList<>();
    private final List<WeakReference<Editor>> mPatchedEditors = new ArrayList<>();
    private final List<WeakReference<Document>> mPatchedDocuments = new ArrayList<>();
    private Editor mPrevEditor = null;

    /**
     * Removes each highlighter drawn by the last openInEditor from the editor it was drawn in,
     * then forgets that editor; with nothing stored it does nothing.
     */
    public void resetHighlighters() {
        if (mPrevEditor != null) {
            mPrevHighlighters.forEach(prevHighlighter -> {
                mPrevEditor.getMarkupModel().removeHighlighter(prevHighlighter);
            });
            mPrevHighlighters.clear();
        }
        mPrevEditor = null;
    }

    @Override
    public void openInEditor(int row, boolean allowPositions) {
        Warning warning = mModel.getWarningAtRow(row);

        List<WarningPosition> positions = warning.positions;
        if(positions.isEmpty())
            return;

        if(warning == mLastWarning && allowPositions) {
            mLastWarningPosition++;
            mLastWarningPosition %= positions.size();
        } else {
            mLastWarningPosition = 0;
        }

        mLastWarning = warning;

        WarningPosition position = positions.get(mLastWarningPosition);
        // A null path means this position cannot be mapped to a file; the cycle index has already
        // advanced, so the next call moves on.
        String file = position.getFile(mConfig);

        if(file == null)
            return;

        VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(file);
        // When the file is not on the local file system, the message shows the file and the
        // configured source tree root, Yes opens the settings page, and nothing is highlighted.
        if(vf == null) {
            int res = JOptionPane.showConfirmDialog(null,
                    String.format(UIBundle.message("dialog.source_tree_root.warning"), file, mConfig.sourceTreeRoot),
                    "PVS-Studio",
                    JOptionPane.YES_NO_OPTION);
            if(res == JOptionPane.YES_OPTION) {
                ShowSettingsUtil.getInstance().showSettingsDialog(mProject, PelsaTecConfiguration.class);
            }
            return;
        }

        // findLine yields a 1-based line, while the descriptor takes a 0-based one, hence the
        // minus one.
        int openLine = mModel.findLine(position);

        Document document = FileDocumentManager.getInstance().getDocument(vf);
        if(document == null)
            return;

        OpenFileDescriptor descriptor = new OpenFileDescriptor(mProject, vf, openLine - 1, 0);
        Editor editor = FileEditorManager.getInstance(mProject).openTextEditor(descriptor, true);
        if(editor == null)
            return;

        // Each document holds at most one such listener at a time. The first edit clears the
        // highlighters, because their offsets no longer match the analysed text, and the listener
        // then removes itself and forgets the document. Weak references let closed documents be collected.
        if(mPatchedDocuments.stream().noneMatch(wr -> wr.get() == document)) {
            document.addDocumentListener(new DocumentListener() {
                @Override
                public void beforeDocumentChange(DocumentEvent event) {
                    resetHighlighters();
                    document.removeDocumentListener(this);
                    mPatchedDocuments.removeIf(wr -> wr.get() == document);
                }
            });
            mPatchedDocuments.add(new WeakReference<>(document));
        }

        // Escape in this editor's text area clears the highlighters. Each editor gets at most one
        // key listener, tracked by weak reference, and unlike the document listener it is never
        // removed.
        if(mPatchedEditors.stream().noneMatch(wr -> wr.get() == editor)) {
            editor.getContentComponent().addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
                        resetHighlighters();
                }
            });
            mPatchedEditors.add(new WeakReference<>(editor));
        }

        // A boxed outline in one orange for light and dark themes, with no foreground or
        // background change.
        TextAttributes attributes = new TextAttributes(null, null, new JBColor(0xE58F39, 0xE58F39), EffectType.BOXED, Font.PLAIN);

        // Old highlighters go before mPrevEditor is replaced, so that field always names the
        // editor holding mPrevHighlighters.
        resetHighlighters();

        mPrevEditor = editor;
        // Every position of the warning that lies in the opened file is highlighted, not only the
        // current one; positions in other files or with no path are skipped.
        for(WarningPosition p: positions) {
            String path = p.getFile(mConfig);
            if(path == null)
                continue;

            VirtualFile posFile = LocalFileSystem.getInstance().findFileByPath(path);
            if(posFile != null && posFile.equals(vf)) {
                int startOffset;
                int endOffset;

                // If this line differs from the recorded p.line, the stored columns no longer
                // apply and whole-line mode below is used.
                int line = mModel.findLine(p);

                // The line's current text, with trailing comments removed and trailing spaces
                // stripped, is what the stored column count and line hash are checked against.
                String newLine = StringUtils.stripEnd(Warning.removeTrailingComments(mModel.getLine(document, line)), " ");

                // Source changed since analysis: fall back to highlighting the whole line
                boolean diff = line != p.line
                        || p.navigation == null
                        || newLine.length() != p.navigation.columns
                        || p.navigation.currentLine != mModel.getLineHash(document, line);

                if(diff) {
                    // Leading whitespace is skipped: for "    foo();" trim gives "foo();", found
                    // at index 4, so the highlight starts four characters in and runs to the end
                    // of the line. The clamp keeps the start from going negative.
                    int spaces = newLine.indexOf(newLine.trim());
                    spaces = spaces > 0 ? spaces : 0;
                    startOffset = document.getLineStartOffset(line - 1) + spaces;
                    endOffset = document.getLineEndOffset(line - 1);
                } else {
                    // Columns are 1-based, so the start subtracts one while endColumn is added as
                    // is, making it an exclusive end. With column 5 and endColumn 9 on a line
                    // starting at offset 100, the range is 104 to 109, capped at the end of the
                    // last line.
                    startOffset = document.getLineStartOffset(p.line - 1) + p.column - 1;
                    endOffset = document.getLineStartOffset(p.endLine - 1) + p.endColumn;
                    endOffset = Math.min(document.getLineEndOffset(p.endLine - 1), endOffset);
                }

                RangeHighlighter highlighter = editor.getMarkupModel().addRangeHighlighter(
                        startOffset,
                        endOffset,
                        HighlighterLayer.SELECTION,
                        attributes,
                        HighlighterTargetArea.EXACT_RANGE);
                mPrevHighlighters.add(highlighter);
            }
        }
    }

    @Override
    public void open(@Nullable String log) {
        // A null path, a path with no dot, or a path ending in a dot is ignored silently. The text
        // after the last dot picks the reader, so "report.json" selects the "json" format.
        if(log == null)
            return;
        int extensionIndex = log.lastIndexOf('.');
        if(extensionIndex == -1 || extensionIndex == log.length() - 1)
            return;

        try {
            WarningsInput format = WarningsFormatFactory.getFormatByExtension(
                    log.substring(extensionIndex + 1),
                    WarningsInput.class);

            try (BufferedReader reader = new BufferedReader(new FileReader(log))) {
                WarningsSet warnings = format.read(reader);
                // The warnings go to the component registered for the project, and the path is
                // recorded only after the read succeeds.
                mProject.getComponent(PelsaTecPlugin.class).getModel().loadWarnings(warnings);
                mOpenedReportFile = log;
            }
        } catch (IOException err) {
            // Read failures are rethrown as PelsaTecException along with the path.
            throw new PelsaTecException("Couldn't read log " + log, err);
        }
    }

    @Nullable
    @Override
    public String getOpenedReportFile() {
        return mOpenedReportFile;
    }

    @Override
    public void save(@Nullable String log) {
        save(log, false);
    }

    @Override
    public void save(@Nullable String log, boolean export) {
        if(log == null)
            return;

        String extension = FilenameUtils.getExtension(log);

        File logDir = new File(log).getParentFile();
        // Missing parent folders are created first, and failing to create them throws; a bare file
        // name has no parent and skips this.
        if(logDir != null && !logDir.exists() && !logDir.mkdirs())
            throw new PelsaTecException("couldn't save file");

        // The warnings snapshot and the file write happen while holding the model's monitor.
        synchronized (mModel) {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(log))) {
                WarningsSet warnings = new WarningsSet();
                // The NO_ISSUES placeholder is dropped and duplicates are collapsed by equality,
                // so the file holds each distinct warning once.
                warnings.addAll(new HashSet<>(mModel.getWarnings().stream()
                        .filter(arg -> !arg.equals(Warning.NO_ISSUES))
                        .collect(Collectors.toSet())));
                if(export) {
                    if(mProject.getBasePath() != null) {
                        warnings.makeAbsolutePaths(mProject.getBasePath());
                    }
                    WarningsOutput output = WarningsFormatFactory.getFormatByExtension(extension, WarningsOutput.class);
                    output.write(mProject.getBasePath(), warnings, writer);
                } else {
                    new JsonFormat().write(mProject.getBasePath(), warnings, writer);
                    mOpenedReportFile = log;
                    mLogIsModified = false;
                }
            } catch (Exception e) {
                // Any exception from format lookup or writing is rethrown with a message naming
                // the mode, export or save.
                throw new PelsaTecException(String.format("couldn't %s file", export ? "export" : "save"), e);
            }
        }
    }

    @Override
    public void openWindow() {
        // The tool window is looked up by its fixed id and shown later on the UI thread through
        // invokeLater.
        ApplicationManager.getApplication().invokeLater(() -> {
            ToolWindowManager.getInstance(mProject).getToolWindow("PVS-Studio").show(null);
        });
    }

    @NotNull
    @Override
    public AnalyzerConfig getConfig() {
        return mConfig;
    }

    @NotNull
    @Override
    public Project getProject() {
        return mProject;
    }

    @Override
    public void addFiltersListener(@NotNull Runnable listener) {
        mExcludeListeners.add(listener);
    }

    @Override
    public void updateFilters() {
        mExcludeListeners.forEach(Runnable::run);
    }

    @Override
    public boolean isEnabled(int code) {
        Set<String> enabled = mConfig.enabledWarnings;
        Set<String> disabled = mConfig.disabledWarnings;
        String name = String.format("V%d", code);

        return code < 100 ||
                (enabled.isEmpty() && !disabled.contains(name)) ||
                enabled.contains(name);
    }

    @Override
    public void addToSuppressionBase(@NotNull Stream<Warning> warnings) {
        // Warnings join the in-memory base before the file is written. A write failure is reported
        // as PelsaTecException, and memory and file can then differ.
        warnings.map(SuppressBase.SuppressedWarning::new).forEach(mSuppressBase.warnings::add);
        // mkdirs' result is not checked here; if the folder still does not exist, opening the
        // writer fails and the IOException is reported below.
        try {
            if (new File(mConfig.suppressBase).getParentFile() != null
                    && !new File(mConfig.suppressBase).getParentFile().exists()) {
                new File(mConfig.suppressBase).getParentFile().mkdirs();
            }
            try (FileWriter writer = new FileWriter(mConfig.suppressBase)) {
                // The whole base, old entries and new ones, is rewritten in one pass, so the file
                // always holds the full in-memory list.
                new GsonBuilder().setPrettyPrinting().create().toJson(mSuppressBase, writer);
            }
        } catch (IOException e) {
            throw new PelsaTecException("couldn't save suppression base", e);
        }
    }

    @Override
    public void setLogIsModified() {
        mLogIsModified = true;
    }

    @Override
    public void openSettings() {
        ShowSettingsUtil.getInstance().showSettingsDialog(mProject, "PVS-Studio");
    }

    @Override
    public void setShowFalseAlarms(boolean showFalseAlarms) {
        // Setting the current value again is a no-op and does not rerun the filter listeners.
        if(showFalseAlarms != mShowFalseAlarms) {
            mShowFalseAlarms = showFalseAlarms;
            updateFilters();
        }
    }

    @Override
    public boolean getShowFalseAlarms() {
        return mShowFalseAlarms;
    }

    @Override
    public void loadSuppressBase(@NotNull String path) {
        // Clearing first means a missing file, a parse error, or an empty file leaves the base
        // empty; an empty file makes fromJson return null, and the null dereference is swallowed
        // by the catch.
        mSuppressBase.warnings.clear();
        if(new File(path).exists()) {
            try (JsonReader reader = new JsonReader(new FileReader(path))) {
                // Lenient parsing accepts JSON that strict Gson mode would reject.
                SuppressBase sb = new GsonBuilder().setLenient().create().fromJson(reader, SuppressBase.class);
                mSuppressBase.warnings.addAll(sb.warnings);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public SuppressBase getSuppressBase() {
        // Returns the field itself, so callers see and change the same list that
        // addToSuppressionBase writes out.
        return mSuppressBase;
    }
}
