/*
 * Builds a scrollable IntelliJ settings panel where the user views and edits warnings held in a
 * shared WarningConfiguration. The constructor sorts warning descriptions by numeric code. Codes
 * below 100 go into one fails group. The rest are nested per language, then per group, then as one
 * row per warning. Group and warning rows write user edits straight into the configuration and
 * then re-read it through syncUIFromConfiguration, so the controls reflect the configuration
 * rather than keeping their own copy. reset and the two enable setters walk this same component
 * tree, dispatching by child type.
 */
package com.pelsatec.intellij.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.ClickListener;
import com.intellij.ui.DoubleClickListener;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.pelsatec.WarningGroup;
import com.pelsatec.WarningLanguage;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.PelsaTecWarnings;
import com.pelsatec.intellij.WarningConfiguration;
import com.pelsatec.intellij.WarningDescription;
import com.pelsatec.warnings.Warning;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PelsaTecWarningSettingsComponent
        extends ScrollablePanel
        implements WarningRulesComponentEnableableInterface,
        WarningFailsComponentEnableableInterface {
    /**
     * Reaches only the language panels among the direct children. The fails group is also a direct
     * child but is skipped here; its controls are switched by
     * setEnableForFailsGroupEditableUiElements instead.
     */
    @Override
    public void setEnableForRulesEditableUiElements(boolean enabled) {
        for (final LanguageGroupComponent languageGroupComponent : getLanguageGroupComponents()) {
            languageGroupComponent.setEnableForRulesEditableUiElements(enabled);
        }
    }

    @Override
    public void setEnableForFailsGroupEditableUiElements(boolean enabled) {
        // Acts only on the fails group. The language panels and the optional caller-supplied
        // panels are filtered out by type.
        Arrays.stream(this.getComponents())
                .filter(WarningGroupFailsComponent.class::isInstance)
                .map(WarningGroupFailsComponent.class::cast)
                .forEach(c -> c.setEnableForFailsGroupEditableUiElements(enabled));
    }

    @NotNull
    private List<LanguageGroupComponent> getLanguageGroupComponents() {
        // Filters the direct children by type, so the optional caller-supplied panels and the
        // fails group are left out.
        return Arrays.stream(getComponents())
                .filter(LanguageGroupComponent.class::isInstance)
                .map(LanguageGroupComponent.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Marks child panels that can re-apply settings from a default configuration. Both this
     * panel's reset and LanguageGroupComponent.reset dispatch through it.
     */
    private interface WarningComponentResetInterface {
        void reset(@NotNull final WarningConfiguration defaultWarningConfiguration);
    }

    /**
     * Same panel with no extra panels inserted before the fails group or before the language
     * panels.
     */
    public PelsaTecWarningSettingsComponent(@NotNull final PelsaTecPlugin<?, ?> pelsaTecPlugin) {
        this(pelsaTecPlugin, null, null);
    }

    /**
     * beforeFails is added just ahead of the fails group, and only when that group itself is
     * added. beforeLanguages is added just ahead of the first language panel. Children stack top
     * to bottom in the order they are added.
     */
    public PelsaTecWarningSettingsComponent(
            @NotNull final PelsaTecPlugin<?, ?> pelsaTecPlugin,
            @Nullable final JPanel beforeFails,
            @Nullable final JPanel beforeLanguages) {

        super();
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        final List<WarningDescription> fails = new ArrayList<>();
        final WarningConfiguration configuration = pelsaTecPlugin.getWarningConfiguration();
        final Set<WarningDescription> warningDescriptions = configuration.getWarningsDescriptions();
        final List<WarningLanguage> languages;
        final Map<WarningLanguage, List<WarningDescription>> languageDescriptions;
        // With no descriptions, every supported language is shown with an empty list.
        // LanguageGroupComponent then falls back to listing every supported group, so the panel
        // still shows the full structure with no warning rows.
        if (warningDescriptions.isEmpty()) {
            languages = new ArrayList<>(configuration.getSupportedLanguages());
            // invokeLater shows the dialog after the current event finishes, not in the middle of
            // building this panel.
            if (!pelsaTecPlugin.pluginHasDevelopmentVersion()) {
                ApplicationManager.getApplication().invokeLater(
                        () -> MessageWindow.showIDEWarningDialog(
                                String.format(
                                        "Before building the non-Development (%s) version of the IDE plugin," +
                                                " the class %s was not generated." +
                                                " Therefore, there are no warnings in groups in the plugin settings tab" +
                                                " 'Tools -> PVS-Studio -> Warnings'.",
                                        pelsaTecPlugin.getPluginFullVersion(),
                                        PelsaTecWarnings.class.getName()
                                )
                        )
                );
            }
            // Maps each language to an empty list, so the lookup in the loop below never returns
            // null for these languages.
            languageDescriptions = languages.stream().collect(Collectors.toMap(key -> key, value -> Collections.emptyList()));

            if (beforeFails != null) {
                this.add(beforeFails);
            }
            // In this branch the fails group is added even though it is empty.
            this.add(new WarningGroupFailsComponent(configuration, Collections.emptyList()));
        } else {
            languageDescriptions = new HashMap<>();

            for (final WarningDescription warningDescription : warningDescriptions) {
                // A description whose name yields no code is dropped and appears nowhere in the
                // panel.
                final Optional<Integer> warningsErrorCode = Warning.getCode(warningDescription.getName());
                if (!warningsErrorCode.isPresent()) {
                    //ignored
                } else if (warningsErrorCode.get() < 100) {
                    fails.add(warningDescription);
                } else {
                    languageDescriptions
                            .computeIfAbsent(warningDescription.getLanguage(), it -> new ArrayList<>())
                            .add(warningDescription);
                }
            }

            // The fails group and beforeFails are added only when at least one description had a
            // code below 100.
            if (!fails.isEmpty()) {
                if (beforeFails != null) {
                    this.add(beforeFails);
                }
                this.add(new WarningGroupFailsComponent(configuration, fails));
            }

            // Only languages that have at least one description get a panel in this branch.
            languages = new ArrayList<>(languageDescriptions.keySet());
            if (!pelsaTecPlugin.pluginHasDevelopmentVersion()) {
                // UNKNOWN is removed only outside development builds. The empty-description branch
                // does not remove it.
                languages.remove(WarningLanguage.UNKNOWN);
            }
        }

        // Sorting by enum declaration order keeps the panel order fixed, independent of HashMap
        // key order.
        languages.sort(Comparator.comparing(Enum::ordinal));

        if (beforeLanguages != null) {
            this.add(beforeLanguages);
        }
        for (final WarningLanguage language : languages) {
            this.add(new LanguageGroupComponent(
                    pelsaTecPlugin,
                    language,
                    languageDescriptions.get(language)
            ));
        }
    }

    /**
     * Each resettable child applies the defaults itself. The fails group's reset is empty, so in
     * practice only the language panels change.
     */
    public void reset(@NotNull final WarningConfiguration defaultWarningConfiguration) {
        for (final Component component : this.getComponents()) {
            // the optional leading panels are not resettable
            if (component instanceof WarningComponentResetInterface) {
                ((WarningComponentResetInterface) component).reset(defaultWarningConfiguration);
            }
        }
    }

    /**
     * One panel per language, stacking a WarningGroupComponent for each group of that language.
     */
    private static class LanguageGroupComponent
            extends JPanel
            implements WarningComponentResetInterface,
            WarningRulesComponentEnableableInterface {

        public LanguageGroupComponent(
                @NotNull final PelsaTecPlugin<?, ?> pelsaTecPlugin,
                @NotNull final WarningLanguage language,
                @NotNull final Collection<WarningDescription> warningDescriptions) {
            super();
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            final WarningConfiguration configuration = pelsaTecPlugin.getWarningConfiguration();
            List<WarningGroup> groups;
            Map<WarningGroup, List<WarningDescription>> groupDescriptions;
            // With no descriptions, every supported group gets an empty body. UNKNOWN is not
            // filtered out in this branch.
            if (warningDescriptions.isEmpty()) {
                groupDescriptions = configuration.getSupportedGroups().stream()
                        .collect(Collectors.toMap(key -> key, value -> Collections.emptyList()));
                groups = new ArrayList<>(groupDescriptions.keySet());
            } else {
                // groupingBy creates keys only for groups that have at least one description, so
                // empty groups get no panel here.
                groupDescriptions = warningDescriptions.stream()
                        .collect(Collectors.groupingBy(WarningDescription::getGroup));
                groups = new ArrayList<>(groupDescriptions.keySet());
                if (!pelsaTecPlugin.pluginHasDevelopmentVersion()) {
                    groups.remove(WarningGroup.UNKNOWN);
                }
            }

            // Groups appear in enum declaration order, not in map order.
            groups.sort(Comparator.comparing(Enum::ordinal));

            for (final WarningGroup group : groups) {
                this.add(
                        new WarningGroupComponent(
                                configuration,
                                language,
                                group,
                                groupDescriptions.get(group)));
            }
        }

        @Override
        public void setEnableForRulesEditableUiElements(boolean enabled) {
            for (final WarningGroupComponent warningsGroupComponent : getWarningsGroupComponents()) {
                warningsGroupComponent.setEnableForRulesEditableUiElements(enabled);
            }
        }

        @NotNull
        private List<WarningGroupComponent> getWarningsGroupComponents() {
            return Arrays.stream(getComponents())
                    .filter(WarningGroupComponent.class::isInstance)
                    .map(WarningGroupComponent.class::cast)
                    .collect(Collectors.toList());
        }

        @Override
        public void reset(@NotNull final WarningConfiguration defaultWarningConfiguration) {
            // Casts every child without checking its type. This works because the constructor adds
            // only WarningGroupComponent children; adding any other child type would throw
            // ClassCastException here.
            for (final Component component : this.getComponents()) {
                ((WarningComponentResetInterface) component).reset(defaultWarningConfiguration);
            }
        }
    }

    /**
     * Collapsible panel for one group of one language. The header holds an expand arrow, the group
     * name and a status combo box. The body holds one WarningComponent per warning, ordered by
     * code.
     */
    private static class WarningGroupComponent
            extends JPanel
            implements WarningComponentResetInterface,
            WarningRulesComponentEnableableInterface {

        /**
         * Display text per group, without UNKNOWN. The lookup below falls back to group.groupText,
         * so a group missing from the map still gets its own text.
         */
        @NotNull
        private static final Map<WarningGroup, String> GROUP_NAMES =
                Collections.unmodifiableMap(
                        Arrays.stream(WarningGroup.values())
                                .filter(e -> e != WarningGroup.UNKNOWN)
                                .map(e -> Pair.of(e, e.groupText))
                                .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
                );

        /**
         * Display text per language, without UNKNOWN. The containsKey check in the constructor
         * uses this map, so UNKNOWN, including the fails group, never gets a language suffix.
         */
        @NotNull
        private static final Map<WarningLanguage, String> LANGUAGE_NAMES =
                Collections.unmodifiableMap(
                        Arrays.stream(WarningLanguage.values())
                                .filter(e -> e != com.pelsatec.WarningLanguage.UNKNOWN)
                                .map(e -> Pair.of(e, e.languageText))
                                .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
                );

        /**
         * Display text for each status; the renderer below reads it.
         */
        @NotNull
        private static final Map<WarningConfiguration.GroupStatus, String> STATUS_NAMES =
                Collections.unmodifiableMap(
                        Arrays.stream(WarningConfiguration.GroupStatus.values())
                                .map(e -> Pair.of(e, e.statusText))
                                .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
                );

        /**
         * Shows a status as its statusText. Any other value, including null when nothing is
         * selected, is drawn as empty text.
         */
        @NotNull
        private static final ListCellRenderer<Object> STATUS_RENDERER = new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    final JList<?> list,
                    final Object value,
                    final int index,
                    final boolean isSelected,
                    final boolean cellHasFocus) {
                final Component component = super.getListCellRendererComponent(
                        list, value, index, isSelected, cellHasFocus
                );
                if (component instanceof JLabel) {
                    final JLabel label = (JLabel) component;
                    String text = "";
                    if (value instanceof WarningConfiguration.GroupStatus) {
                        text = STATUS_NAMES.getOrDefault(value, "");
                    }
                    label.setText(text);
                }
                return component;
            }
        };

        @NotNull
        private final WarningConfiguration configuration;

        @NotNull
        private final WarningLanguage language;

        @NotNull
        private final WarningGroup group;

        /**
         * Whether the body is expanded. It starts collapsed, a click on the arrow or a double
         * click on the name flips it, and syncUIFromConfiguration forces it back to false while
         * the group is DISABLED.
         */
        private boolean showBody = false;

        @NotNull
        private final JLabel groupIcon;

        @NotNull
        protected JLabel nameView;

        @NotNull
        protected JComboBox<WarningConfiguration.GroupStatus> statusView;

        @NotNull
        private final JComponent body;

        public WarningGroupComponent(@NotNull final WarningConfiguration configuration,
                                     @NotNull final WarningLanguage language,
                                     @NotNull final WarningGroup group,
                                     @NotNull final Collection<WarningDescription> warningsDescriptions) {
            super();

            this.configuration = configuration;
            this.language = language;
            this.group = group;

            this.setLayout(new BorderLayout());

            final JPanel header = new JPanel(new BorderLayout());
            this.groupIcon = new JLabel();
            this.groupIcon.setBorder(JBUI.Borders.empty(0, 5));
            header.add(this.groupIcon, BorderLayout.LINE_START);
            this.nameView = new JLabel();
            this.nameView.setBorder(JBUI.Borders.empty(5, 0));
            // With two or more supported languages, the language text is appended in parentheses
            // so that same-named groups of different languages can be told apart. With a single
            // language, the bare group name is shown.
            String name = GROUP_NAMES.getOrDefault(group, group.groupText);
            if (
                    configuration.getSupportedLanguages().size() > 1
                            && LANGUAGE_NAMES.containsKey(language)
            ) {
                name += " (" + LANGUAGE_NAMES.getOrDefault(language, language.languageText) + ")";
            }
            this.nameView.setText(name);
            header.add(this.nameView, BorderLayout.CENTER);
            this.statusView = new ComboBox<>(WarningConfiguration.GroupStatus.values());
            this.statusView.setRenderer(STATUS_RENDERER);
            header.add(this.statusView, BorderLayout.LINE_END);

            final List<WarningDescription> sortedDescriptions =
                    new ArrayList<>(warningsDescriptions);
            // Rows are ordered by numeric code. A name that yields no code sorts as if its code
            // were 0.
            sortedDescriptions.sort(Comparator.comparing(it ->
                    Warning.getCode(it.getName()).orElse(0)
            ));

            this.body = new JPanel();
            this.body.setLayout(new BoxLayout(this.body, BoxLayout.Y_AXIS));
            this.body.setBorder(JBUI.Borders.emptyLeft(20));
            for (WarningDescription warning : sortedDescriptions) {
                this.body.add(new WarningComponent(this, configuration, warning));
            }

            // The first sync runs before the action listener is attached, so filling in the
            // initial combo selection does not write a status back into the configuration.
            syncUIFromConfiguration();

            this.statusView.addActionListener(e -> {
                final WarningConfiguration.GroupStatus groupStatus =
                        (WarningConfiguration.GroupStatus) this.statusView.getSelectedItem();
                // If nothing is selected, nothing is written.
                if (groupStatus != null) {
                    setGroupStatusInConfigurationAndSyncUIFromConfiguration(groupStatus);
                }
            });
            // A single click on the arrow, or a double click on the name, flips the expanded
            // state. While the group is DISABLED, the sync forces it collapsed again, so the click
            // has no visible effect.
            ClickListener clickListener = new ClickListener() {
                @Override
                public boolean onClick(@NotNull MouseEvent event, int clickCount) {
                    showBody = !showBody;
                    syncUIFromConfiguration();
                    return true;
                }
            };
            clickListener.installOn(this.groupIcon);
            new DoubleClickListener() {
                @Override
                protected boolean onDoubleClick(@NotNull MouseEvent event) {
                    showBody = !showBody;
                    syncUIFromConfiguration();
                    return true;
                }
            }.installOn(this.nameView);

            this.add(header, BorderLayout.PAGE_START);
            this.add(body, BorderLayout.CENTER);
        }

        /**
         * Reads the group status from the configuration. DISABLED collapses the body and removes
         * the arrow; any other status shows an arrow that matches showBody. Warning rows are
         * refreshed only while the body is visible, so hidden rows can be stale until the group is
         * expanded, and expanding runs this method again.
         */
        private void syncUIFromConfiguration() {
            final WarningConfiguration.GroupStatus groupStatus =
                    configuration.getGroupStatus(this.language, this.group);
            final Icon arrow;
            if (groupStatus == WarningConfiguration.GroupStatus.DISABLED) {
                showBody = false;
                arrow = null;
            } else {
                arrow = UIUtil.getTreeNodeIcon(showBody, false, false);
            }
            this.statusView.setSelectedItem(groupStatus);
            this.groupIcon.setIcon(arrow);
            this.body.setVisible(showBody);
            if (showBody) {
                for (WarningComponent component : getWarningsComponents()) {
                    component.syncUIFromConfiguration();
                }
            }
        }

        /**
         * The one path that writes a group status. It is shared by the combo listener and reset,
         * and it always re-syncs afterwards so the combo, arrow and body match the stored value.
         */
        public void setGroupStatusInConfigurationAndSyncUIFromConfiguration(
                @NotNull final WarningConfiguration.GroupStatus groupStatus) {
            this.configuration.setGroupStatus(this.language, this.group, groupStatus);
            syncUIFromConfiguration();
        }

        @NotNull
        private List<WarningComponent> getWarningsComponents() {
            return Arrays.stream(this.body.getComponents())
                    .filter(WarningComponent.class::isInstance)
                    .map(WarningComponent.class::cast)
                    .collect(Collectors.toList());
        }

        /**
         * Copies the default status for the same language and group into the live configuration.
         * Per-warning enable flags are not touched here.
         */
        @Override
        public void reset(@NotNull final WarningConfiguration defaultWarningConfiguration) {
            setGroupStatusInConfigurationAndSyncUIFromConfiguration(
                    defaultWarningConfiguration.getGroupStatus(this.language, this.group));
        }

        /**
         * Disables the status combo and every row checkbox. Expanding and collapsing still work
         * while disabled.
         */
        @Override
        public void setEnableForRulesEditableUiElements(boolean enabled) {
            this.statusView.setEnabled(enabled);
            for (WarningComponent warningsComponent : getWarningsComponents()) {
                warningsComponent.setEnableForRulesEditableUiElements(enabled);
            }
        }
    }

    /**
     * The group for codes below 100. It is fixed to language UNKNOWN and group FAILS, so
     * LANGUAGE_NAMES adds no suffix to its name.
     */
    private static class WarningGroupFailsComponent
            extends WarningGroupComponent
            implements WarningComponentResetInterface,
            WarningFailsComponentEnableableInterface {

        public WarningGroupFailsComponent(@NotNull final WarningConfiguration configuration,
                                          @NotNull final Collection<WarningDescription> warnings) {
            super(configuration, WarningLanguage.UNKNOWN, WarningGroup.FAILS, warnings);
            // With the combo hidden, the user cannot change the fails group's status; it shows
            // whatever the configuration holds.
            this.statusView.setVisible(false);
        }

        /**
         * Empty on purpose in effect: reset leaves the fails group's status as it is.
         */
        @Override
        public void reset(@NotNull final WarningConfiguration defaultWarningConfiguration) {
        }

        @Override
        public void setEnableForFailsGroupEditableUiElements(boolean enabled) {
            // Reuses the rules toggle, which disables the hidden combo and every checkbox in the
            // group.
            setEnableForRulesEditableUiElements(enabled);
        }
    }

    /**
     * One row per warning: the name, a wrapped read-only description and an enable checkbox.
     */
    private static class WarningComponent
            extends JPanel
            implements WarningComponentResetInterface,
            WarningRulesComponentEnableableInterface {
        @NotNull
        private final WarningConfiguration configuration;

        @NotNull
        private final WarningDescription description;

        @NotNull
        private final JCheckBox checkbox;

        public WarningComponent(@NotNull final WarningGroupComponent warningGroupComponent,
                                @NotNull final WarningConfiguration configuration,
                                @NotNull final WarningDescription description) {
            super();

            this.configuration = configuration;
            this.description = description;

            this.setLayout(new BorderLayout());
            this.setBorder(JBUI.Borders.empty(5, 0));

            final JLabel name = new JLabel(description.getName());
            name.setVerticalAlignment(JLabel.TOP);
            this.add(name, BorderLayout.LINE_START);

            // A read-only, transparent text area with the label's font reads like a label but can
            // wrap long descriptions by word.
            final JTextArea descriptionView = new JTextArea(description.getDescription());
            descriptionView.setBorder(JBUI.Borders.empty(0, 10));
            descriptionView.setFont(name.getFont());
            descriptionView.setLineWrap(true);
            descriptionView.setWrapStyleWord(true);
            descriptionView.setOpaque(false);
            descriptionView.setEditable(false);
            this.add(descriptionView, BorderLayout.CENTER);

            this.checkbox = new JCheckBox();
            this.checkbox.setVerticalAlignment(JCheckBox.TOP);
            this.add(this.checkbox, BorderLayout.LINE_END);

            // Initial sync before the listener is attached, so setting the checkbox state does not
            // write back into the configuration.
            syncUIFromConfiguration();

            // Stores the clicked value, then re-syncs the group and this row from the
            // configuration. The group re-sync comes first because a per-warning change can affect
            // what the group shows.
            this.checkbox.addActionListener(e -> {
                this.configuration.setWarningEnabled(this.description, this.checkbox.isSelected());
                warningGroupComponent.syncUIFromConfiguration();
                // The group re-sync already refreshes this row while the body is visible; this
                // call keeps the row correct either way.
                this.syncUIFromConfiguration();
            });
        }

        public boolean isSelected() {
            return checkbox.isSelected();
        }

        public void syncUIFromConfiguration() {
            // The checkbox shows what the configuration's shouldExecuteRule reports, which need
            // not be the raw value just stored by setWarningEnabled.
            this.checkbox.setSelected(this.configuration.shouldExecuteRule(this.description));
        }

        /**
         * Empty: per-warning settings are not restored by reset, only group statuses are.
         */
        @Override
        public void reset(@NotNull final WarningConfiguration defaultWarningConfiguration) {
        }

        @Override
        public void setEnableForRulesEditableUiElements(boolean enabled) {
            this.checkbox.setEnabled(enabled);
        }
    }
}
