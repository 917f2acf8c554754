/*
 * Builds the plugin's settings tab as a column of titled GridBagLayout sections (save/load,
 * analysis, false alarms, coding standards, interface) and binds each widget to the configuration
 * exposed by getPelsaTec(). draw() has to run before preparePluginSettingsForSave() or reset(),
 * because both use the widget fields that draw() creates. Most widgets copy each change into the
 * configuration from their own listener, so reset() changes the configuration just by setting the
 * widgets. The source tree root stays in its text box until save, and prevSourceTreeRoot keeps the
 * last real path while the solution-directory option shows a placeholder instead.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.JBInsets;
import com.pelsatec.intellij.ApplicationSettings;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.ui.EditOrSelectPathTextBox;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.PelsaTecWarningsFormFactory;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.ui.util.SourceTreeRootInputValidator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

import static com.intellij.ui.IdeBorderFactory.createTitledBorder;
import static java.awt.GridBagConstraints.BOTH;
import static java.awt.GridBagConstraints.HORIZONTAL;
import static java.awt.GridBagConstraints.NORTHWEST;
import static java.awt.GridBagConstraints.REMAINDER;
import static java.awt.GridBagConstraints.VERTICAL;
import static java.awt.GridBagConstraints.WEST;

/**
 * This is the settings tab. Most widgets write straight into getPelsaTec().getConfig() from their
 * listeners. The source tree root is applied only in preparePluginSettingsForSave, and reset
 * pushes defaults back through those same listeners.
 */
public class SettingsPluginPage extends AbstractPluginPage<ApplicationSettings> {
    /**
     * Obtained once at construction; the best-warnings listener calls it directly, so the button's
     * visibility changes as soon as the box is toggled.
     */
    @NotNull
    private final PelsaTecWarningsForm warningsForm;
    private ComboBox<ApplicationSettings.IntegratedHelpLanguage> integratedHelpLanguage;
    private EditOrSelectPathTextBox sourceTreeRoot;
    private JSpinner threadsNum;
    private JBCheckBox showFalseAlarms;
    private JBCheckBox disableSyncSuppressFileCheckBox;
    private JBCheckBox showBestWarnings;
    private JBCheckBox removeIntermediateFiles;
    private JBCheckBox securityRelatedIssues;
    private ComboBox<ApplicationSettings.AnalysisTimeoutEnum> analysisTimeout;
    private JBCheckBox useSolutionDirAsSourceTreeRoot;
    private JBCheckBox autoLoadUnrealEngineLog;
    private ComboBox<ApplicationSettings.MisraCVersionEnum> misraCVersions;
    private ComboBox<ApplicationSettings.MisraCppVersionEnum> misraCppVersions;
    /**
     * Path put back into the text box when the solution-directory option is unticked. It is
     * updated from valid edits and from the box's text at the moment the option is ticked.
     */
    @NotNull
    private String prevSourceTreeRoot = "";
    /**
     * Selection state that the solution-directory listener last acted on. A check box
     * ChangeListener also fires for rollover, press and arm changes, so comparing against this
     * flag makes the text swap happen once per real toggle.
     */
    private boolean useSolutionDirAsSourceTreeRootIsSelected;
    private JBCheckBox useOldParser;

    /**
     * Creates the page on a GridBagLayout settings panel; requireNonNull makes construction throw
     * NullPointerException when the factory has no warnings form for the project, so later code
     * can use warningsForm without checks.
     */
    public SettingsPluginPage(@NotNull final Project project) {
        super(project, new SettingsPanel(new GridBagLayout()));
        this.warningsForm = Objects.requireNonNull(PelsaTecWarningsFormFactory.getPelsaTecWarningsForm(project));
    }

