package com.pelsatec.intellij.ui.page;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBInsets;
import com.pelsatec.intellij.PelsaTecPluginWithTomlImpl;
import com.pelsatec.intellij.PluginSettingsWithToml;
import com.pelsatec.intellij.TomlSettingsInUI;
import com.pelsatec.intellij.ui.UIBundle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extended {@link AbstractPluginPage} to work with {@link PluginSettingsWithToml}
 */
public abstract class AbstractPluginPageWithToml extends AbstractPluginPage<PluginSettingsWithToml> {
    protected AbstractPluginPageWithToml(@NotNull Project project, @NotNull RootPanelWithSubPanels rootPanelWithSubPanels) {
        super(project, rootPanelWithSubPanels);
    }

    @NotNull
    public PelsaTecPluginWithTomlImpl<?> getPelsaTecWithToml() {
        return (PelsaTecPluginWithTomlImpl<?>) getPelsaTecPlugin();
    }

    @Override
    protected void initSubPanels() {
        final RootPanel rootPanel = getRootPanel();
        final JPanel settingsPanel = rootPanel.getSettingsPanel();

        // If settings are disabled in UI - show a panel that warns the user about it
        // and display settings panel below it
        final JPanel settingsInUIDisabledMessagePanel = getSettingsInUIDisabledMessagePanel();
        if (settingsInUIDisabledMessagePanel != null) {
            // The warning and the settings are stacked in one column of a GridBagLayout.
            rootPanel.setLayout(new GridBagLayout());

            // place warning panel in (0; 0)
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            rootPanel.add(settingsInUIDisabledMessagePanel, gbc);

            // place settings panel in (0; 1)
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            // Only this cell has vertical weight, so extra height goes to the settings panel and
            // the warning keeps its preferred height. Weightx 1 on both cells stretches them to
            // the full width.
            gbc.weighty = 1;
            // Leaves a gap of 10 (scaled by JBInsets) between the warning and the settings.
            gbc.insets = new JBInsets(10, 0, 0, 0);
            rootPanel.add(settingsPanel, gbc);
        }
        // Else - just show settings panel
        else {
            // init the y-axis BoxLayout to place all the panels in the left top corner
            rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.Y_AXIS));

            // place settings panel
            rootPanel.add(settingsPanel);
        }
    }

    /**
     * Returns the message that will be displayed in the warning panel
     * at the top of the settings panel, if one or more settings are
     * disabled in the UI.
     *
     * @return message that will be displayed in the warning panel. Or
     * null if the warning about settings disabled in UI is not needed
     */
    @Nullable
    protected static String getMessageForPanelWithIconAndMessage(@NotNull TomlSettingsInUI tomlSettingsInUI, @NotNull PluginSettingsWithToml pluginSettingsWithToml) {
        return switch (tomlSettingsInUI.getState(pluginSettingsWithToml)) {
            // Argument order differs between the cases. This message takes the key first and the
            // file name second, while the other two take the file name first. Each order has to
            // match the placeholders of its bundle message.
            case VALUE_IN_ALL_SECTION_OVERRIDDEN_BY_SPECIFIC_SECTION_BY_USER_LEVEL ->
                String.format(UIBundle.message("toml_settings_pages_these_settings_has_been_overridden_in_ui_user_level"),
                        TomlSettingsPluginPage.JComponentWithAdditionalIconOnLeft.getMergedKeysParts(
                                tomlSettingsInUI.userLevelAdapter).stream().findFirst().orElseThrow(),
                        "pvs-settings.toml");

            case VALUE_ONLY_IN_ALL_SECTION_BY_USER_LEVEL ->
                    String.format(UIBundle.message("toml_settings_pages_these_settings_can_be_overridden_in_ui_user_level"),
                            "pvs-settings.toml",
                            TomlSettingsPluginPage.JComponentWithAdditionalIconOnLeft.getMergedKeysParts(
                                    tomlSettingsInUI.userLevelAdapter).stream().findFirst().orElseThrow());

            case DISABLED_BY_PROJECT_LEVEL ->
                    String.format(UIBundle.message("toml_settings_pages_these_settings_disabled_in_ui_project_level"),
                            "pvs-settings.toml",
                            TomlSettingsPluginPage.JComponentWithAdditionalIconOnLeft.getMergedKeysParts(
                                    tomlSettingsInUI.projectLevelAdapter).stream().findFirst().orElseThrow());

            // Any other state gives null, and then no warning panel is shown.
            default -> null;
        };
    }

    /**
     * Returns a panel with information icon in its left and multiline {@link JTextArea} on the right as text
     * @param text text for the {@link JTextArea} on the right
     * @return panel with information icon in its left and multiline {@link JTextArea} on the right as text
     */
    protected static JPanel getPanelWithInformationIconLabelAndTextAfterIcon(@NotNull String text) {
        JPanel resultPanel = new JPanel(new GridBagLayout());

        // add icon on (0, 0)
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The icon takes no extra width; the text area at weightx 1 takes all that remains, which
        // gives it a width to wrap against.
        gbc.weightx = 0.;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new JBInsets(5, 5, 0, 0);
        resultPanel.add(new JLabel(AllIcons.General.Information), gbc);

        // add text on (1, 0)
        JTextArea textArea = new JTextArea(text);
        // Wrapping needs a bounded width; the HORIZONTAL fill below stretches the area to its
        // cell.
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Not editable, not focusable, transparent and borderless, so the text area looks like a
        // label.
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setOpaque(false);
        textArea.setBorder(BorderFactory.createEmptyBorder());
        // to have the same font for the text area as usual labels, set it manually
        textArea
                .setFont(UIManager.getDefaults().getFont("Label.font"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new JBInsets(5, 5, 0, 0);
        resultPanel.add(textArea, gbc);

        return resultPanel;
    }

    protected static class RootPanelWithSubPanels extends RootPanel {
        @NotNull
        private final SettingsPanel settingsPanel;

        /**
         * Constructs the <code>RootPanelWithSubPanels</code> object.
         * @param boxLayoutAxis sets the layout of the settings panel (JBox). So the settings rows will be located in the rows or columns.
         *                      Use a {@link javax.swing.BoxLayout} axis constant for the desired
         *                      orientation.
         */
        protected RootPanelWithSubPanels(int boxLayoutAxis) {
            // Both protected constructors go through the private one, so the settings panel is
            // always set exactly once.
            this(new SettingsPanel(boxLayoutAxis));
        }

        protected RootPanelWithSubPanels(@NotNull LayoutManager layout) {
            this(new SettingsPanel(layout));
        }

        private RootPanelWithSubPanels(@NotNull SettingsPanel settingsPanel) {
            super();
            this.settingsPanel = settingsPanel;
        }

        /**
         * Returns the panel created in the constructor; initSubPanels adds it to the root panel.
         */
        @Override
        @NotNull
        public JPanel getSettingsPanel() {
            return settingsPanel;
        }
    }
}
