/*
 * Exercises the IDE plug-in end to end through its real Swing windows. Each test opens a temporary
 * project holding one C# file and a JSON report with two warnings, then invokes actions, clicks
 * table cells and popup items, and answers modal dialogs. edt runs work on the event dispatch
 * thread and rethrows its exceptions. answer polls from a background thread for the next modal
 * dialog and handles it on the event thread. follow starts an analysis and samples the analyzer's
 * command line and the progress label until a new table row appears. Settings files are deleted
 * before each test, and the analyzer commands before and after, so nothing carries over between
 * tests.
 */
package com.pelsatec.intellij;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.JBColor;
import com.pelsatec.intellij.actions.AnalyzeCurrentSolutionActionRider;
import com.pelsatec.intellij.actions.AnalyzeOpenFileActionRider;
import com.pelsatec.intellij.actions.ExportToAction;
import com.pelsatec.intellij.actions.ExportToHtmlAction;
import com.pelsatec.intellij.actions.IntermodularAnalyzeCurrentSolutionActionRider;
import com.pelsatec.intellij.actions.OpenAction;
import com.pelsatec.intellij.actions.OpenSettingsAction;
import com.pelsatec.intellij.actions.SaveAction;
import com.pelsatec.intellij.actions.SaveAsAction;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.PelsaTecWarningsFormFactory;
import com.pelsatec.intellij.ui.RecentActionGroup;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;
import com.pelsatec.warnings.Warning;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the IDE plug-in (Rider edition) on the stand-in IDE, with its windows and dialogs, so
 * it needs a display (Xvfb in CI).
 */
class PluginJobsTest {
    private static final String SOURCE = "using System;\n\nclass Program\n{\n    static void Main(string[] args)\n    {\n"
            + "        int a = 1;\n        if (a == a)\n            Console.WriteLine(\"same\");\n        string s = null;\n"
            + "        Console.WriteLine(s.Length);\n    }\n}\n";

    // The folder that pom.xml puts first on the tests' PATH, where the plug-in finds the analyzer.
    private static final Path ANALYZER = Path.of("target", "test-path", PvsIntellijPluginsUtils.PVS_STUDIO_DOTNET_EXECUTABLE_NAME);
    // The licence updater and the licence checker that the Registration page starts, in the same folder.
    private static final Path LICENCE_UPDATER = ANALYZER.resolveSibling(PvsIntellijPluginsUtils.PVS_STUDIO_ANALYZER_EXECUTABLE_NAME);
    private static final Path LICENCE_CHECKER = ANALYZER.resolveSibling(PvsIntellijPluginsUtils.PVS_STUDIO_EXECUTABLE_NAME);
    // What the stand-in analyzer says when its licence check refuses, at the end of every run.
    private static final Predicate<Warning> LICENCE_REFUSED = warning -> warning.message.startsWith("Invalid License");

    /**
     * Non-static, so each test gets a fresh project folder.
     */
    @TempDir
    Path dir;
    private Path source;
    private Path report;
    private Project project;
    private PelsaTecPluginImpl plugin;
    private PelsaTecWarningsForm form;

