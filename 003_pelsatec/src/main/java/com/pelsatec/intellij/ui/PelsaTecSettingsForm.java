/*
 * Builds the analyzer's settings page as a five-tab Swing panel and binds each control to a field
 * of the shared AnalyzerConfig, which it gets from the project's PelsaTecPlugin component. Every
 * edit writes straight into that config and calls save(). Edits that change filtering, meaning
 * exclude paths and warning toggles, also call updateFilters(). A filters listener registered here
 * then refreshes the excludes table and re-syncs the false-alarm checkbox. Warning rows are
 * generated by reflection over nested classes of PelsaTecWarnings. A background worker checks the
 * registration, and a half-second timer re-runs it until stopRegistrationStatusTimer is called.
 */
package com.pelsatec.intellij.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBColor;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.ui.table.JBTable;
import com.intellij.util.PlatformUtils;
import com.intellij.util.ui.JBInsets;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.License;
import com.pelsatec.PelsaTecDownloader;
import com.pelsatec.PelsaTecInvoker;
import com.pelsatec.Utils;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.PelsaTecWarnings;
import com.pelsatec.warnings.Warning;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.Nullable;

/**
 * All wiring happens in the constructor, which assigns every final field once. After that the form
 * only reacts to Swing events and plugin filter notifications, and getPanel hands out the root
 * component.
 */
public class PelsaTecSettingsForm {

    private final JPanel mPanel;
    private final JTextField mSourceTreeRoot;
    private final JTextField mSuppressBasePath;
    private final JSpinner mThreadsNum;
    private final JTextField mJavaPath;
    private final JTextField mJvmArgs;
    private final JTable mExcludes;
    private final JCheckBox mShowFalseAlarms;
    private final JCheckBox mRemoveIntermediateFiles;
    private final JCheckBox mRunIncremental;
    private final JCheckBox mCacheModel;
    /**
     * Source of all settings: every read and write goes through getConfig() on this component
     * rather than through a local copy.
     */
    private final PelsaTecPlugin mPelsaTec;
    private final JTextField mUserName;
    private final JTextField mSerialNumber;
    private final JLabel mRegistrationStatus;
    /**
     * Polls the registration fields every 500 ms and keeps firing after the panel is hidden until
     * it is stopped.
     */
    private final Timer mRegistrationStatusTimer;

    /**
     * Last credentials seen by the timer. They start as null, so the first tick always differs
     * from the field text and launches a second license check even without edits.
     */
    private String mPrevUsername;
    private String mPrevSerialNumber;

    /**
     * Stops the 500 ms credential poll; until then each change to the registration fields starts a
     * new license check.
     */
    public void stopRegistrationStatusTimer() {
        if (mRegistrationStatusTimer != null)
            mRegistrationStatusTimer.stop();
    }

