/*
 * Describes a column, and configureTableColumn applies it to a Swing TableColumn. The header and
 * the resizable flag are always set, while the width and the editor are set only when given.
 */
package com.pelsatec.intellij.ui.util;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Width, header and editor of a table column. A width of 0 leaves the column's width free.
 */
public interface TableColumnConfiguration {
    int getWidth();

    boolean isResizable();

    @NotNull
    Object getHeaderTitle();

    @Nullable
    TableCellEditor getTableCellEditor();

    static void configureTableColumn(@NotNull TableColumn tableColumn, @NotNull TableColumnConfiguration configuration) {
        tableColumn.setHeaderValue(configuration.getHeaderTitle());
        tableColumn.setResizable(configuration.isResizable());
        // A positive width sets the minimum, maximum and preferred widths to the same value,
        // fixing the column at that width whatever the resizable flag says; for example, 40 gives
        // exactly 40.
        if (configuration.getWidth() > 0) {
            tableColumn.setMinWidth(configuration.getWidth());
            tableColumn.setMaxWidth(configuration.getWidth());
            tableColumn.setPreferredWidth(configuration.getWidth());
        }
        // A null editor leaves the column's current editor in place.
        if (configuration.getTableCellEditor() != null) {
            tableColumn.setCellEditor(configuration.getTableCellEditor());
        }
    }
}