    @BeforeEach
    void openProject() throws Exception {
        // Skips the test instead of failing it when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the IDE's windows need a display");
        // Removes the files the plug-in keeps in its settings folder, so settings written by an
        // earlier test do not leak into this one.
        for (String file : List.of("Settings.xml", "grid.json", "recent.json")) {
            Files.deleteIfExists(Path.of(ApplicationSettings.PVS_LOCATION, file));
        }
        // Also runs before the test, so links left by an interrupted run do not make install fail
        // on an existing file.
        removeCommands();
        source = Files.createDirectories(dir.resolve("src")).resolve("Program.cs");
        Files.writeString(source, SOURCE);
        // Backslashes are doubled so a Windows path stays a valid JSON string.
        final String file = source.toString().replace("\\", "\\\\");
        report = Files.writeString(dir.resolve("report.json"), "{\"version\": 3, \"warnings\": ["
                + "{\"code\": \"V3001\", \"cwe\": 570, \"level\": 1, \"message\": \"Identical sub-expressions 'a' around '=='.\","
                + " \"positions\": [{\"file\": \"" + file + "\", \"line\": 8, \"endLine\": 8, \"column\": 13, \"endColumn\": 19},"
                + " {\"file\": \"" + file + "\", \"line\": 11, \"endLine\": 11, \"column\": 9, \"endColumn\": 14}]},"
                + "{\"code\": \"V3080\", \"cwe\": 476, \"level\": 2, \"message\": \"Possible null dereference of 's'.\","
                + " \"positions\": [{\"file\": \"" + file + "\", \"line\": 11, \"endLine\": 11, \"column\": 27, \"endColumn\": 35}]}]}");
        project = ProjectManager.getInstance().loadAndOpenProject(dir.toString());
        // Cast to the implementation so the tests can read its state, such as whether the log is
        // modified or an analysis is in progress.
        plugin = (PelsaTecPluginImpl) project.getComponent(PelsaTecPlugin.class);
        // The tool window is shown on the event thread before the form is fetched, so the form
        // exists when requested.
        edt(() -> ToolWindowManager.getInstance(project).getToolWindow(PelsaTecPlugin.EXTENSION_ID).show(null));
        form = PelsaTecWarningsFormFactory.getPelsaTecWarningsForm(project);
    }

    // The SonarQube sensor's tests look for the licence checker's name on the same PATH.
    @AfterEach
    void removeCommands() throws IOException {
        for (Path command : List.of(ANALYZER, LICENCE_UPDATER, LICENCE_CHECKER)) {
            Files.deleteIfExists(command);
        }
    }

    /**
     * Like Runnable, but allows checked exceptions so test steps can throw them.
     */
    private interface EdtRunnable {
        void run() throws Exception;
    }

    /**
     * invokeAndWait blocks until the work has run. Checked exceptions are stored and rethrown here
     * unwrapped, while errors such as failed assertions come back wrapped in
     * InvocationTargetException. An empty call also works as a flush, because it runs only after
     * all earlier queued events.
     */
    private static void edt(EdtRunnable runnable) throws Exception {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private AnActionEvent event(String place) {
        // The event carries an empty data context, so actions get only the project and the place
        // name.
        return new AnActionEvent(project, place, new Presentation(), Map.of());
    }

    // Waits in the background for the next modal dialog and handles it on the UI thread.
    private static CompletableFuture<Void> answer(Consumer<Window> handler) {
        return CompletableFuture.runAsync(() -> {
            // 400 polls of 50 ms allow about 20 seconds, the same limit the tests use on the
            // returned future. If no modal dialog is found in that time, the future fails with
            // AssertionError.
            for (int i = 0; i < 400; i++) {
                for (Window window : Window.getWindows()) {
                    // Only the first showing modal dialog is handled, and the future completes
                    // after the handler has run on the event thread.
                    if (window instanceof Dialog dialog && dialog.isModal() && dialog.isShowing()) {
                        try {
                            SwingUtilities.invokeAndWait(() -> handler.accept(window));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            throw new AssertionError("no dialog was shown");
        });
    }

    /**
     * Recursively collects components depth-first, each parent before its children.
     */
    private static <T extends Component> List<T> all(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component component : root.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container container) {
                found.addAll(all(container, type));
            }
        }
        return found;
    }

    /**
     * A non-null text makes the filter cast each component to AbstractButton, so a text search
     * only works for button types. With a null text, the first component of the type is returned;
     * with no match, the result is null.
     */
    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        return all(root, type).stream()
                .filter(component -> text == null || text.equals(((AbstractButton) component).getText()))
                .findFirst().orElse(null);
    }

    /**
     * Selects the path in the first file chooser of the dialog and approves it, which closes the
     * dialog as if the user had confirmed.
     */
    private static Consumer<Window> choose(Path path) {
        return window -> {
            final JFileChooser chooser = find(window, JFileChooser.class, null);
            chooser.setSelectedFile(path.toFile());
            chooser.approveSelection();
        };
    }

    private static Consumer<Window> click(String button) {
        return window -> find(window, AbstractButton.class, button).doClick();
    }

    private void openReport() throws Exception {
        // Counts down on the first notification about analysis progress that arrives after loading
        // has finished.
        final CountDownLatch loaded = new CountDownLatch(1);
        final Observer observer = (o, argument) -> {
            if (PelsaTecPlugin.ANALYSIS_IN_PROGRESS.equals(argument) && !plugin.isAnalysisInProgress()) {
                loaded.countDown();
            }
        };
        // The observer is registered before the action starts, so the notification cannot arrive
        // unseen.
        plugin.addObserver(observer);
        final CompletableFuture<Void> chooser = answer(choose(report));
        edt(() -> new OpenAction().actionPerformed(event(ActionPlaces.MAIN_MENU)));
        chooser.get(20, TimeUnit.SECONDS);
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        plugin.deleteObserver(observer);
        // Two flush rounds also let events that were queued from within the first round run before
        // the table is checked.
        edt(() -> { });
        edt(() -> { });
    }

    private void clickCell(int viewRow, WarningsModel.Column column, int button, int clickCount) throws Exception {
        final JTable table = form.getTable();
        edt(() -> {
            // The model column is converted to its view index, because the table may show columns
            // in another order. The click lands 2 px inside the cell, and BUTTON3 sets the
            // popup-trigger flag.
            final Rectangle cell = table.getCellRect(viewRow, table.convertColumnIndexToView(column.ordinal()), true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cell.x + 2, cell.y + 2, clickCount, button == MouseEvent.BUTTON3, button));
        });
    }

    private int viewRowOf(String code) {
        final JTable table = form.getTable();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Each view row is mapped back to its model row, because the table may be sorted or
            // filtered. The method returns -1 when no visible row has the code.
            if (form.getModel().getWarningAtRow(table.convertRowIndexToModel(row)).code.equals(code)) {
                return row;
            }
        }
        return -1;
    }

