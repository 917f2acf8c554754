/*
 * Base for a plugin settings page bound to one project and one config type S. The constructor
 * looks up the project's PelsaTecPlugin component. Subclasses build their UI in draw, load values
 * in reset and write them back in preparePluginSettingsForSave. A static helper wraps a JTable in
 * a toolbar whose add, remove, edit and optional move buttons pass the table to caller-supplied
 * actions, and the toolbar disables these buttons while a cell is being edited.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.openapi.project.Project;
import com.intellij.ui.ToolbarDecorator;
import com.pelsatec.AbstractConfig;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.PelsaTecPluginImpl;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPluginPage<S extends AbstractConfig> {
    protected static final int ANALYZERS_MAX_THREAD_COUNT = 1024;

    @NotNull
    private final PelsaTecPlugin<?, ?> pelsaTec;
    @NotNull
    private final Project project;
    @NotNull
    private final RootPanel rootPanel;

    AbstractPluginPage(@NotNull Project project, @NotNull RootPanel rootPanel) {
        this.project = project;
        // Looked up once here; every getter returns this same instance.
        this.pelsaTec = this.project.getComponent(PelsaTecPlugin.class);
        this.rootPanel = rootPanel;
    }

    @NotNull
    protected RootPanel getRootPanel() {
        return rootPanel;
    }

    /**
     * Throws ClassCastException if the registered PelsaTecPlugin component is not a
     * PelsaTecPluginImpl; the pages of the TOML-settings edition use getPelsaTecWithToml.
     */
    @NotNull
    public PelsaTecPluginImpl getPelsaTec() {
        return (PelsaTecPluginImpl) pelsaTec;
    }

    @NotNull
    protected PelsaTecPlugin<?, ?> getPelsaTecPlugin() {
        return pelsaTec;
    }

    @NotNull
    public Project getProject() {
        return project;
    }

    /**
     * Optional hook with an empty default; subclasses override it to build nested panels.
     */
    protected void initSubPanels() {
    }

    protected abstract void draw();

    public abstract void reset(@NotNull S config);

    public abstract void preparePluginSettingsForSave();

    @NotNull
    public abstract String getTabName();

    @Nullable
    protected JPanel getSettingsInUIDisabledMessagePanel() {
        return null;
    }

    @NotNull
    protected static JPanel createDecoratorForTable(
            @NotNull JTable table,
            @NotNull Consumer<JTable> addAction,
            @NotNull Consumer<JTable> removeAction,
            @NotNull Consumer<JTable> editAction) {
        // Passes null for both move actions, so the toolbar gets no move buttons and the table
        // keeps its current selection mode.
        return createDecoratorForTable(table, addAction, removeAction, editAction, null, null);
    }

    @NotNull
    protected static JPanel createDecoratorForTable(
            @NotNull JTable table,
            @NotNull Consumer<JTable> addAction,
            @NotNull Consumer<JTable> removeAction,
            @NotNull Consumer<JTable> editAction,
            @Nullable Consumer<JTable> moveUpAction,
            @Nullable Consumer<JTable> moveDownAction) {
        ToolbarDecorator decorator = ToolbarDecorator.createDecorator(table)
                .setAddAction(button -> addAction.accept(table))
                .setAddActionUpdater(event -> !table.isEditing())
                .setRemoveAction(button -> removeAction.accept(table))
                .setRemoveActionUpdater(event -> !table.isEditing())
                .setEditAction(button -> editAction.accept(table))
                .setEditActionUpdater(event -> !table.isEditing())
                .setPreferredSize(new Dimension());

        ListSelectionModel tableSelectionModel = table.getSelectionModel();
        if (moveUpAction != null) {
            // Either move action limits the table to selecting one contiguous interval of rows;
            // when both are given, the same mode is set twice.
            tableSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            decorator.setMoveUpAction(button -> moveUpAction.accept(table));
            decorator.setMoveUpActionUpdater(event -> !table.isEditing());
        }
        if (moveDownAction != null) {
            tableSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            decorator.setMoveDownAction(button -> moveDownAction.accept(table));
            decorator.setMoveDownActionUpdater(event -> !table.isEditing());
        }

        // Changing the cell editor means editing has started or stopped, so the toolbar is
        // refreshed at once to re-run the updaters above.
        table.addPropertyChangeListener("tableCellEditor",
                evt -> decorator.getActionsPanel().getToolbar().updateActionsImmediately());
        return decorator.createPanel();
    }

    /**
     * The root component of a page, which exposes the panel that holds the page's settings.
     */
    protected abstract static class RootPanel extends JPanel {
        @NotNull
        public abstract JPanel getSettingsPanel();
    }

    protected static class SettingsPanel extends RootPanel {
        protected SettingsPanel(int boxLayoutAxis) {
            this.setLayout(new BoxLayout(this, boxLayoutAxis));
        }

        protected SettingsPanel(@NotNull LayoutManager layout) {
            this.setLayout(layout);
        }

        @NotNull
        @Override
        public JPanel getSettingsPanel() {
            // A SettingsPanel is its own settings panel, so content added to it goes straight into
            // the root.
            return this;
        }
    }
}
