/*
 * One entry of the columns submenu, built with a snapshot of whether the column is shown. Running
 * it asks the form for the opposite state; the form saves that choice in the grid state and
 * rebuilds the table's columns.
 */
package com.pelsatec.intellij.actions.gridpopup;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.pelsatec.intellij.WarningsModel;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;

import org.jetbrains.annotations.NotNull;

/**
 * Shows or hides one optional column of the warnings table; a check mark tells that it is shown.
 */
class ShowColumnAction extends AnAction {
    @NotNull
    private final WarningsModel.Column column;
    /**
     * A snapshot taken when the submenu opened. The group builds new instances on each opening, so
     * the snapshot matches the table when the item is clicked.
     */
    private final boolean visible;

    ShowColumnAction(@NotNull WarningsModel.Column column, boolean visible) {
        super(column.menuTitle);
        this.column = column;
        this.visible = visible;
        getTemplatePresentation().setIcon(visible ? AllIcons.Actions.Checked : null);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final PelsaTecWarningsForm form = GridPopupAction.getForm(e);
        if (form != null) {
            form.setColumnVisible(column, !visible);
        }
    }
}