    private AnAction popupItem(String code, String text) throws Exception {
        // The right-click makes the row the popup's target. The menu is then closed, and the
        // action is looked up in the registered popup group rather than clicked in the menu.
        clickCell(viewRowOf(code), WarningsModel.Column.MESSAGE, MouseEvent.BUTTON3, 1);
        edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        final ActionGroup group = (ActionGroup) ActionManager.getInstance().getAction(PelsaTecPlugin.EXTENSION_ID + ".GridPopupContextMenu");
        return find(group, text);
    }

    /**
     * Searches nested groups depth-first and returns the first action whose template text equals
     * text, or null if none matches.
     */
    private AnAction find(ActionGroup group, String text) {
        for (AnAction child : group.getChildren(event("WarningsTablePopup"))) {
            if (text.equals(child.getTemplatePresentation().getText())) {
                return child;
            }
            if (child instanceof ActionGroup subGroup && find(subGroup, text) != null) {
                return find(subGroup, text);
            }
        }
        return null;
    }

    private void perform(AnAction action) throws Exception {
        edt(() -> action.actionPerformed(event("WarningsTablePopup")));
        // Flushes the events the action posted before the caller asserts.
        edt(() -> { });
    }

    @Test
    void openedReportFillsTheWarningsTableAndTheRecentList() throws Exception {
        openReport();
        // The model and the view both have 2 rows, so nothing is filtered right after opening.
        assertEquals(2, form.getModel().getRowCount());
        assertEquals(2, form.getTable().getRowCount());
        assertEquals(report.toString(), plugin.getOpenedReportFile());
        final AnAction[] recent = new RecentActionGroup().getChildren(event(ActionPlaces.MAIN_MENU));
        // The recent list is expected to hold the real path of the report, while the opened-report
        // path keeps the form it was chosen with.
        assertEquals(report.toRealPath().toString(), recent[0].getTemplatePresentation().getText());
    }