    /**
     * Creates, lays out and wires every widget from the current configuration. Each call adds a
     * new set of components to the settings panel and registers one more UI-level listener.
     */
    @Override
    public void draw() {
        // Seeds the restore value with the stored root, so unticking the option brings that path
        // back even if the box was never edited.
        prevSourceTreeRoot = getPelsaTec().getSourceTreeRoot();
        JPanel saveLoad = new JPanel(new GridBagLayout());
        JLabel sourceTreeRootLabel = new JLabel(UIBundle.message("settings.sourcetreeroot"));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.anchor = WEST;
        gbc.insets = new JBInsets(5, 0, 0, 0);

        sourceTreeRootLabel.setToolTipText(UIBundle.message("settings.sourcetreeroot.description"));
        saveLoad.add(sourceTreeRootLabel, gbc);

        // The last argument is the placeholder message, the same text the box shows while the
        // solution-directory option is on; the validity callback and preparePluginSettingsForSave
        // both test against this message.
        sourceTreeRoot = new EditOrSelectPathTextBox(getProject(), new SourceTreeRootInputValidator(), getPelsaTec().getSourceTreeRoot(), false, true, UIBundle.message("settings.use_solution_dir_as_source_tree_root.path"));

        // Records each valid edit as the restore value, skipping empty text and the placeholder so
        // that showing the placeholder never replaces the real path. Example: typing D:\src stores
        // it, and ticking then unticking the option puts D:\src back.
        sourceTreeRoot.setOnUpdateValidText(newSourceTreeRootText -> {
            if (!newSourceTreeRootText.isEmpty() && !newSourceTreeRootText.equals(UIBundle.message("settings.use_solution_dir_as_source_tree_root.path")) && !prevSourceTreeRoot.equals(newSourceTreeRootText)) {
                prevSourceTreeRoot = newSourceTreeRootText;
            }
        });

        // When the option is already on at open time, the stored path moves into
        // prevSourceTreeRoot and the box shows the disabled placeholder; this happens before the
        // check box exists, so its listener plays no part.
        if (getPelsaTec().getConfig().UseSolutionDirAsSourceTreeRoot) {
            prevSourceTreeRoot = sourceTreeRoot.getText();
            sourceTreeRoot.setText(UIBundle.message("settings.use_solution_dir_as_source_tree_root.path"));
            sourceTreeRoot.setEnabled(false);
        }

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.anchor = WEST;
        gbc.fill = BOTH;
        gbc.gridwidth = REMAINDER;
        // The -5 top inset, set against the label's +5, moves the box up relative to its label in
        // row 0.
        gbc.insets = new JBInsets(-5, 10, 0, 0);
        saveLoad.add(sourceTreeRoot, gbc);

        useSolutionDirAsSourceTreeRoot = new JBCheckBox();
        useSolutionDirAsSourceTreeRoot.setText(UIBundle.message("settings.use_solution_dir_as_source_tree_root"));
        useSolutionDirAsSourceTreeRoot.setToolTipText(UIBundle.message("settings.use_solution_dir_as_source_tree_root.description"));
        // The initial selection is applied before the listener is attached, so it does not trigger
        // the text swap; the flag is seeded to match after the listener is in place.
        useSolutionDirAsSourceTreeRoot.setSelected(getPelsaTec().getConfig().UseSolutionDirAsSourceTreeRoot);
        // On a real toggle, writes the option to the configuration and swaps the box. Ticking
        // saves the current text as the restore value and shows the disabled placeholder;
        // unticking restores that value and re-enables editing.
        useSolutionDirAsSourceTreeRoot.addChangeListener(e -> {
            boolean isSelected = useSolutionDirAsSourceTreeRoot.isSelected();
            if (useSolutionDirAsSourceTreeRootIsSelected != isSelected) {

                getPelsaTec().getConfig().UseSolutionDirAsSourceTreeRoot = isSelected;
                if (isSelected) {
                    prevSourceTreeRoot = sourceTreeRoot.getText();
                    sourceTreeRoot.setText(UIBundle.message("settings.use_solution_dir_as_source_tree_root.path"));
                    sourceTreeRoot.setEnabled(false);
                } else {
                    sourceTreeRoot.setText(prevSourceTreeRoot);
                    sourceTreeRoot.setEnabled(true);
                }
                useSolutionDirAsSourceTreeRootIsSelected = isSelected;
            }
        });
        // Must equal the initial selection, otherwise the first rollover event would look like a
        // toggle and swap the text.
        useSolutionDirAsSourceTreeRootIsSelected = getPelsaTec().getConfig().UseSolutionDirAsSourceTreeRoot;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.gridwidth = 3;
        gbc.anchor = WEST;
        gbc.insets = new JBInsets(5, 0, 0, 10);
        saveLoad.add(useSolutionDirAsSourceTreeRoot, gbc);

        autoLoadUnrealEngineLog = new JBCheckBox();
        autoLoadUnrealEngineLog.setText(UIBundle.message("settings.autoload_ue_log"));
        autoLoadUnrealEngineLog.setToolTipText(UIBundle.message("settings.autoload_ue_log.description"));
        autoLoadUnrealEngineLog.setSelected(getPelsaTec().getConfig().AutoloadUnrealEngineLog);
        // Copies the state into the matching config field on every change event; rollover and
        // press events just rewrite the same value. The other plain check boxes below follow the
        // same pattern.
        autoLoadUnrealEngineLog.addChangeListener(e -> getPelsaTec().getConfig().AutoloadUnrealEngineLog = autoLoadUnrealEngineLog.isSelected());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1.0f;
        gbc.gridwidth = 3;
        gbc.anchor = WEST;
        gbc.insets = new JBInsets(5, 0, 0, 10);
        saveLoad.add(autoLoadUnrealEngineLog, gbc);

        saveLoad.setBorder(createTitledBorder(UIBundle.message("settings.save_load")));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0f;
        gbc.anchor = NORTHWEST;
        gbc.fill = HORIZONTAL;
        // Sections are stacked in column 0 of the root settings panel at rows 0 to 4, each filling
        // horizontally and anchored top-left; a weighted spacer at row 5 takes the spare height.
        JPanel settingsPanel = getRootPanel().getSettingsPanel();
        settingsPanel.add(saveLoad, gbc);

        JPanel analysis = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.anchor = WEST;
        // A new GridBagConstraints owns its own Insets, so changing it in place is enough.
        // GridBagLayout copies the constraints on add, which is why one object can be changed and
        // reused for the next component.
        gbc.insets.set(5, 0, 0, 0);
        final JLabel mThreadsNumLabel = new JLabel(UIBundle.message("settings.threads"));
        mThreadsNumLabel.setToolTipText(UIBundle.message("settings.threads.description"));
        analysis.add(mThreadsNumLabel, gbc);

        // Thread count is limited to 1..1024 in steps of 1, starting at 1 until the stored count
        // is applied.
        threadsNum = new JSpinner(new SpinnerNumberModel(1, 1, 1024, 1));
        final JComponent editor = threadsNum.getEditor();

        // Left-aligns the number and greys it when the spinner is disabled; only the default
        // spinner editor exposes a text field, so other editors are left unchanged.
        if (editor instanceof JSpinner.DefaultEditor) {
            final JSpinner.DefaultEditor spinnerEditor = (JSpinner.DefaultEditor) editor;
            spinnerEditor.getTextField().setHorizontalAlignment(JTextField.LEFT);
            spinnerEditor.getTextField().setDisabledTextColor(JBColor.GRAY);
        }

        // Applied before the listener is added, so opening the page does not write the count back.
        threadsNum.setValue(getPelsaTec().getConfig().ThreadCount);
        threadsNum.addChangeListener(al -> getPelsaTec().getConfig().ThreadCount = (Integer) threadsNum.getValue());
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.anchor = WEST;
        gbc.insets.set(5, 10, 0, 0);
        analysis.add(threadsNum, gbc);

        JLabel analysisTimeoutLabel = new JLabel(UIBundle.message("settings.analysis_timeout"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.anchor = WEST;
        gbc.insets.set(5, 0, 0, 0);
        analysisTimeoutLabel.setToolTipText(UIBundle.message("settings.analysis_timeout.description"));
        analysis.add(analysisTimeoutLabel, gbc);

        analysisTimeout = new ComboBox<>(ApplicationSettings.AnalysisTimeoutEnum.values());
        // The items come from values(), so each constant's ordinal equals its index in the list; a
        // missing timeout selects the first constant, index 0.
        analysisTimeout.setSelectedIndex(getPelsaTec().getConfig().AnalysisTimeout != null ? getPelsaTec().getConfig().AnalysisTimeout.ordinal() : 0);
        // JComboBox reports a deselect for the old item and then a select for the new one. The
        // listener writes getItem() for both, so the configuration ends up holding the newly
        // chosen value.
        analysisTimeout.addItemListener(e -> getPelsaTec().getConfig().AnalysisTimeout = (ApplicationSettings.AnalysisTimeoutEnum) e.getItem());
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.anchor = WEST;
        gbc.insets.set(5, 10, 0, 0);
        analysis.add(analysisTimeout, gbc);

        removeIntermediateFiles = new JBCheckBox();
        removeIntermediateFiles.setText(UIBundle.message("settings.remove_intermediate_files"));
        removeIntermediateFiles.setToolTipText(UIBundle.message("settings.remove_intermediate_files_rider.description"));
        removeIntermediateFiles.setSelected(getPelsaTec().getConfig().RemoveIntermediateFiles);
        removeIntermediateFiles.addChangeListener(e -> getPelsaTec().getConfig().RemoveIntermediateFiles = removeIntermediateFiles.isSelected());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.gridwidth = 3;
        gbc.anchor = WEST;
        gbc.insets = new JBInsets(5, 0, 0, 0);
        analysis.add(removeIntermediateFiles, gbc);

        gbc = new GridBagConstraints();

        securityRelatedIssues = new JBCheckBox();
        securityRelatedIssues.setText(UIBundle.message("settings.security_related_issues_rider"));
        securityRelatedIssues.setToolTipText(UIBundle.message("settings.security_related_issues_rider.description"));
        securityRelatedIssues.setSelected(getPelsaTec().getConfig().SecurityRelatedIssues);
        securityRelatedIssues.addChangeListener(e -> getPelsaTec().getConfig().SecurityRelatedIssues = securityRelatedIssues.isSelected());
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1.0;
        gbc.gridwidth = 3;
        gbc.anchor = WEST;
        gbc.insets.set(5, 0, 0, 0);
        analysis.add(securityRelatedIssues, gbc);

        useOldParser = new JBCheckBox();
        useOldParser.setText(UIBundle.message("settings.use_old_parser"));
        useOldParser.setToolTipText(UIBundle.message("settings.use_old_parser.description"));
        useOldParser.setSelected(getPelsaTec().getConfig().UseOldCppParser);
        useOldParser.addChangeListener(e -> getPelsaTec().getConfig().UseOldCppParser = useOldParser.isSelected());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = 1.0f;
        gbc.gridwidth = 3;
        gbc.anchor = WEST;
        gbc.insets = new JBInsets(5, 0, 0, 0);
        analysis.add(useOldParser, gbc);

        analysis.setBorder(createTitledBorder(UIBundle.message("settings.analysis")));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0f;
        gbc.anchor = NORTHWEST;
        gbc.fill = HORIZONTAL;
        settingsPanel.add(analysis, gbc);

        JPanel falseAlarms = new JPanel(new GridBagLayout());

        showFalseAlarms = new JBCheckBox();
        showFalseAlarms.setText(UIBundle.message("settings.show_false_alarms"));
        showFalseAlarms.setToolTipText(UIBundle.message("settings.show_false_alarms.description"));
        showFalseAlarms.setSelected(getPelsaTec().getShowFalseAlarms());
        // Goes through the plugin setter, saves the plugin settings at once and refreshes the
        // level and group buttons, so the change applies immediately rather than waiting for
        // preparePluginSettingsForSave.
        showFalseAlarms.addChangeListener(e -> {
            getPelsaTec().setShowFalseAlarms(showFalseAlarms.isSelected());
            getPelsaTec().savePvsPluginSettings();
            getPelsaTec().updateUILevelAndGroupButtons();
        });
        // Reuses the constraints last set for placing the analysis section, so fill stays
        // HORIZONTAL while the fields set here are overwritten.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.gridwidth = 3;
        gbc.anchor = WEST;
        gbc.insets.set(5, 0, 0, 0);
        falseAlarms.add(showFalseAlarms, gbc);

        disableSyncSuppressFileCheckBox = new JBCheckBox();
        disableSyncSuppressFileCheckBox.setText(UIBundle.message("settings.disableSyncSuppressFiles"));
        disableSyncSuppressFileCheckBox.setToolTipText(UIBundle.message("settings.disableSyncSuppressFiles.description"));
        disableSyncSuppressFileCheckBox.setSelected(getPelsaTec().getConfig().DisableSynchronizeSuppressFiles);
        disableSyncSuppressFileCheckBox.addChangeListener(event -> getPelsaTec().getConfig().DisableSynchronizeSuppressFiles = disableSyncSuppressFileCheckBox.isSelected());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.anchor = WEST;
        gbc.insets = new JBInsets(5, 0, 0, 10);
        falseAlarms.add(disableSyncSuppressFileCheckBox, gbc);

        falseAlarms.setBorder(createTitledBorder(UIBundle.message("settings.false_alarms")));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1.0f;
        gbc.anchor = NORTHWEST;
        gbc.fill = HORIZONTAL;
        settingsPanel.add(falseAlarms, gbc);

        JPanel codingStandards = new JPanel(new GridBagLayout());

        JLabel MisraCVersionLabel = new JLabel(UIBundle.message("settings.coding_standards.misra_c_version"));
        MisraCVersionLabel.setToolTipText(UIBundle.message("settings.coding_standards.misra_c_version.description"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.anchor = WEST;
        gbc.insets.set(5, 0, 0, 0);
        codingStandards.add(MisraCVersionLabel, gbc);

        misraCVersions = new ComboBox<>(ApplicationSettings.MisraCVersionEnum.values());
        misraCVersions.setSelectedItem(getPelsaTec().getConfig().MisraCVersion);
        misraCVersions.addItemListener(e -> getPelsaTec().getConfig().MisraCVersion = (ApplicationSettings.MisraCVersionEnum) e.getItem());
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.anchor = WEST;
        gbc.insets.set(5, 10, 0, 0);
        codingStandards.add(misraCVersions, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.anchor = WEST;
        gbc.insets.set(5, 0, 0, 0);
        JLabel MisraCppVersionLabel = new JLabel(UIBundle.message("settings.coding_standards.misra_cpp_version"));
        MisraCppVersionLabel.setToolTipText(UIBundle.message("settings.coding_standards.misra_cpp_version.description"));
        codingStandards.add(MisraCppVersionLabel, gbc);

        misraCppVersions = new ComboBox<>(ApplicationSettings.MisraCppVersionEnum.values());
        misraCppVersions.setSelectedItem(getPelsaTec().getConfig().MisraCppVersion);
        misraCppVersions.addItemListener(e -> getPelsaTec().getConfig().MisraCppVersion = (ApplicationSettings.MisraCppVersionEnum) e.getItem());
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.anchor = WEST;
        gbc.insets.set(5, 10, 0, 0);
        codingStandards.add(misraCppVersions, gbc);

        codingStandards.setBorder(createTitledBorder(UIBundle.message("settings.coding_standards")));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 0.0;
        gbc.anchor = NORTHWEST;
        gbc.fill = HORIZONTAL;
        settingsPanel.add(codingStandards, gbc);

        JPanel ui = new JPanel(new GridBagLayout());

        JLabel integratedHelpLanguageLabel = new JLabel(UIBundle.message("settings.integrated_help_language"));
        integratedHelpLanguageLabel.setToolTipText(UIBundle.message("settings.integrated_help_language.description"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.anchor = WEST;
        gbc.insets = new JBInsets(5, 0, 0, 0);
        ui.add(integratedHelpLanguageLabel, gbc);

        integratedHelpLanguage = new ComboBox<>(ApplicationSettings.IntegratedHelpLanguage.values());
        integratedHelpLanguage.setSelectedItem(getPelsaTec().getConfig().HelpLanguage);
        integratedHelpLanguage.addItemListener(e -> getPelsaTec().getConfig().HelpLanguage = (ApplicationSettings.IntegratedHelpLanguage) e.getItem());
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0f;
        gbc.anchor = WEST;
        gbc.insets = new JBInsets(5, 10, 0, 0);
        ui.add(integratedHelpLanguage, gbc);

        showBestWarnings = new JBCheckBox();
        showBestWarnings.setText(UIBundle.message("settings.show_best_warning"));
        showBestWarnings.setToolTipText(UIBundle.message("settings.show_best_warning.description"));
        showBestWarnings.setSelected(getPelsaTec().getShowBestWarningsButton());
        // Applies the choice in three steps: the plugin setting, an immediate save, and the
        // warnings form button, so the form updates while this page is still open.
        showBestWarnings.addChangeListener(event -> {
            boolean showBestWarningsIsSelected = showBestWarnings.isSelected();
            getPelsaTec().setShowBestWarningsButton(showBestWarningsIsSelected);
            getPelsaTec().savePvsPluginSettings();
            warningsForm.showBestWarningsButton(showBestWarningsIsSelected);
        });
        // Reuses the constraints from the language combo box; gridwidth 3 lets the check box span
        // the label and combo columns.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.gridwidth = 3;
        gbc.anchor = WEST;
        gbc.insets.set(5, 0, 0, 0);
        ui.add(showBestWarnings, gbc);

        ui.setBorder(createTitledBorder(UIBundle.message("settings.interface")));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = 1.0f;
        gbc.anchor = NORTHWEST;
        gbc.fill = HORIZONTAL;
        settingsPanel.add(ui, gbc);

        JPanel spacer = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        // The large vertical weight lets this empty panel take the extra height, keeping the
        // sections packed at the top.
        gbc.weighty = 10.0f;
        gbc.fill = VERTICAL;
        settingsPanel.add(spacer, gbc);
        // Keeps the check box in step when the false-alarms setting changes elsewhere. If the
        // refresh started by this check box's own listener calls back here, the guard finds both
        // values equal and does nothing, which stops the round trip.
        getPelsaTec().addUILevelAndGroupButtonsListener(() -> {
            if (showFalseAlarms.isSelected() != getPelsaTec().getShowFalseAlarms()) {
                showFalseAlarms.setSelected(getPelsaTec().getShowFalseAlarms());
            }
        });
    }

    /**
     * Copies the false-alarms check box into FalseAlarmsEnabled, then stores the source tree root
     * only when the box holds a real path. Text containing the placeholder means the
     * solution-directory option is on, and nothing is stored. Text flagged as having invalid
     * characters is also not stored, and a warning explains why. Any other text goes to
     * setSourceTreeRoot.
     */
    @Override
    public void preparePluginSettingsForSave() {
        getPelsaTec().getConfig().FalseAlarmsEnabled = showFalseAlarms.isSelected();
        if (!sourceTreeRoot.getText().contains(UIBundle.message("settings.use_solution_dir_as_source_tree_root.path"))) {
            if (sourceTreeRoot.isHaveIncorrectCharacters()) {
                // Parented to the window that holds the page; with a null icon JOptionPane uses
                // the default icon for WARNING_MESSAGE.
                JOptionPane.showMessageDialog(
                        SwingUtilities.getWindowAncestor(getRootPanel()),
                        String.format("The '%s' value will not be saved because it contains an invalid character or an invalid sequence of characters.", UIBundle.message("settings.sourcetreeroot")),
                        PelsaTecPlugin.EXTENSION_ID,
                        JOptionPane.WARNING_MESSAGE,
                        null
                );
            } else {
                getPelsaTec().setSourceTreeRoot(sourceTreeRoot.getText());
            }
        }
    }

    /**
     * Sets every widget to the defaults, and the listeners of widgets whose value changes copy it
     * into the configuration, so defaults take effect the same way as user edits. The two check
     * boxes with their own listeners also save the plugin settings at once.
     */
    @Override
    public void reset(@NotNull ApplicationSettings defaultSettings) {
        removeIntermediateFiles.setSelected(defaultSettings.RemoveIntermediateFiles);
        threadsNum.setValue(defaultSettings.ThreadCount);
        showFalseAlarms.setSelected(defaultSettings.FalseAlarmsEnabled);
        showBestWarnings.setSelected(defaultSettings.ShowBestWarningsButton);
        analysisTimeout.setSelectedIndex(defaultSettings.AnalysisTimeout != null ? defaultSettings.AnalysisTimeout.ordinal() : 0);
        // Setting this box runs its listener, which swaps the text and enabled state when the
        // value differs from the flag. The flag is then written directly for the case where no
        // event fired. The default root set below replaces the text chosen by the swap, while the
        // enabled state from the swap remains.
        useSolutionDirAsSourceTreeRoot.setSelected(defaultSettings.UseSolutionDirAsSourceTreeRoot);
        useSolutionDirAsSourceTreeRootIsSelected = defaultSettings.UseSolutionDirAsSourceTreeRoot;
        autoLoadUnrealEngineLog.setSelected(defaultSettings.AutoloadUnrealEngineLog);
        integratedHelpLanguage.setSelectedItem(defaultSettings.HelpLanguage);
        disableSyncSuppressFileCheckBox.setSelected(defaultSettings.DisableSynchronizeSuppressFiles);
        // The text box has no config listener, so this root only reaches the plugin when
        // preparePluginSettingsForSave runs.
        sourceTreeRoot.setText(defaultSettings.SourceTreeRoot);
        misraCVersions.setSelectedItem(defaultSettings.MisraCVersion);
        misraCppVersions.setSelectedItem(defaultSettings.MisraCppVersion);
        useOldParser.setSelected(defaultSettings.UseOldCppParser);
    }

    /**
     * Returns a fixed tab title; unlike the widget labels it is not looked up in UIBundle.
     */
    @Override
    @NotNull
    public String getTabName() {
        return "Settings";
    }
}
