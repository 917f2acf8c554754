// Stand-in for the IntelliJ platform's com.intellij.ui.ToolbarDecorator: a table in a scroll pane
// with a toolbar of Add, Remove, Edit, Move Up and Move Down buttons; all but Add need a selected row,
// and an updater may disable a button further.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolbarDecorator {
    private static final String[] BUTTONS = {"Add", "Remove", "Edit", "Move Up", "Move Down"};

    @NotNull
    private final JTable table;
    private final Map<String, AnActionButtonRunnable> actions = new LinkedHashMap<>();
    private final Map<String, AnActionButtonUpdater> updaters = new LinkedHashMap<>();
    private final Map<String, JButton> buttons = new LinkedHashMap<>();
    private final CommonActionsPanel actionsPanel = new CommonActionsPanel(this::updateButtons);
    @Nullable
    private Dimension preferredSize;

    private ToolbarDecorator(@NotNull JTable table) {
        this.table = table;
    }

    @NotNull
    public static ToolbarDecorator createDecorator(@NotNull JTable table) {
        return new ToolbarDecorator(table);
    }

    private ToolbarDecorator set(@NotNull String name, @NotNull AnActionButtonRunnable action) {
        actions.put(name, action);
        return this;
    }

    private ToolbarDecorator setUpdater(@NotNull String name, @NotNull AnActionButtonUpdater updater) {
        updaters.put(name, updater);
        return this;
    }

    public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
        return set(BUTTONS[0], action);
    }

    public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
        return set(BUTTONS[1], action);
    }

    public ToolbarDecorator setEditAction(AnActionButtonRunnable action) {
        return set(BUTTONS[2], action);
    }

    public ToolbarDecorator setMoveUpAction(AnActionButtonRunnable action) {
        return set(BUTTONS[3], action);
    }

    public ToolbarDecorator setMoveDownAction(AnActionButtonRunnable action) {
        return set(BUTTONS[4], action);
    }

    public ToolbarDecorator setAddActionUpdater(AnActionButtonUpdater updater) {
        return setUpdater(BUTTONS[0], updater);
    }

    public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) {
        return setUpdater(BUTTONS[1], updater);
    }

    public ToolbarDecorator setEditActionUpdater(AnActionButtonUpdater updater) {
        return setUpdater(BUTTONS[2], updater);
    }

    public ToolbarDecorator setMoveUpActionUpdater(AnActionButtonUpdater updater) {
        return setUpdater(BUTTONS[3], updater);
    }

    public ToolbarDecorator setMoveDownActionUpdater(AnActionButtonUpdater updater) {
        return setUpdater(BUTTONS[4], updater);
    }

    public ToolbarDecorator setPreferredSize(Dimension size) {
        preferredSize = size;
        return this;
    }

    @NotNull
    public CommonActionsPanel getActionsPanel() {
        return actionsPanel;
    }

    private void updateButtons() {
        final AnActionEvent event = new AnActionEvent(null, "ToolbarDecorator", new Presentation(), Map.of());
        buttons.forEach((name, button) -> button.setEnabled(
                (name.equals(BUTTONS[0]) || table.getSelectedRow() >= 0)
                        && (!updaters.containsKey(name) || updaters.get(name).isEnabled(event))));
    }

    @NotNull
    public JPanel createPanel() {
        for (String name : BUTTONS) {
            final AnActionButtonRunnable action = actions.get(name);
            if (action != null) {
                // Buttons show their text here; the platform's toolbar shows icon buttons.
                final JButton button = new JButton(name);
                final AnActionButton actionButton = new AnActionButton(name, action);
                button.addActionListener(e -> {
                    action.run(actionButton);
                    updateButtons();
                });
                buttons.put(name, button);
                actionsPanel.add(button);
            }
        }
        table.getSelectionModel().addListSelectionListener(e -> updateButtons());
        updateButtons();
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(actionsPanel, BorderLayout.NORTH);
        final JScrollPane scrollPane = new JScrollPane(table);
        if (preferredSize != null) {
            scrollPane.setPreferredSize(preferredSize);
        }
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }
}
