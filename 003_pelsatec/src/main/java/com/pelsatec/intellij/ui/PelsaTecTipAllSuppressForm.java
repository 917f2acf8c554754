/*
 * Shows a tip offering to suppress all warnings when the warnings table grows past a row limit,
 * and saves the user's opt-out. showIfNeeded checks the saved grid state, the row count and a
 * session flag. It then calls isDontShowTip, which opens the dialog, makes the suppress-all button
 * on the owning form blink and returns the checkbox state.
 */
package com.pelsatec.intellij.ui;

import org.jetbrains.annotations.NotNull;

public class PelsaTecTipAllSuppressForm extends PelsaTecTipForm {

    private final PelsaTecWarningsForm mForm;
    public static final int THRESHOLD_WARNINGS = 1000;
    /**
     * Static, so every instance shares it. It is set before the dialog opens, so any later call in
     * the same run returns early.
     */
    private static boolean wasShownSuppressAllTipInCurrentSession = false;

    public PelsaTecTipAllSuppressForm(@NotNull PelsaTecWarningsForm pelsaTecWarningsForm) {
        super("/icons/tipSuppressAll.png",
              "It looks like you have a lots of warnings. You can ignore them all and get warnings only for new<br> and modified code. Click <a href='https://analyzer-docs.example/en/m/0032'>here</a> for details.",
              pelsaTecWarningsForm.getPelsaTec().getProject(),
              true);
        this.mForm = pelsaTecWarningsForm;
    }

    /**
     * Shown once a session, when the table holds more than THRESHOLD_WARNINGS rows and the grid
     * state still allows it; ticking "Don't show this again" turns it off for good.
     */
    public void showIfNeeded(@NotNull PelsaTecWarningsForm form) {
        final GridState gridState = form.getPelsaTec().getOrLoadGridState();
        // The row limit is exclusive: 1000 rows shows nothing, while 1001 rows shows the tip.
        if (wasShownSuppressAllTipInCurrentSession || !gridState.showTipSuppressAll
                || form.getModel().getRowCount() <= THRESHOLD_WARNINGS) {
            return;
        }
        wasShownSuppressAllTipInCurrentSession = true;
        if (isDontShowTip()) {
            gridState.showTipSuppressAll = false;
            gridState.save(form.getPelsaTec());
        }
    }

    public boolean isDontShowTip() {
        if(!dialog.isActive()) {
            dialog.setVisible(true);
            mForm.blinkingButtonSuppressAll();
            return this.dontCheckBox.isSelected();
        }
        return false;
    }
}