    /**
     * Shows a modal OK/Cancel dialog with a text field pre-filled with defaultValue and a Browse
     * button that replaces the text with a chosen file or folder. OK returns the text exactly as
     * typed, including an empty string. Cancel or closing the dialog returns an empty Optional.
     */
    private Optional<String> showPathDialog(String defaultValue) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 5, 0, 0);
        JTextField textField = new JTextField();
        textField.setText(defaultValue);
        panel.add(textField, c);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 5, 0, 0);
        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(al -> {
            Optional<String> chosen = getFileOrDir(mPelsaTec.getProject());
            chosen.ifPresent(textField::setText);
        });
        panel.add(browseButton, c);
        // The spacer takes all extra vertical weight so the text field and button stay pinned to
        // the top row.
        JPanel spacer5 = new JPanel();
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weighty = 10;
        c.fill = GridBagConstraints.VERTICAL;
        panel.add(spacer5, c);
        // Fixed size keeps the dialog wide enough for long paths while staying one row high.
        panel.setPreferredSize(new Dimension(600, 40));

        // With a null parent the option pane is not attached to the settings window's frame.
        int res = JOptionPane.showConfirmDialog(null, panel, "Exclude path or file from analysis", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (res == JOptionPane.OK_OPTION) {
            // No trimming or validation happens here; callers resolve the text against the project
            // path.
            return Optional.of(textField.getText());
        }
        return Optional.empty();
    }

    private Optional<String> showPathDialog() {
        return showPathDialog("");
    }

    /**
     * Appends the entered path in the form produced by Utils.absolutePath against projectPath. It
     * then saves and calls updateFilters, whose listener refreshes the table. Duplicate entries
     * are not checked, and cancelling changes nothing.
     */
    private void addAction() {
        Optional<String> res = showPathDialog();
        if (res.isPresent()) {
        // Stored entries are kept in this resolved form; the table model turns them back into
        // project-relative text for display.
        String normPath = Utils.absolutePath(mPelsaTec.getConfig().projectPath, res.get());
        mPelsaTec.getConfig().exclude.add(normPath);
        mPelsaTec.getConfig().save();
        mPelsaTec.updateFilters();
        }
    }

    /**
     * Rebuilds the exclude list, keeping only indices that are not selected. For example, with [a,
     * b, c] and rows {0, 2} selected, the result is [b]. With nothing selected the same entries
     * are kept in a new list and still saved.
     */
    private void removeAction() {
        int[] selectedRows = mExcludes.getSelectedRows();
        List<String> excludes = mPelsaTec.getConfig().exclude;
        // Building a new list by index avoids the index shifting that in-place removal of several
        // rows would cause. Note that the config field now refers to a different list object.
        mPelsaTec.getConfig().exclude = IntStream.range(0, excludes.size()).filter(i -> !ArrayUtils.contains(selectedRows, i))
                .mapToObj(excludes::get).collect(Collectors.toList());
        mPelsaTec.getConfig().save();
        mPelsaTec.updateFilters();
    }

    /**
     * Edits only the first selected row. The dialog is pre-filled with the project-relative form,
     * and the result is resolved back against projectPath before it replaces the entry at the same
     * index.
     */
    private void editAction() {
        int[] selectedRows = mExcludes.getSelectedRows();
        // With no selection there is no row to edit, so the method returns before indexing into
        // the list.
        if (selectedRows.length < 1) return;
        int selectedRow = selectedRows[0];
        String oldText = mPelsaTec.getConfig().exclude.get(selectedRow);
        Optional<String> res = showPathDialog(Utils.getProjectRelativePath(oldText, mPelsaTec.getConfig().projectPath));
        if (res.isPresent()) {
            String normPath = Utils.absolutePath(mPelsaTec.getConfig().projectPath, res.get());
            mPelsaTec.getConfig().exclude.set(selectedRow, normPath);
            mPelsaTec.getConfig().save();
            mPelsaTec.updateFilters();
        }
    }

    /**
     * Each control is loaded from the config before its listener is attached. Because of this, the
     * initial setText, setValue and setSelected calls do not trigger a save. Tabs appear in the
     * order added: Misc, Warnings, Excludes, Environment, Registration.
     */
    public PelsaTecSettingsForm(Project project) {
        // Looks up the project-level plugin component that owns the config and the filter
        // listeners.
        mPelsaTec = project.getComponent(PelsaTecPlugin.class);
        mPanel = new JPanel(new GridBagLayout());
        JPanel miscPanel = new JPanel(new GridBagLayout());
        JPanel environmentPanel = new JPanel(new GridBagLayout());
        JPanel warningsPanel = new JPanel(new BorderLayout());
        JPanel excludesPanel = new JPanel(new BorderLayout());
        JPanel registrationPanel = new JPanel(new GridBagLayout());
        JTabbedPane tabbedPane = new JBTabbedPane();
        tabbedPane.addTab("Misc", miscPanel);
        tabbedPane.addTab("Warnings", warningsPanel);
        tabbedPane.addTab("Excludes", excludesPanel);
        tabbedPane.addTab("Environment", environmentPanel);
        tabbedPane.addTab("Registration", registrationPanel);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        // The tabbed pane gets weight 1 in both directions so it fills the whole root panel.
        mPanel.add(tabbedPane, c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(new JLabel(UIBundle.message("settings.sourcetreeroot")), c);
        mSourceTreeRoot = new JTextField();
        mSourceTreeRoot.setHorizontalAlignment(SwingConstants.LEADING);
        // An unset source tree root falls back to the project path. It is written into the config
        // here but only saved when a later edit triggers save().
        if (mPelsaTec.getConfig().sourceTreeRoot == null)
            mPelsaTec.getConfig().sourceTreeRoot = mPelsaTec.getConfig().projectPath;
        mSourceTreeRoot.setText(mPelsaTec.getConfig().sourceTreeRoot);
        // Runs on every document event, so each keystroke updates and saves the config.
        mSourceTreeRoot.getDocument().addDocumentListener(new SimpleDocumentListener(this::updateSourceTreeRoot));
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(mSourceTreeRoot, c);
        JButton sourceTreeRootChoose = new JButton(UIBundle.message("settings.browse"));
        sourceTreeRootChoose.setHorizontalAlignment(SwingConstants.CENTER);
        // Directory mode: the chooser accepts folders only.
        sourceTreeRootChoose.addActionListener(al -> chooseFile(project, mSourceTreeRoot, true));
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(sourceTreeRootChoose, c);
        JLabel analyzerLabel = new JLabel(UIBundle.message("settings.suppress_path"));
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(analyzerLabel, c);
        mSuppressBasePath = new JTextField();
        mSuppressBasePath.setHorizontalAlignment(SwingConstants.LEADING);
        mSuppressBasePath.setText(mPelsaTec.getConfig().suppressBase);
        mSuppressBasePath.getDocument().addDocumentListener(new SimpleDocumentListener(this::updateSuppressBasePath));
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(mSuppressBasePath, c);
        JButton analyzerPathChoose = new JButton(UIBundle.message("settings.browse"));
        analyzerPathChoose.setHorizontalAlignment(SwingConstants.CENTER);
        // File mode: the chooser accepts files and jars but not folders.
        analyzerPathChoose.addActionListener(al -> chooseFile(project, mSuppressBasePath, false));
        c.gridx = 2;
        c.gridy = 1;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(analyzerPathChoose, c);
        // In CLion the whole suppress-base row is hidden, but its field is still filled from the
        // config and keeps its listener.
        if (PlatformUtils.isCLion()) {
            mSuppressBasePath.setVisible(false);
            analyzerPathChoose.setVisible(false);
            analyzerLabel.setVisible(false);
        }
        // A fresh constraints object drops settings carried over from earlier rows before the
        // threads row is laid out.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(new JLabel(UIBundle.message("settings.threads")), c);
        // The model allows 1 to 64 threads in steps of 1. Its initial 1 is immediately replaced by
        // the configured value.
        mThreadsNum = new JSpinner(new SpinnerNumberModel(1, 1, 64, 1));
        mThreadsNum.setValue(mPelsaTec.getConfig().threadsNum);
        mThreadsNum.addChangeListener(al -> {
            // The model was built from int arguments, so its values are Integer and the cast
            // matches.
            mPelsaTec.getConfig().threadsNum = (Integer) mThreadsNum.getValue();
            mPelsaTec.getConfig().save();
        });
        c.gridx = 1;
        c.gridy = 2;
        c.weightx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.VERTICAL;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(mThreadsNum, c);
        mShowFalseAlarms = new JCheckBox();
        mShowFalseAlarms.setText(UIBundle.message("settings.show_false_alarms"));
        mShowFalseAlarms.setSelected(mPelsaTec.getShowFalseAlarms());
        // This setting goes through the plugin's setter instead of a config field. A button change
        // listener fires on rollover and press as well as on selection, so it may run several
        // times with an unchanged value.
        mShowFalseAlarms.addChangeListener(al -> mPelsaTec.setShowFalseAlarms(mShowFalseAlarms.isSelected()));
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 1;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(mShowFalseAlarms, c);
        mRemoveIntermediateFiles = new JCheckBox();
        mRemoveIntermediateFiles.setText(UIBundle.message("settings.remove_intermediate_files"));
        // Inverted mapping: a checked box means verbose is false.
        mRemoveIntermediateFiles.setSelected(!mPelsaTec.getConfig().verbose);
        mRemoveIntermediateFiles.addChangeListener((al) -> {
            mPelsaTec.getConfig().verbose = !mRemoveIntermediateFiles.isSelected();
            mPelsaTec.getConfig().save();
        });
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 1;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(mRemoveIntermediateFiles, c);
        mRunIncremental = new JCheckBox();
        mRunIncremental.setText("Run incremental analysis on every build");
        mRunIncremental.setSelected(mPelsaTec.getConfig().incremental);
        mRunIncremental.addChangeListener(event -> {
            mPelsaTec.getConfig().incremental = mRunIncremental.isSelected();
            mPelsaTec.getConfig().save();
        });
        c.gridx = 0;
        c.gridy = 5;
        c.weightx = 1;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(mRunIncremental, c);

        mCacheModel = new JCheckBox();
        mCacheModel.setText("Enable model caching");
        // Inverted mapping: a checked box means disableCache is false.
        mCacheModel.setSelected(!mPelsaTec.getConfig().disableCache);
        mCacheModel.addChangeListener(event -> {
            mPelsaTec.getConfig().disableCache = !mCacheModel.isSelected();
            mPelsaTec.getConfig().save();
        });
        c.gridx = 0;
        c.gridy = 6;
        c.weightx = 1;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new JBInsets(5, 10, 0, 0);
        miscPanel.add(mCacheModel, c);

        // The spacer in row 7 absorbs leftover height so the Misc rows stay at the top of the tab.
        JPanel spacer1 = new JPanel();
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 7;
        c.weighty = 10;
        c.fill = GridBagConstraints.VERTICAL;
        miscPanel.add(spacer1, c);
        JPanel innerPanel = new JPanel(new GridBagLayout());
        int i = 0;
        // Each nested class of PelsaTecWarnings becomes one row. getDeclaredClasses returns no
        // particular order, so the classes are sorted by warning code next.
        Class<?>[] classes = PelsaTecWarnings.class.getDeclaredClasses();
        // Names without a code sort as 0 and come first. Arrays.sort on objects is stable, so
        // classes with equal codes keep their reflection order.
        Arrays.sort(classes, Comparator.comparing(cls -> {
            Optional<Integer> code = Warning.getCode(cls.getSimpleName());
            return code.orElse(0);
        }));
        // With no nested classes, a single placeholder label is shown instead of rows.
        if (classes.length == 0) {
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new JBInsets(5, 10, 0, 0);
            innerPanel.add(new JLabel("Warnings file has not been generated. Use DocDescriptionGenerator."), c);
        }
        // Row index i advances only for classes that produced a row, so skipped classes leave no
        // gaps in the grid.
        for (Class<?> cls: classes) {
            try {
                String name = cls.getSimpleName();
                // Reads a static String field named description. A class without it, or with a
                // non-String value, throws, and the class is skipped by the catch below.
                String value = (String)cls.getDeclaredField("description").get(null);
                JCheckBox checkBox = new JCheckBox(name);
                // Both sets are the live config sets, read when the box is built to decide its
                // initial state.
                Set<String> enabled = mPelsaTec.getConfig().enabledWarnings;
                Set<String> disabled = mPelsaTec.getConfig().disabledWarnings;
                // A warning is shown as on in two cases: the enabled set is empty and the name is
                // not in the disabled set, or the name is in the enabled set. Toggling the box
                // edits the disabled set, and the enabled set when that one is in use.
                checkBox.setSelected((enabled.isEmpty() && !disabled.contains(name)) || enabled.contains(name));
                // On check, the name leaves the disabled set and joins the enabled set only when
                // that set is already non-empty. This keeps the "empty means all" mode intact.
                checkBox.addActionListener(e1 -> {
                    if (checkBox.isSelected()) {
                        mPelsaTec.getConfig().disabledWarnings.remove(name);
                        if (!mPelsaTec.getConfig().enabledWarnings.isEmpty())
                            mPelsaTec.getConfig().enabledWarnings.add(name);
                    } else {
                        // Captured before the removal below, so the check after it can tell
                        // whether this toggle emptied a set that was in use.
                        boolean onlyListed = !mPelsaTec.getConfig().enabledWarnings.isEmpty();
                        mPelsaTec.getConfig().disabledWarnings.add(name);
                        mPelsaTec.getConfig().enabledWarnings.remove(name);
                        // An emptied enabled set would turn every rule on, so the others are disabled instead.
                        if (onlyListed && mPelsaTec.getConfig().enabledWarnings.isEmpty())
                            Arrays.stream(classes).map(Class::getSimpleName).forEach(mPelsaTec.getConfig().disabledWarnings::add);
                    }
                    // Saving comes before updateFilters so that listeners see the persisted state.
                    mPelsaTec.getConfig().save();
                    mPelsaTec.updateFilters();
                });
                c = new GridBagConstraints();
                c.gridx = 0;
                c.gridy = i;
                c.weightx = 0;
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new JBInsets(5, 10, 0, 0);
                innerPanel.add(checkBox, c);
                // The description is inserted into the HTML unescaped, so markup in it renders.
                // The body style copies the checkbox font so both columns match.
                JTextPane description = new JTextPane();
                description.setContentType("text/html");
                description.setText(String.format("<html><body style=\"font-family:%s; font-size:%d;\">%s</body></html>", checkBox.getFont().getFamily(), checkBox.getFont().getSize(), value));
                c = new GridBagConstraints();
                c.gridx = 1;
                c.gridy = i;
                c.weightx = 1;
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new JBInsets(5, 10, 0, 0);
                innerPanel.add(description, c);
                // Incremented only after both the checkbox and its description are added, so a
                // throw earlier in the iteration skips the row entirely.
                i++;
            } catch (Exception ignored) {
            }
        }
        // Placed in row i, just below the last warning row, with vertical weight to pin the list
        // to the top.
        JPanel spacer2 = new JPanel();
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = i;
        c.weighty = 10;
        c.fill = GridBagConstraints.VERTICAL;
        innerPanel.add(spacer2, c);
        JScrollPane listScroller = new JBScrollPane(innerPanel);
        listScroller.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        listScroller.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // A zero preferred size stops the scroller from asking for the full height of every
        // warning row; the BorderLayout of the tab sizes it instead.
        listScroller.setPreferredSize(new Dimension(0, 0));
        // Deferred until after layout so the list opens scrolled to the top rather than at a
        // position left by adding the text panes.
        SwingUtilities.invokeLater(() -> listScroller.getViewport().setViewPosition( new Point(0, 0) ));
        warningsPanel.add(listScroller);
        JScrollPane excludesScroller = new JBScrollPane();
        excludesScroller.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        excludesScroller.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        mExcludes = new JBTable();
        mExcludes.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        mExcludes.setIntercellSpacing(new Dimension(0, 1));
        mExcludes.setShowHorizontalLines(false);
        mExcludes.setShowVerticalLines(false);
        excludesScroller.setViewportView(mExcludes);
        // The model reads the config list on every call, so fireTableDataChanged is enough to show
        // changes.
        ExcludesModel dataModel = new ExcludesModel();
        mExcludes.setModel(dataModel);
        // Removing the header leaves a bare list-style table with one column.
        mExcludes.setTableHeader(null);
        // The decorator's add, remove and edit buttons route to the three exclude actions, each of
        // which saves and calls updateFilters.
        JPanel tablePanel = ToolbarDecorator.createDecorator(mExcludes).setAddAction((button) -> addAction()).setRemoveAction((button) -> removeAction()).setEditAction((button) -> editAction()).createPanel();
        mExcludes.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = mExcludes.rowAtPoint(e.getPoint());
                if (row >= 0 && mExcludes.columnAtPoint(e.getPoint()) == 1 && row != mPelsaTec.getConfig().exclude.size() - 1) {
                    row = mExcludes.convertRowIndexToModel(row);
                    mPelsaTec.getConfig().exclude.remove(row);
                    mPelsaTec.getConfig().save();
                    mPelsaTec.updateFilters();
                }
            }
        });
        excludesPanel.add(tablePanel);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        registrationPanel.add(new JLabel(UIBundle.message("settings.username")), c);
        // Both fields start with the stored credentials; they are written back only by the license
        // worker.
        mUserName = new JTextField(mPelsaTec.getConfig().username);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        registrationPanel.add(mUserName, c);
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        registrationPanel.add(new JLabel(UIBundle.message("settings.serial_number")), c);
        mSerialNumber = new JTextField(mPelsaTec.getConfig().serialNumber);
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        registrationPanel.add(mSerialNumber, c);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        // Blank until the first license check completes.
        mRegistrationStatus = new JLabel("");
        registrationPanel.add(mRegistrationStatus, c);
        JPanel spacer4 = new JPanel();
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.weighty = 10;
        c.fill = GridBagConstraints.VERTICAL;
        registrationPanel.add(spacer4, c);
        // Initial check at construction, before the timer's first tick.
        new LicenseCheckWorker().execute();

        // Re-check the license only when the entered credentials have changed
        mRegistrationStatusTimer = new Timer(500, e1 -> {
            String username = mUserName.getText();
            String serialNumber = mSerialNumber.getText();
            // When either field differs from the last seen value, both are recorded and a new
            // worker starts. For example, typing one character is picked up within 500 ms.
            if (!username.equals(mPrevUsername) || !serialNumber.equals(mPrevSerialNumber)) {
                mPrevUsername = username;
                mPrevSerialNumber = serialNumber;
                new LicenseCheckWorker().execute();
            }
        });
        // The timer repeats by default, so it keeps polling until stopRegistrationStatusTimer
        // stops it.
        mRegistrationStatusTimer.start();
        // Filter changes can come from elsewhere in the plugin, so the table is redrawn and the
        // checkbox is re-synced. It is set only when it differs from the plugin state.
        mPelsaTec.addFiltersListener(() -> {
            dataModel.fireTableDataChanged();
            if (mShowFalseAlarms.isSelected() != mPelsaTec.getShowFalseAlarms())
                mShowFalseAlarms.setSelected(mPelsaTec.getShowFalseAlarms());
        });
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        environmentPanel.add(new JLabel(UIBundle.message("settings.java_path")), c);
        mJavaPath = new JTextField();
        mJavaPath.setHorizontalAlignment(SwingConstants.LEADING);
        // An unset Java path defaults to the command name "java". Like the source root, it is
        // written here and saved on the next edit.
        if (mPelsaTec.getConfig().javaPath == null)
            mPelsaTec.getConfig().javaPath = "java";
        mJavaPath.setText(mPelsaTec.getConfig().javaPath);
        mJavaPath.getDocument().addDocumentListener(new SimpleDocumentListener(this::updateJavaPath));
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        environmentPanel.add(mJavaPath, c);
        JButton javaPathChoose = new JButton(UIBundle.message("settings.browse"));
        javaPathChoose.setHorizontalAlignment(SwingConstants.CENTER);
        javaPathChoose.addActionListener(al -> chooseFile(project, mJavaPath, false));
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        environmentPanel.add(javaPathChoose, c);
        // Reuses the local label variable for the JVM arguments label; the hidden CLion label
        // above is a separate object.
        analyzerLabel = new JLabel(UIBundle.message("settings.jvm_arguments"));
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        environmentPanel.add(analyzerLabel, c);
        mJvmArgs = new JTextField();
        mJvmArgs.setHorizontalAlignment(SwingConstants.LEADING);
        // Stored arguments are shown joined by single spaces, and a null list shows as an empty
        // field.
        mJvmArgs.setText(mPelsaTec.getConfig().jvmArguments != null ? String.join(" ", mPelsaTec.getConfig().jvmArguments) : "");
        mJvmArgs.getDocument().addDocumentListener(new SimpleDocumentListener(this::updateJvmArgs));
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new JBInsets(5, 10, 0, 0);
        environmentPanel.add(mJvmArgs, c);

        // The spacer sits in row 6, below both environment rows, and takes the leftover height.
        JPanel spacer5 = new JPanel();
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 6;
        c.weighty = 10;
        c.fill = GridBagConstraints.VERTICAL;
        environmentPanel.add(spacer5, c);
    }

    /**
     * The descriptor allows files and folders, no jars, and one selection. It returns the
     * canonical path, or an empty Optional when the user cancels or the file has no canonical
     * path.
     */
    private Optional<String> getFileOrDir(Project project) {
        VirtualFile file = FileChooser.chooseFile(new FileChooserDescriptor(true, true, false, false, false, false), project, null);
        if (file == null) return Optional.empty();
        return Optional.ofNullable(file.getCanonicalPath());
    }

    private void chooseFile(Project project, final JTextField text, boolean directory) {
        // directory true allows folders only. false allows files, jars and jars treated as files,
        // but not folders.
        VirtualFile file = FileChooser.chooseFile(new FileChooserDescriptor(!directory, directory, !directory, !directory, false, false), project, null);
        // Cancelling leaves the field unchanged. A chosen path goes through setText, which fires
        // the document listener and so saves the config.
        if (file != null) text.setText(file.getCanonicalPath());
    }

    /**
     * An empty field stores null. The next time the form is built, the constructor resets a null
     * root to the project path.
     */
    private void updateSourceTreeRoot() {
        AnalyzerConfig config = mPelsaTec.getConfig();
        config.sourceTreeRoot = mSourceTreeRoot.getText().isEmpty() ? null : mSourceTreeRoot.getText();
        config.save();
    }

    private void updateJavaPath() {
        AnalyzerConfig config = mPelsaTec.getConfig();
        // Whitespace is trimmed, and blank input stores "java" instead of an empty path.
        String text = mJavaPath.getText().trim();
        config.javaPath = text.isEmpty() ? "java" : text;
        config.save();
    }

    /**
     * Splits on single spaces and drops empty pieces, so "-Xmx2g  -ea" becomes [-Xmx2g, -ea]. A
     * quoted argument containing spaces is still split, and tabs are not separators. Clearing and
     * refilling keeps the same list object once it exists.
     */
    private void updateJvmArgs() {
        AnalyzerConfig config = mPelsaTec.getConfig();
        String text = mJvmArgs.getText();
        if (config.jvmArguments == null)
            config.jvmArguments = new ArrayList<>();
        config.jvmArguments.clear();
        config.jvmArguments.addAll(Arrays.stream(text.split(" ")).filter((arg) -> !arg.isEmpty()).collect(Collectors.toList()));
        config.save();
    }

    /**
     * Root component containing the tabbed pane; the same instance is returned on each call.
     */
    public JPanel getPanel() {
        return mPanel;
    }

    /**
     * Acts only when the text is non-empty and differs from the stored path. Clearing the field
     * therefore keeps the previous suppress base.
     */
    private void updateSuppressBasePath() {
        AnalyzerConfig config = mPelsaTec.getConfig();
        String text = mSuppressBasePath.getText();
        if (!text.isEmpty() && !config.suppressBase.equals(text)) {
            // The base is loaded from the new path before the config field is updated and saved.
            mPelsaTec.loadSuppressBase(text);
            config.suppressBase = text;
            config.save();
        }
    }

    /**
     * Adapts the three DocumentListener callbacks to one Runnable, so any insert, removal or
     * attribute change runs the same update. A setText on a non-empty field fires a removal and
     * then an insertion, so it runs twice.
     */
    public static class SimpleDocumentListener implements DocumentListener {

        private final Runnable mRunnable;

        public SimpleDocumentListener(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            mRunnable.run();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            mRunnable.run();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            mRunnable.run();
        }
    }

    /**
     * Live view over the config's exclude list with no copy. Rows are displayed project-relative,
     * while the list holds the resolved form.
     */
    public class ExcludesModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return mPelsaTec.getConfig().exclude.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Each call converts the stored path again, so changes to projectPath show up after
            // the next refresh.
            return Utils.getProjectRelativePath(mPelsaTec.getConfig().exclude.get(rowIndex), mPelsaTec.getConfig().projectPath);
        }

        @Override
        public int getColumnCount() {
            // A single column holds the path text.
            return 1;
        }

        /**
         * Receives in-place cell edits; the typed text is converted the same way the add and edit
         * dialogs convert theirs.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Stores the edited text as an absolute path, resolved against the project path.
            mPelsaTec.getConfig().exclude.set(rowIndex, Utils.absolutePath(mPelsaTec.getConfig().projectPath, aValue.toString()));
            mPelsaTec.getConfig().save();
            mPelsaTec.updateFilters();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell is editable, so double-clicking a row edits it directly and ends in
            // setValueAt.
            return true;
        }
    }

    /**
     * Runs one license check off the event thread. A null result means no check was possible, and
     * done() then renders the status label.
     */
    private class LicenseCheckWorker extends SwingWorker<License, Object> {

        @Override
        @Nullable
        public License doInBackground() {
            // Without the analyzer core there is nothing to run the check with, so null is
            // returned and the label stays blank.
            if (!PelsaTecDownloader.coreExists())
                return null;
            String username = mUserName.getText();
            String serialNumber = mSerialNumber.getText();
            // The credentials are persisted and sent only when both are non-empty. Otherwise a
            // License marked invalid is built locally without calling the invoker.
            if (!username.isEmpty() && !serialNumber.isEmpty()) {
                AnalyzerConfig config = mPelsaTec.getConfig();
                config.username = mUserName.getText();
                config.serialNumber = mSerialNumber.getText();
                config.save();
                return PelsaTecInvoker.checkLicense(mPelsaTec.getConfig());
            } else {
                License lic = new License();
                lic.valid = false;
                return lic;
            }
        }

        @Override
        protected void done() {
            // done() runs on the event thread. get() rethrows any failure from the background
            // step, and that failure is swallowed, leaving the previous label text.
            try {
                License license = get();
                if (license == null)
                    mRegistrationStatus.setText("");
                else if (!license.valid) {
                    mRegistrationStatus.setForeground(JBColor.RED);
                    mRegistrationStatus.setText("Invalid License");
                } else if (license.isTimedOut()) {
                    mRegistrationStatus.setForeground(JBColor.RED);
                    mRegistrationStatus.setText("Timed Out License");
                } else {
                    // The same green is used for light and dark themes.
                    mRegistrationStatus.setForeground(new JBColor(0x00aa00, 0x00aa00));
                    mRegistrationStatus.setText("Valid License");
                }
            } catch (Exception ignored) {}
        }
    }
}