    @Test
    void favoriteMarksTheReportModifiedAndSaveWritesItBack() throws Exception {
        openReport();
        // Clicking V3080's favorite cell marks the log modified. Saving must write "favorite":
        // true back into the same file and clear the modified state.
        clickCell(viewRowOf("V3080"), WarningsModel.Column.FAVORITE, MouseEvent.BUTTON1, 1);
        assertTrue(plugin.getLogIsModified());
        edt(() -> SaveAction.invoke(project));
        assertFalse(plugin.getLogIsModified());
        assertTrue(Files.readString(report).contains("\"favorite\": true"));

        final Path copy = dir.resolve("copy.json");
        // Save As writes the report to the chosen copy, which then becomes the opened report file.
        final CompletableFuture<Void> chooser = answer(choose(copy));
        edt(() -> SaveAsAction.invoke(project));
        chooser.get(20, TimeUnit.SECONDS);
        assertEquals(copy.toString(), plugin.getOpenedReportFile());
        assertTrue(Files.readString(copy).contains("V3001"));
    }

    @Test
    void reportIsExportedToEveryOfferedFormat() throws Exception {
        openReport();
        // Makes one export per listed extension through the file chooser; each file must mention
        // warning 3080.
        for (String extension : List.of("txt", "csv", "xml", "html", "tasks", "err", "log")) {
            final Path exported = dir.resolve("exported." + extension);
            final CompletableFuture<Void> chooser = answer(choose(exported));
            edt(() -> ExportToAction.invoke(project));
            chooser.get(20, TimeUnit.SECONDS);
            assertTrue(Files.readString(exported, UTF_8).contains("3080"), extension);
        }
        // The HTML export takes a folder and writes <project name>.html into it. Exporting must
        // not mark the log modified.
        final Path htmlFolder = Files.createDirectories(dir.resolve("html"));
        final CompletableFuture<Void> chooser = answer(choose(htmlFolder));
        edt(() -> ExportToHtmlAction.invoke(project));
        chooser.get(20, TimeUnit.SECONDS);
        assertTrue(Files.readString(htmlFolder.resolve(project.getName() + ".html")).contains("V3001"));
        assertFalse(plugin.getLogIsModified());
    }

    @Test
    void doubleClickOpensTheEditorAtEachPositionInTurnWithItsHighlights() throws Exception {
        openReport();
        clickCell(viewRowOf("V3001"), WarningsModel.Column.MESSAGE, MouseEvent.BUTTON1, 2);
        final JTextArea editor = (JTextArea) FileEditorManager.getInstance(project).getSelectedTextEditor().getContentComponent();
        assertEquals(editor.getLineStartOffset(7), editor.getCaretPosition());
        assertEquals(2, editor.getHighlighter().getHighlights().length);
        clickCell(viewRowOf("V3001"), WarningsModel.Column.MESSAGE, MouseEvent.BUTTON1, 2);
        assertEquals(editor.getLineStartOffset(10), editor.getCaretPosition());
        edt(() -> editor.getDocument().insertString(0, " ", null));
        assertEquals(0, editor.getHighlighter().getHighlights().length);
    }

    @Test
    void popupCopiesMarksFalseAlarmsHidesRulesAndSwitchesColumns() throws Exception {
        openReport();
        // The row is selected first, so Copy copies that warning: its code, a tab, then its
        // message.
        edt(() -> form.getTable().setRowSelectionInterval(viewRowOf("V3080"), viewRowOf("V3080")));
        perform(popupItem("V3080", "Copy"));
        final String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(copied.startsWith("V3080\tPossible null dereference"));

        perform(popupItem("V3080", "Mark as False Alarm"));
        assertTrue(Files.readAllLines(source).get(10).endsWith("Console.WriteLine(s.Length); //-V3080"));
        assertEquals(-1, viewRowOf("V3080"));
        assertTrue(plugin.getLogIsModified());

        edt(() -> form.getTable().setRowSelectionInterval(viewRowOf("V3001"), viewRowOf("V3001")));
        // Hiding V3001 adds it to the disabled warnings and saves the global settings file. With
        // both warnings gone, the view shows only the ALL_FILTERED placeholder message.
        perform(popupItem("V3001", "Hide all V3001 warnings"));
        assertTrue(plugin.getConfig().disabledWarnings.contains("V3001"));
        assertTrue(Files.readString(Path.of(ApplicationSettings.getGlobalSettingsFilePath())).contains("V3001"));
        assertEquals(List.of(WarningsModelImpl.ALL_FILTERED.message), tableMessages());

        // The CWE column starts hidden, and choosing the CWE popup item makes it visible.
        assertFalse(form.isVisible(WarningsModel.Column.CWE));
        perform(find((ActionGroup) ActionManager.getInstance().getAction(PelsaTecPlugin.EXTENSION_ID + ".GridPopupContextMenu"), "CWE"));
        assertTrue(form.isVisible(WarningsModel.Column.CWE));
    }

