package com.pelsatec.intellij.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.ui.JBPopupMenu;
import com.pelsatec.intellij.PelsaTecConfiguration;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.WarningsModel;
import com.pelsatec.intellij.WarningsModelImpl;
import com.pelsatec.intellij.actions.gridpopup.GridPopupContextMenuActionGroup;
import com.pelsatec.intellij.utils.DesktopApi;
import com.pelsatec.intellij.utils.documentation.DocumentationUtils;
import com.pelsatec.warnings.Warning;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Слушатель событий мыши на таблице предупреждений
 */
public class GridMouseListener extends MouseAdapter {
    @NotNull
    private final PelsaTecWarningsForm mForm;
    @NotNull
    private final PelsaTecTipAllSuppressForm mPelsaTecTipAllSuppressForm;

    public GridMouseListener(@NotNull PelsaTecWarningsForm pelsaTecWarningsForm,
                             @NotNull PelsaTecTipAllSuppressForm pelsaTecTipAllSuppressForm) {
        super();
        mForm = pelsaTecWarningsForm;
        mPelsaTecTipAllSuppressForm = pelsaTecTipAllSuppressForm;
    }

    /**
     * Вызывается при щелчке мышью по таблице предупреждений
     *
     * @param mouseEvent событие мыши
     *
     * @see GridPopupContextMenuActionGroup
     */
    @Override
    public void mouseClicked(@NotNull MouseEvent mouseEvent) {
        if (!mForm.formTableMouseListenersIsEnabled()) {
            return;
        }

        // щелчки с зажатыми Shift или Ctrl не обрабатываем
        if (mouseEvent.isShiftDown() || mouseEvent.isControlDown()) {
            return;
        }

        // индекс отображаемой в таблице строки, в которой находится точка, или -1
        final var clickedViewRowIndex = mForm.getTable().rowAtPoint(mouseEvent.getPoint());

        // A right click is handled before the row check, so clicking outside the rows still opens
        // the menu, after clearing the selection.
        if (isRightClick(mouseEvent)) {
            final var selectedRowsViewIndexes = mForm.getTable().getSelectedRows();
            showPluginTableContextMenu(mouseEvent, clickedViewRowIndex, selectedRowsViewIndexes);
            return;
        }

        if (clickedViewRowIndex < 0) {
            return;
        }

        final var viewColumnIndex = mForm.getTable().columnAtPoint(mouseEvent.getPoint());
        if (viewColumnIndex < 0) {
            return;
        }

        // переводим индекс отображаемой строки в индекс строки модели
        final var modelRowIndex = mForm.getTable().convertRowIndexToModel(clickedViewRowIndex);
        if (modelRowIndex < 0) {
            return;
        }

        final var selectedWarning = mForm.getModel().getWarningAtRow(modelRowIndex);

        // был ли совершен двойной щелчок
        final var isDoubleClick = isDoubleClick(mouseEvent);
        final var modelColumnIndex = mForm.getTable().convertColumnIndexToModel(viewColumnIndex);

        // нажали на звезду (избранное)
        if (modelColumnIndex == WarningsModel.Column.FAVORITE.ordinal()) {
            // Only the first click of a double click toggles the flag. The second click has a
            // count of 2 and is skipped, so the flag is not toggled back.
            if (isDoubleClick) {
                return;
            }
            // все предупреждения отфильтрованы
            if (mForm.getModel().getWarnings().contains(WarningsModelImpl.ALL_FILTERED)) {
                return;
            }

            // переключаем признак избранного; если он не задан, включаем его
            selectedWarning.favorite = selectedWarning.favorite == null ? true : !selectedWarning.favorite;
            mForm.getPelsaTec().setLogIsModified();
            mForm.getModel().fireTableCellUpdated(modelRowIndex, WarningsModel.Column.FAVORITE.ordinal());
        }
        // нажали на код диагностики
        else if (modelColumnIndex == WarningsModel.Column.CODE.ordinal()) {
            // The link is opened on the first click only, so a double click does not open it
            // twice.
            if (isDoubleClick) {
                return;
            }

            openDiagnosticDocumentationInBrowser(selectedWarning);
        }
        // нажали на CWE
        else if (modelColumnIndex == WarningsModel.Column.CWE.ordinal()) {
            if (isDoubleClick) {
                return;
            }

            selectedWarning.getUrlCWE().ifPresent(url -> DesktopApi.tryDesktopBrowse(url, mForm.getPelsaTec().getProject()));
        }
        // нажали на любую другую колонку
        else {
            // устанавливаем индекс выделенной строки
            mForm.setLastModelRowIndex(modelRowIndex);

            if (isDoubleClick) {
                // Warnings without positions have nothing to navigate to, so their documentation
                // is opened instead.
                if (WarningsModel.isSpecialDiagnosticWithoutPositionsErrorCodes(selectedWarning)) {
                    openDiagnosticDocumentationInBrowser(selectedWarning);
                } else {
                    mForm.navigate(modelRowIndex, true);
                    mPelsaTecTipAllSuppressForm.showIfNeeded(mForm);
                }
                return;
            }
        }
    }

