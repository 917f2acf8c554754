/*
 * Context-menu item that hands the clipboard work to the form. The selected-warnings list passed
 * in goes unused, because copySelectedWarningsToClipboard reads the table selection itself.
 */
package com.pelsatec.intellij.actions.gridpopup;

import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.warnings.Warning;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the selected rows (code, message, positions) to the clipboard.
 */
class CopyAction extends GridPopupAction {
    CopyAction() {
        super(UIBundle.message("grid.popup.copy"));
    }

    @Override
    void actionPerformed(@NotNull PelsaTecWarningsForm form, @NotNull List<Warning> selectedWarnings) {
        form.copySelectedWarningsToClipboard();
    }
}
