/*
 * A one-column table model over a list it does not copy. Adding, setting and refilling through the
 * model fire the matching table events. A change made to the list from outside the model fires no
 * event.
 */
package com.pelsatec.intellij.ui.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;

/**
 * A one-column table of masks over its own list.
 */
public class ExcludesModel extends AbstractTableModel {
    @NotNull
    private final List<String> elements;

    public ExcludesModel(@NotNull List<String> elements) {
        // Keeps the caller's list itself, and getElements returns that same list.
        this.elements = elements;
    }

    @NotNull
    public List<String> getElements() {
        return elements;
    }

    @NotNull
    public String getElement(int index) {
        return elements.get(index);
    }

    public void addElement(@NotNull String element) {
        elements.add(element);
        // The new row's index is size minus 1; for example, adding to 3 elements reports row 3 as
        // inserted.
        fireTableRowsInserted(elements.size() - 1, elements.size() - 1);
    }

    public void setElement(int index, @NotNull String element) {
        elements.set(index, element);
        fireTableRowsUpdated(index, index);
    }

    public void fillModelFrom(@NotNull List<String> newElements) {
        // Copies first, so passing this model's own list from getElements is not emptied by clear
        // before it is re-added.
        final List<String> copy = new ArrayList<>(newElements);
        elements.clear();
        elements.addAll(copy);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return elements.size();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The column index is ignored because there is only one column.
        return elements.get(rowIndex);
    }
}