    /**
     * Показываем контекстное меню (вызовом экшена)
     *
     * @param mouseEvent
     * @param clickedViewRowIndexForShowTableContextMenu
     * @param selectedRowsViewIndexes
     *
     * @see GridPopupContextMenuActionGroup
     */
    private void showPluginTableContextMenu(@NotNull MouseEvent mouseEvent,
                                            int clickedViewRowIndexForShowTableContextMenu,
                                            int @NotNull [] selectedRowsViewIndexes) {
        // No menu is shown while only the ALL_FILTERED placeholder is listed.
        if (mForm.getModel().getWarnings().contains(WarningsModelImpl.ALL_FILTERED)) {
            return;
        }

        // A right click on a row outside the selection replaces the selection with that row. A
        // right click on a selected row keeps the whole multi-selection.
        if (clickedViewRowIndexForShowTableContextMenu < 0) {
            // щелчок вне строк - снимаем выделение
            mForm.getTable().clearSelection();
        } else if (!ArrayUtils.contains(selectedRowsViewIndexes, clickedViewRowIndexForShowTableContextMenu)) {
            mForm.getTable().setRowSelectionInterval(clickedViewRowIndexForShowTableContextMenu,
                                                     clickedViewRowIndexForShowTableContextMenu);
        }

        final var pluginTableContextMenuActionGroup =
                (GridPopupContextMenuActionGroup) ActionManager
                        .getInstance()
                        .getAction("PVS-Studio.GridPopupContextMenu");
        // The clicked row index is handed to the action group before the menu is shown; it may be
        // -1.
        pluginTableContextMenuActionGroup.setClickedForShowContextMenuViewRowIndex(
                clickedViewRowIndexForShowTableContextMenu);

        JBPopupMenu.showByEvent(mouseEvent, GridPopupContextMenuActionGroup.SHOW_CONTEXT_MENU_PLACE,
                                pluginTableContextMenuActionGroup);
    }

    /**
     * @param e
     *
     * @return был ли щелчок правой кнопкой мыши
     *
     * @see #mouseClicked(MouseEvent)
     */
    private static boolean isRightClick(@NotNull MouseEvent e) {
        return SwingUtilities.isRightMouseButton(e);
    }

    /**
     * @return был ли щелчок двойным
     *
     * @see #mouseClicked(MouseEvent)
     */
    public static boolean isDoubleClick(@NotNull MouseEvent e) {
        // Exactly two, so a triple click does not count as a double click.
        return e.getClickCount() == 2;
    }

    /**
     * Opens the documentation of the warning's diagnostic, offline or online depending on the settings.
     *
     * @param warning the warning whose diagnostic documentation is opened
     */
    private void openDiagnosticDocumentationInBrowser(@NotNull final Warning warning) {
        @NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin = mForm.getPelsaTec();
        // Offline documentation is used if either the plugin setting or the configuration asks for
        // it.
        if (pelsaTecPlugin.getUseOfflineDocumentation() || PelsaTecConfiguration.isOffline()) {
            DocumentationUtils.getOfflineDocManagerFromPlatform().open(warning, pelsaTecPlugin);
        } else {
            DocumentationUtils.openOnlineDocumentation(warning, pelsaTecPlugin);
        }
    }
}
