/*
 * Lays out two labelled text fields in a two-column grid and fills them from the loaded TOML
 * config in draw. preparePluginSettingsForSave copies the trimmed text back into that same config
 * object, and reset refills the fields from the given settings without touching the config. Both
 * fields are created in draw, so reset and preparePluginSettingsForSave need draw to have run
 * first.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBInsets;
import com.pelsatec.intellij.PluginSettingsWithToml;
import com.pelsatec.intellij.ui.UIBundle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * The Registration tab of the TOML-settings edition: the user name and licence key, written to the
 * licence file when the settings are saved.
 */
public class TomlRegistrationPluginPage extends AbstractPluginPageWithToml {
    private JTextField userName;
    private JTextField licenseKey;

    public TomlRegistrationPluginPage(@NotNull final Project project) {
        super(project, new RootPanelWithSubPanels(new GridBagLayout()));
    }

    /**
     * Column 0 holds the label, anchored left. Column 1 holds the field, which takes all the extra
     * width (weightx 1) and stretches horizontally; only the field has a right inset of 10.
     */
    private void addRow(int row, @NotNull String label, @NotNull JTextField field) {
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
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new JBInsets(5, 10, 0, 10);
        settingsPanel.add(field, gbc);
    }

    @Override
    protected void draw() {
        final PluginSettingsWithToml config = getPelsaTecWithToml().getConfig();
        userName = new JTextField(config.getUserName());
        licenseKey = new JTextField(config.getLicenseKey());
        addRow(0, UIBundle.message("settings.username"), userName);
        addRow(1, UIBundle.message("settings.serial_number"), licenseKey);
        // An empty filler in row 2 with weighty takes up the spare vertical space, keeping both
        // rows at the top.
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.weighty = 10;
        getRootPanel().getSettingsPanel().add(new JPanel(), gbc);
    }

    @NotNull
    @Override
    public String getTabName() {
        return "Registration";
    }

    @Override
    public void preparePluginSettingsForSave() {
        final PluginSettingsWithToml config = getPelsaTecWithToml().getConfig();
        // Surrounding whitespace is trimmed off both values before they are stored; reset puts
        // values back as given, untrimmed.
        config.setUserName(userName.getText().trim());
        config.setLicenseKey(licenseKey.getText().trim());
    }

    @Override
    public void reset(@NotNull PluginSettingsWithToml defaultSettings) {
        userName.setText(defaultSettings.getUserName());
        licenseKey.setText(defaultSettings.getLicenseKey());
    }
}