    private List<String> tableMessages() {
        final JTable table = form.getTable();
        return IntStream.range(0, table.getRowCount())
                .mapToObj(row -> form.getModel().getWarningAtRow(table.convertRowIndexToModel(row)).message)
                .toList();
    }

    @Test
    void excludingTheFolderOfAWarningHidesItsWarningsAndKeepsThePathInTheSettings() throws Exception {
        openReport();
        // The popup names the warning's folder as "./src". Excluding it stores the folder's real
        // path, with forward slashes, in the path masks and the global settings file.
        perform(popupItem("V3001", "./src"));
        final String folder = source.getParent().toRealPath().toString().replace('\\', '/');
        assertTrue(plugin.getConfig().PathMasks.string.contains(folder));
        assertTrue(Files.readString(Path.of(ApplicationSettings.getGlobalSettingsFilePath())).contains(folder));
        assertEquals(List.of(WarningsModelImpl.ALL_FILTERED.message), tableMessages());
        // The model still holds three rows, while the view shows only the placeholder message.
        assertEquals(3, form.getModel().getRowCount());
    }

    @Test
    void settingsAreAppliedAndSavedButCancelledChangesAreDropped() throws Exception {
        // The dialog applies +3 and then sets +5 before Cancel. The applied +3 must be kept and
        // written to the settings XML, and the cancelled +5 must be dropped.
        final int defaultThreads = plugin.getConfig().ThreadCount;
        final CompletableFuture<Void> dialog = answer(window -> {
            final JSpinner threads = find(window, JSpinner.class, null);
            threads.setValue(defaultThreads + 3);
            find(window, AbstractButton.class, "Apply").doClick();
            threads.setValue(defaultThreads + 5);
            find(window, AbstractButton.class, "Cancel").doClick();
        });
        edt(() -> new OpenSettingsAction().actionPerformed(event(ActionPlaces.MAIN_MENU)));
        dialog.get(20, TimeUnit.SECONDS);
        assertEquals(defaultThreads + 3, plugin.getConfig().ThreadCount);
        assertTrue(Files.readString(Path.of(ApplicationSettings.getGlobalSettingsFilePath()))
                .contains("<ThreadCount>" + (defaultThreads + 3) + "</ThreadCount>"));
    }

    private Path writeSolution() throws IOException {
        Files.writeString(dir.resolve("src").resolve("App.csproj"), "<Project/>");
        // Writes a minimal project file and a solution that references it as src\App.csproj, and
        // returns the solution path.
        return Files.writeString(dir.resolve("App.sln"), "Project(\"{FAE04EC0}\") = \"App\", \"src\\App.csproj\", \"{1}\"\nEndProject\n");
    }

    // Puts the build's copy of the stand-in on the tests' PATH under the plug-in's name for it.
    private static void install(Path command, String copy) throws IOException {
        Files.createDirectories(command.getParent());
        // The link target is under target/analyzer, resolved to an absolute path.
        // createSymbolicLink fails if the command already exists, which removeCommands prevents.
        Files.createSymbolicLink(command, Path.of("target", "analyzer", copy).toAbsolutePath());
    }

