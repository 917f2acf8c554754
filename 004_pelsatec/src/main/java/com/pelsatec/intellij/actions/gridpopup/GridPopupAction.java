/*
 * Subclasses implement only the form-level actionPerformed. This base finds the project's warnings
 * form from the event and enables the item only while the table has a selected row. When the item
 * runs, it passes the selected warnings in view order, already mapped to model rows.
 */
package com.pelsatec.intellij.actions.gridpopup;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.PelsaTecWarningsFormFactory;
import com.pelsatec.warnings.Warning;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An item of the warnings table's context menu: it works on the rows selected in the project's
 * warnings form and is disabled while none is selected.
 */
abstract class GridPopupAction extends AnAction {
    GridPopupAction(@NotNull String text) {
        super(text);
    }

    @Nullable
    static PelsaTecWarningsForm getForm(@NotNull AnActionEvent e) {
        final Project project = e.getProject();
        // Null without a project, or when the factory returns no form; callers then do nothing.
        return project == null ? null : PelsaTecWarningsFormFactory.getPelsaTecWarningsForm(project);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        final PelsaTecWarningsForm form = getForm(e);
        // Reevaluated each time the menu is updated, so the item follows the current selection.
        e.getPresentation().setEnabled(form != null && form.getTable().getSelectedRowCount() > 0);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final PelsaTecWarningsForm form = getForm(e);
        if (form != null) {
            actionPerformed(form, form.getSelectedWarnings());
        }
    }

    abstract void actionPerformed(@NotNull PelsaTecWarningsForm form, @NotNull List<Warning> selectedWarnings);
}
