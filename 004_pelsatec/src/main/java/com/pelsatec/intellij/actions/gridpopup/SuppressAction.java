package com.pelsatec.intellij.actions.gridpopup;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.warnings.Warning;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the selected warnings to the plugin's suppress base, where the edition can suppress
 * warnings before an analysis was started from the IDE.
 */
class SuppressAction extends GridPopupAction {
    SuppressAction() {
        super(UIBundle.message("grid.popup.suppress.base"));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
        final PelsaTecWarningsForm form = getForm(e);
        e.getPresentation().setVisible(form != null && form.getPelsaTec().canSuppressWarningsBeforeLaunchAnalysisFromIDE());
    }

    @Override
    void actionPerformed(@NotNull PelsaTecWarningsForm form, @NotNull List<Warning> selectedWarnings) {
        form.getPelsaTec().suppressWarnings(selectedWarnings);
    }
}
