/*
 * The selection is ignored. The action works on the code given at construction, which is the
 * clicked row's rule. It switches that rule off in the warning configuration, then filters again;
 * the form's rule check then drops every row with that code.
 */
package com.pelsatec.intellij.actions.gridpopup;

import com.pelsatec.intellij.WarningDescription;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.warnings.Warning;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Disables the rule of the clicked warning, which hides all its warnings.
 */
class HideAllRuleAction extends GridPopupAction {
    @NotNull
    private final String code;

    HideAllRuleAction(@NotNull String code) {
        super("Hide all " + code + " warnings");
        this.code = code;
    }

    @Override
    void actionPerformed(@NotNull PelsaTecWarningsForm form, @NotNull List<Warning> selectedWarnings) {
        form.getPelsaTec().getWarningConfiguration().setWarningEnabled(new WarningDescription(code, ""), false);
        form.updateFilters();
    }
}
