/*
 * draw creates six editors and puts each on a labelled row inside an info-icon wrapper. It then
 * adds a filler and calls reset with the loaded config, which gives the editors their real values.
 * preparePluginSettingsForSave writes the editors back into that config. The
 * keep-intermediate-files checkbox is inverted in both directions: checked means the setting is
 * false, and reset and save undo each other. Every editor is created in draw, so reset and save
 * need draw to have run first.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.JBInsets;
import com.pelsatec.intellij.PluginSettingsWithToml;
import com.pelsatec.intellij.TomlSettingsInUI;
import com.pelsatec.intellij.toml.BaseLevelSettingsAdapter;
import com.pelsatec.intellij.ui.EditOrSelectPathTextBox;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.ui.util.SourceTreeRootInputValidator;

import io.github.wasabithumb.jtoml.key.TomlKey;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jetbrains.annotations.NotNull;

/**
 * The Settings tab of the TOML-settings edition. Each setting shows an information icon when the
 * settings files decide it elsewhere (the project file, or the "all" section of the user file), and
 * is disabled when the project file sets it. Values go to the user file when the settings are saved.
 */
public class TomlSettingsPluginPage extends AbstractPluginPageWithToml {
    private EditOrSelectPathTextBox sourceTreeRoot;
    private JBCheckBox useProjectDirAsSourceTreeRoot;
    private JSpinner threads;
    private JSpinner analysisTimeoutInMinutes;
    private JBCheckBox keepIntermediateFiles;
    private ComboBox<PluginSettingsWithToml.IntegratedHelpLanguage> helpLanguage;

    public TomlSettingsPluginPage(@NotNull final Project project) {
        super(project, new RootPanelWithSubPanels(new GridBagLayout()));
    }

    /**
     * A setting's component with an information icon on its left, whose tooltip tells where the
     * settings files set the value.
     */
    public static class JComponentWithAdditionalIconOnLeft extends JPanel {
        public JComponentWithAdditionalIconOnLeft(@NotNull JComponent component, @NotNull TomlSettingsInUI setting,
                                                  @NotNull PluginSettingsWithToml settings) {
            // The wrapper takes its state from setting.getState once, at construction. The icon is
            // visible only when showTooltipMessageInUI is set, and the component is enabled only
            // when enableUiElement is set.
            super(new BorderLayout());
            final TomlSettingsInUI.UiElementState state = setting.getState(settings);
            final JLabel icon = new JLabel(AllIcons.General.Information);
            icon.setVisible(state.showTooltipMessageInUI);
            icon.setToolTipText(getMessageForPanelWithIconAndMessage(setting, settings));
            component.setEnabled(state.enableUiElement);
            add(icon, BorderLayout.LINE_START);
            add(component, BorderLayout.CENTER);
        }

        /**
         * The keys of the settings files that decide the setting, such as
         * "analyzers.all.analysis-threads".
         */
        @NotNull
        public static Collection<String> getMergedKeysParts(@NotNull BaseLevelSettingsAdapter.ReadFieldAdapter<?, ?> adapter) {
            // Turns each TomlKey into its string form, in the order the adapter lists them.
            return adapter.getKeysForShowInTooltipWhenUiElementDisabled().stream().map(TomlKey::toString).toList();
        }
    }

