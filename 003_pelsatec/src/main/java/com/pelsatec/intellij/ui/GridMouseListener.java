/*
 * Turns clicks on the warnings table into actions. Shift-clicks are ignored. A click in the
 * favorite column flips that warning's flag. A click in the code or CWE column opens the warning's
 * link in the system browser. Any other click records the row as the last one. A double click also
 * opens the warning's source and may switch off the suppress-all tip.
 */
package com.pelsatec.intellij.ui;

import com.pelsatec.intellij.WarningsModel;
import com.pelsatec.warnings.Warning;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.Optional;

public class GridMouseListener extends MouseAdapter {
    private final PelsaTecWarningsForm mForm;
    private final PelsaTecTipAllSuppressForm mTipForm;

    public GridMouseListener(PelsaTecWarningsForm pelsaTecWarningsForm, PelsaTecTipAllSuppressForm pelsaTecTipAllSuppressForm) {
        mForm = pelsaTecWarningsForm;
        mTipForm = pelsaTecTipAllSuppressForm;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Shift-clicks extend the table selection, so they do nothing here.
        if (e.isShiftDown()) {
            return;
        }
        // A click below the last row gives -1 and is ignored.
        int row = mForm.getTable().rowAtPoint(e.getPoint());
        if (row >= 0) {
            int column = mForm.getTable().columnAtPoint(e.getPoint());
            int modelRow = mForm.getTable().convertRowIndexToModel(row);
            // A negative view column is kept as it is, and since enum ordinals are never negative
            // it matches none of the checks below.
            int modelColumn = column < 0? column : mForm.getTable().convertColumnIndexToModel(column);
            if (modelColumn == WarningsModel.Column.FAVORITE.ordinal()) {
                Warning warning = mForm.getModel().getWarningAtRow(modelRow);
                // The cell update is fired at model coordinates, and the log is marked modified so
                // the changed favorite flag gets written back.
                warning.favorite = !warning.favorite;
                mForm.getPelsaTec().setLogIsModified();
                mForm.getModel().fireTableCellUpdated(modelRow, WarningsModel.Column.FAVORITE.ordinal());
                return;
            }
            // If the warning has no link, the desktop cannot browse, or browsing throws, control
            // falls through to the plain row handling below.
            if (modelColumn == WarningsModel.Column.CODE.ordinal()) {
                Warning warning = mForm.getModel().getWarningAtRow(modelRow);
                Optional<String> url = warning.getUrl();
                if (url.isPresent() && Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().browse(new URI(url.get()));
                        return;
                    } catch (Exception ex) {
                        // ignore it
                    }
                }
            }
            if (modelColumn == WarningsModel.Column.CWE.ordinal()) {
                Warning warning = mForm.getModel().getWarningAtRow(modelRow);
                Optional<String> url = warning.getUrlCWE();
                if (url.isPresent() && Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().browse(new URI(url.get()));
                        return;
                    } catch (Exception ex) {
                        // ignore it
                    }
                }
            }
            mForm.setLastRow(modelRow);
            // Even click counts (2, 4, ...) navigate, and a triple click does not.
            if (e.getClickCount() % 2 == 0) {
                mForm.navigate(modelRow, true);
                // The flag is cleared and saved only when more than 1000 warnings are loaded and
                // the tip form's "don't show" option is ticked.
                if (mTipForm != null && mForm.getGridState().showTipSuppressAll && mForm.getModel().getWarnings().size() > 1000 && mTipForm.isDontShowTip()) {
                    // dont show the popup again
                    mForm.getGridState().showTipSuppressAll = false;
                    mForm.getGridState().save();
                }
            }
        }
    }
}