    private Path installAnalyzer(boolean licenceEntered) throws IOException {
        install(ANALYZER, "dotnet-analyzer");
        // Without a name and serial, the plug-in does not start the analyzer at all; see
        // withoutLicenceNameAndKeyTheAnalyzerIsNotStarted.
        if (licenceEntered) {
            plugin.getConfig().UserName = "user";
            plugin.getConfig().SerialNumber = "serial";
        }
        return writeSolution();
    }

    private List<Warning> rows() {
        // Copies the rows while holding the model's monitor, so each check in follow works on a
        // snapshot rather than the live list.
        synchronized (form.getModel()) {
            return new ArrayList<>(form.getModel().getWarnings());
        }
    }

    private record Run(List<String> arguments, List<String> progress) {
    }

    // Starts an analysis and follows it until a new table row ends it: the arguments of the analyzer
    // (read from its process while it runs, after its interpreter's) and the texts of the progress
    // window. With cancel, the window's Cancel button is clicked at the first file.
    private Run follow(EdtRunnable action, Predicate<Warning> end, boolean cancel) throws Exception {
        final List<Warning> before = rows();
        edt(action);
        final List<String> arguments = new ArrayList<>();
        final List<String> progress = new ArrayList<>();
        // Starts as true when no cancel is wanted, so the Cancel button is then never clicked.
        final boolean[] cancelled = {!cancel};
        // Only rows absent before the action end the wait. The comparison is by identity, so an
        // identical earlier warning does not count.
        final Predicate<Warning> ended = w -> end.test(w) && before.stream().noneMatch(b -> b == w);
        // Runs at most 1000 rounds of about 20 ms plus event-thread time.
        for (int i = 0; i < 1000 && rows().stream().noneMatch(ended); i++) {
            if (arguments.isEmpty()) {
                // Scans child processes for the command line that contains --writeToStdout and
                // keeps only the arguments after the analyzer's path. Scanning stops once they are
                // found.
                ProcessHandle.current().descendants().map(p -> List.of(p.info().arguments().orElse(new String[0])))
                        .filter(a -> a.contains("--writeToStdout")).findFirst()
                        .ifPresent(a -> arguments.addAll(a.subList(a.indexOf(ANALYZER.toAbsolutePath().toString()) + 1, a.size())));
            }
            edt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof Dialog dialog && PelsaTecPlugin.EXTENSION_ID.equals(dialog.getTitle()) && dialog.isShowing()) {
                        final String text = find(dialog, JLabel.class, null).getText();
                        // Consecutive repeats of the same label text are dropped, so each progress
                        // step is recorded once.
                        if (progress.isEmpty() || !progress.get(progress.size() - 1).equals(text)) {
                            progress.add(text);
                        }
                        // Clicks Cancel once, at the first "Analyzing" text.
                        if (!cancelled[0] && text.startsWith("Analyzing")) {
                            find(dialog, AbstractButton.class, "Cancel").doClick();
                            cancelled[0] = true;
                        }
                    }
                }
            });
            Thread.sleep(20);
        }
        // Fails when the 1000 rounds ran out without the expected row.
        assertTrue(rows().stream().anyMatch(ended));
        edt(() -> { });
        return new Run(arguments, progress);
    }

    @Test
    void currentSolutionIsCheckedWithAndWithoutIntermodularAnalysisUpToTheRefusedLicence() throws Exception {
        final String solution = installAnalyzer(true).toString();
        Run run = follow(() -> new AnalyzeCurrentSolutionActionRider().actionPerformed(event(ActionPlaces.MAIN_MENU)), LICENCE_REFUSED, false);
        assertEquals(List.of("--target", solution, "--writeToStdout"), run.arguments());
        assertTrue(run.progress().contains("Analyzing " + solution));

        // The intermodular action first shows a tip dialog, which is answered with "OK, thanks".
        final CompletableFuture<Void> tip = answer(click("OK, thanks"));
        run = follow(() -> new IntermodularAnalyzeCurrentSolutionActionRider().actionPerformed(event(ActionPlaces.MAIN_MENU)),
                LICENCE_REFUSED, false);
        tip.get(20, TimeUnit.SECONDS);
        assertEquals(List.of("--target", solution, "--intermodular", "--writeToStdout"), run.arguments());
        // Both phases must appear: intermodular parsing first, then analysis of the solution.
        assertTrue(run.progress().containsAll(List.of("Intermodular Parsing " + solution, "Analyzing " + solution)));
        assertFalse(plugin.isAnalysisInProgress());
    }

    @Test
    void openFileIsCheckedFromTheMenuAndFromTheEditorPopup() throws Exception {
        final String solution = installAnalyzer(true).toString();
        final String project = dir.resolve("src").resolve("App.csproj").toString();
        final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(source.toString());
        edt(() -> FileEditorManager.getInstance(this.project).openTextEditor(new OpenFileDescriptor(this.project, file, 0), true));
        Run run = follow(() -> new AnalyzeOpenFileActionRider().actionPerformed(event(ActionPlaces.MAIN_MENU)), LICENCE_REFUSED, false);
        // Index 3 is the value after --sourceFiles. It is taken from the run itself, so only the
        // other arguments are compared.
        assertEquals(List.of("--target", solution, "--sourceFiles", run.arguments().get(3), "--selectProjects", project, "--writeToStdout"),
                run.arguments());
        assertTrue(run.progress().contains("Analyzing " + source));

        final JTextArea editor = (JTextArea) FileEditorManager.getInstance(this.project).getSelectedTextEditor().getContentComponent();
        run = follow(() -> {
            // A right-button press with the popup-trigger flag set opens the editor's popup, whose
            // "Check 'Program.cs'" item starts the check.
            editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            final JPopupMenu popup = editor.getComponentPopupMenu();
            find(popup, AbstractButton.class, "Check 'Program.cs'").doClick();
            popup.setVisible(false);
        }, LICENCE_REFUSED, false);
        assertEquals(List.of("--target", solution, "--sourceFiles", run.arguments().get(3), "--selectProjects", project, "--writeToStdout"),
                run.arguments());
        assertTrue(run.progress().contains("Analyzing " + source));
    }

    @Test
    void selectedItemsAreCheckedUntilTheCancelStopsTheAnalyzer() throws Exception {
        final String solution = installAnalyzer(true).toString();
        // Adds 19 more files, 20 in all, so Cancel can stop the analysis before every file has
        // been reported as analysed.
        for (int i = 1; i < 20; i++) {
            Files.writeString(source.resolveSibling("File" + i + ".cs"), "class File" + i + " {}\n");
        }
        final JTree tree = ProjectView.getInstance(project).getCurrentProjectViewPane().getTree();
        // Row 1 of the project tree is expected to be the App.csproj node.
        edt(() -> tree.setSelectionRow(1));
        assertEquals("App.csproj", tree.getSelectionPath().getLastPathComponent().toString());
        final AnAction check = find((ActionGroup) ActionManager.getInstance().getAction("SolutionExplorerPopupMenu"), "Check Selected Items");
        final Run run = follow(() -> check.actionPerformed(event(ActionPlaces.PROJECT_VIEW_POPUP)), WarningsModelImpl.ANALYSIS_CANCELED::equals, true);
        assertEquals(List.of("--target", solution, "--sourceFiles", run.arguments().get(3), "--selectProjects",
                dir.resolve("src").resolve("App.csproj").toString(), "--writeToStdout"), run.arguments());
        // Fewer than 20 "Analyzing" texts shows that the analysis stopped before it reached every
        // file.
        assertTrue(run.progress().stream().filter(text -> text.startsWith("Analyzing")).count() < 20);
        // After the cancel, the only row left is the cancellation message.
        assertEquals(List.of(WarningsModelImpl.ANALYSIS_CANCELED), rows());
    }

    @Test
    void withoutLicenceNameAndKeyTheAnalyzerIsNotStarted() throws Exception {
        installAnalyzer(false);
        final Run run = follow(() -> new AnalyzeCurrentSolutionActionRider().actionPerformed(event(ActionPlaces.MAIN_MENU)),
                WarningsModelImpl.ANALYZER_PROCESS_WAS_NOT_LAUNCHED::equals, false);
        // No analyzer process was seen, so no arguments were read; the table holds the CODE_TRIAL
        // row and a row with an empty code.
        assertEquals(List.of(), run.arguments());
        assertEquals(List.of(WarningsModelImpl.CODE_TRIAL, ""), rows().stream().map(warning -> warning.code).toList());
    }

    @Test
    void solutionAnalysisWithoutTheAnalyzerCoreOffersItsDownloadPage() throws Exception {
        // No analyzer is installed here, so the action is expected to show a dialog naming the
        // missing executable. Answering No must leave no analysis running.
        writeSolution();
        final Object[] message = new Object[1];
        final CompletableFuture<Void> dialog = answer(window -> {
            message[0] = find(window, JOptionPane.class, null).getMessage();
            click("No").accept(window);
        });
        edt(() -> new AnalyzeCurrentSolutionActionRider().actionPerformed(event(ActionPlaces.MAIN_MENU)));
        dialog.get(20, TimeUnit.SECONDS);
        assertTrue(message[0].toString().contains(PvsIntellijPluginsUtils.PVS_STUDIO_DOTNET_EXECUTABLE_NAME));
        assertFalse(plugin.isAnalysisInProgress());
    }

    @Test
    void registrationPageShowsTheLicenceCheckersRefusalOfTheEnteredNameAndKey() throws Exception {
        install(LICENCE_UPDATER, "licence-updater");
        install(LICENCE_CHECKER, "licence-checker");
        final Window[] settings = new Window[1];
        // Fills the first two text fields of the Registration tab and switches to that tab, which
        // starts the licence check.
        final CompletableFuture<Void> dialog = answer(window -> {
            settings[0] = window;
            final JTabbedPane pages = find(window, JTabbedPane.class, null);
            final Container registration = (Container) pages.getComponentAt(pages.indexOfTab("Registration"));
            final List<JTextField> fields = all(registration, JTextField.class);
            fields.get(0).setText("new user");
            fields.get(1).setText("new key");
            pages.setSelectedComponent(registration);
        });
        // The dialog stays open while the check runs, so the action does not block this thread.
        SwingUtilities.invokeLater(() -> new OpenSettingsAction().actionPerformed(event(ActionPlaces.MAIN_MENU)));
        dialog.get(20, TimeUnit.SECONDS);
        final JLabel[] status = new JLabel[1];
        // Polls up to 200 times at 50 ms for the label that shows the refusal.
        for (int i = 0; i < 200 && status[0] == null; i++) {
            Thread.sleep(50);
            edt(() -> all(settings[0], JLabel.class).stream().filter(label -> "Invalid License".equals(label.getText()))
                    .findFirst().ifPresent(label -> status[0] = label));
        }
        assertTrue(status[0] != null, "the page shows the checker's refusal");
        // After a second, the label must be red and the settings dialog must still be the only
        // modal dialog showing. The dialog is then closed with Cancel.
        Thread.sleep(1000);
        edt(() -> {
            assertEquals(JBColor.RED, status[0].getForeground());
            assertEquals(List.of(settings[0]), List.of(Window.getWindows()).stream()
                    .filter(window -> window instanceof Dialog modal && modal.isModal() && modal.isShowing()).toList());
            find(settings[0], AbstractButton.class, "Cancel").doClick();
        });
    }

    @Test
    void closingTheProjectAsksToSaveAModifiedReport() throws Exception {
        openReport();
        plugin.setLogIsModified();
        // With a modified log, closing the project asks about saving. Cancel keeps the project
        // open, so closeAndDispose returns false; the second close, answered No, succeeds.
        CompletableFuture<Void> dialog = answer(click("Cancel"));
        assertFalse(ProjectManager.getInstance().closeAndDispose(project));
        dialog.get(20, TimeUnit.SECONDS);
        dialog = answer(click("No"));
        assertTrue(ProjectManager.getInstance().closeAndDispose(project));
        dialog.get(20, TimeUnit.SECONDS);
    }
}
