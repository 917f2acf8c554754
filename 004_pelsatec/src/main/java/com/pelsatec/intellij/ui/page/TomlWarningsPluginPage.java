/*
 * draw builds the warnings component with optional information panels for fails and rules. Each
 * group is enabled only when TomlSettingsInUI reports it as not disabled for the config, and the
 * component sits in a vertical scroll pane. This page saves nothing in
 * preparePluginSettingsForSave, and reset hands the defaults to the component as a warning
 * configuration.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.pelsatec.intellij.PluginSettingsWithToml;
import com.pelsatec.intellij.TomlSettingsInUI;
import com.pelsatec.intellij.ui.PelsaTecWarningSettingsComponent;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Warnings tab of the TOML-settings edition: the rules and fails of the settings files, which
 * cannot be changed here while the project settings file sets them.
 */
public class TomlWarningsPluginPage extends AbstractPluginPageWithToml {
    private PelsaTecWarningSettingsComponent pelsaTecWarningSettingsComponent;

    public TomlWarningsPluginPage(@NotNull final Project project) {
        super(project, new RootPanelWithSubPanels(0));
    }

    @Nullable
    private String getMessage(@NotNull TomlSettingsInUI tomlSettingsInUI) {
        // Null when the settings files give no message for this setting; draw then passes no panel
        // for it.
        return getMessageForPanelWithIconAndMessage(tomlSettingsInUI, getPelsaTecWithToml().getConfig());
    }

    @Override
    protected void draw() {
        final String failsMessage = getMessage(TomlSettingsInUI.FAILS);
        final String rulesMessage = getMessage(TomlSettingsInUI.RULES);
        // Each message panel is built only when its message is non-null; otherwise null is passed
        // for that group.
        pelsaTecWarningSettingsComponent = new PelsaTecWarningSettingsComponent(getPelsaTecWithToml(),
                failsMessage == null ? null : getPanelWithInformationIconLabelAndTextAfterIcon(failsMessage),
                rulesMessage == null ? null : getPanelWithInformationIconLabelAndTextAfterIcon(rulesMessage));
        final PluginSettingsWithToml config = getPelsaTecWithToml().getConfig();
        pelsaTecWarningSettingsComponent.setEnableForFailsGroupEditableUiElements(!TomlSettingsInUI.FAILS.disabled(config));
        pelsaTecWarningSettingsComponent.setEnableForRulesEditableUiElements(!TomlSettingsInUI.RULES.disabled(config));
        final JScrollPane warningScroller = new JBScrollPane(pelsaTecWarningSettingsComponent);
        // The vertical bar is always shown and the horizontal bar never, so content wider than the
        // page is not scrolled sideways.
        warningScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        warningScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // A 0x0 preferred size keeps the scroll pane from asking for the component's full height,
        // so it takes the space the settings panel gives it and scrolls.
        warningScroller.setPreferredSize(new Dimension(0, 0));
        getRootPanel().getSettingsPanel().add(warningScroller);
    }

    @NotNull
    @Override
    public String getTabName() {
        return "Warnings";
    }

    @Override
    public void preparePluginSettingsForSave() {
    }

    @Override
    public void reset(@NotNull PluginSettingsWithToml defaultSettings) {
        // The defaults become a warning configuration through getDefaultWarningConfiguration
        // before the component resets to them.
        pelsaTecWarningSettingsComponent.reset(getPelsaTecWithToml().getDefaultWarningConfiguration(defaultSettings));
    }

    @Nullable
    @Override
    protected JPanel getSettingsInUIDisabledMessagePanel() {
        // Null means this page shows no page-wide disabled message; the fails and rules panels
        // passed in draw carry the messages instead.
        return null;
    }
}