    /**
     * Same two-column layout as a plain label-and-field row, but the value cell holds the wrapper.
     * It is built from the config as it is at draw time, and a later reset does not change the
     * icon or the enabled state.
     */
    private void addRow(int row, @NotNull String label, @NotNull JComponent component, @NotNull TomlSettingsInUI setting) {
        final JPanel settingsPanel = getRootPanel().getSettingsPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new JBInsets(5, 10, 0, 0);
        settingsPanel.add(new JLabel(label), gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new JBInsets(5, 10, 0, 10);
        settingsPanel.add(new JComponentWithAdditionalIconOnLeft(component, setting, getPelsaTecWithToml().getConfig()), gbc);
    }

    @Override
    protected void draw() {
        final PluginSettingsWithToml config = getPelsaTecWithToml().getConfig();
        // Folders only (chooseFile false, chooseFolder true); reset sets the text again right
        // after.
        sourceTreeRoot = new EditOrSelectPathTextBox(getProject(), new SourceTreeRootInputValidator(), config.getSourceTreeRoot(), false, true);
        useProjectDirAsSourceTreeRoot = new JBCheckBox();
        // Thread count runs from 1 to ANALYZERS_MAX_THREAD_COUNT in steps of 1; the starting value
        // of 1 is replaced in reset.
        threads = new JSpinner(new SpinnerNumberModel(1, 1, ANALYZERS_MAX_THREAD_COUNT, 1));
        // Timeout in minutes runs from 0 to Integer.MAX_VALUE.
        analysisTimeoutInMinutes = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        keepIntermediateFiles = new JBCheckBox();
        helpLanguage = new ComboBox<>(PluginSettingsWithToml.IntegratedHelpLanguage.values());
        addRow(0, UIBundle.message("settings.sourcetreeroot"), sourceTreeRoot, TomlSettingsInUI.SOURCE_TREE_ROOT);
        addRow(1, UIBundle.message("settings.use_solution_dir_as_source_tree_root"), useProjectDirAsSourceTreeRoot,
                TomlSettingsInUI.USE_PROJ_DIR_AS_SOURCE_TREE_ROOT);
        addRow(2, UIBundle.message("settings.threads"), threads, TomlSettingsInUI.THREAD_COUNT);
        addRow(3, UIBundle.message("settings.analysis_timeout"), analysisTimeoutInMinutes, TomlSettingsInUI.FILE_ANALYSIS_TIMEOUT);
        addRow(4, UIBundle.message("settings.remove_intermediate_files"), keepIntermediateFiles, TomlSettingsInUI.KEEP_INTERMEDIATE_FILES);
        addRow(5, UIBundle.message("settings.integrated_help_language"), helpLanguage, TomlSettingsInUI.HELP_LANGUAGE);
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 6;
        gbc.weighty = 10;
        getRootPanel().getSettingsPanel().add(new JPanel(), gbc);
        // Loads the config values into the editors that now exist; the values given at creation
        // above are only starting values.
        reset(config);
    }

    @NotNull
    @Override
    public String getTabName() {
        return "Settings";
    }

    @Override
    public void preparePluginSettingsForSave() {
        final PluginSettingsWithToml config = getPelsaTecWithToml().getConfig();
        // Text with incorrect characters is not stored, so the config keeps its previous root
        // while the other settings are still saved.
        if (!sourceTreeRoot.isHaveIncorrectCharacters()) {
            config.setSourceTreeRoot(sourceTreeRoot.getText());
        }
        config.setUseProjectDirAsSourceTreeRoot(useProjectDirAsSourceTreeRoot.isSelected());
        // The spinner values are Integers because both number models were built from int
        // arguments.
        config.setThreadCount((Integer) threads.getValue());
        config.setAnalysisTimeoutInMinutes((Integer) analysisTimeoutInMinutes.getValue());
        config.setKeepIntermediateFiles(!keepIntermediateFiles.isSelected());
        config.setHelpLanguage((PluginSettingsWithToml.IntegratedHelpLanguage) helpLanguage.getSelectedItem());
    }

    @Override
    public void reset(@NotNull PluginSettingsWithToml settings) {
        sourceTreeRoot.setText(settings.getSourceTreeRoot());
        useProjectDirAsSourceTreeRoot.setSelected(settings.getUseProjectDirAsSourceTreeRoot());
        // A stored count below 1 is shown as 1, the spinner's minimum; for example, 0 becomes 1.
        threads.setValue(Math.max(1, settings.getThreadCount()));
        analysisTimeoutInMinutes.setValue(settings.getAnalysisTimeoutInMinutes());
        // Inverse of the negation in preparePluginSettingsForSave, so the stored value comes back
        // unchanged.
        keepIntermediateFiles.setSelected(!settings.getKeepIntermediateFiles());
        helpLanguage.setSelectedItem(settings.getHelpLanguage());
    }
}
