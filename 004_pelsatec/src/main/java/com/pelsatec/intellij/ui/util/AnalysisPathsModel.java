/*
 * Backs a two-column Swing table of analysis paths: the first column shows whether each path is
 * included or excluded and is edited through a combo box, while the second shows the path text and
 * is read-only. Rows are TomlArrayElementInfo wrappers kept in a list the model owns, and each
 * cell is read by applying its column's getter to the wrapped value. Changing the mode rebuilds
 * the row by parsing a fresh TOML string, and rows added or replaced from outside are wrapped
 * through PluginSettingsWithToml in the same way.
 */
package com.pelsatec.intellij.ui.util;

import com.intellij.openapi.ui.ComboBox;
import com.pelsatec.intellij.PluginSettingsWithToml;
import com.pelsatec.intellij.toml.TomlArrayElementInfo;
import com.pelsatec.toml.format.parsers.AnalysisPath;
import com.pelsatec.toml.format.parsers.AnalysisPathType;
import com.pelsatec.toml.format.parsers.AnalysisPathsParser;
import com.pelsatec.toml.format.parsers.ExcludePath;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.DefaultCellEditor;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnalysisPathsModel extends AbstractTableModel {

    /**
     * Each constant's ordinal is its column index, so the model indexes values() directly and the
     * declaration order fixes the column order.
     */
    public enum Column implements TableColumnConfiguration {

        /**
         * The mode is read from the runtime type: an ExcludePath shows as EXCLUDE and any other
         * ValidAnalysisPath as INCLUDE.
         */
        ANALYSIS_PATH_TYPE("Analysis Mode", 125, ap -> (ap instanceof ExcludePath) ?
                AnalysisPathType.EXCLUDE : AnalysisPathType.INCLUDE, new DefaultCellEditor(new ComboBox<>(AnalysisPathType.values())) {
            {
                // Runs in the anonymous editor's initializer, so editing the mode starts only on a
                // double click.
                setClickCountToStart(2);
            }
        }),

        PATH_OR_PATH_MASK("Path", 0, AnalysisPath::getAnalysisPath, null);

        private final int width;
        private final boolean resizable;
        @NotNull
        private final String headerTitle;
        @Nullable
        private final TableCellEditor tableCellEditor;
        @NotNull
        private final Function<ValidAnalysisPath, Object> getter;

        Column(
                @NotNull final String headerTitle,
                final int width,
                @NotNull final Function<ValidAnalysisPath, Object> getter,
                @Nullable final TableCellEditor tableCellEditor
        ) {
            this.headerTitle = headerTitle;

            this.width = width;
            // A width of 0 means no fixed width, so Path (0) is resizable while Analysis Mode
            // (125) is not.
            resizable = this.width == 0;

            this.getter = getter;
            this.tableCellEditor = tableCellEditor;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public boolean isResizable() {
            return resizable;
        }

        @Override
        public @NotNull Object getHeaderTitle() {
            return headerTitle;
        }

        @Override
        public @Nullable TableCellEditor getTableCellEditor() {
            return tableCellEditor;
        }

    }

    @NotNull
    private final List<TomlArrayElementInfo<? extends ValidAnalysisPath>> validAnalysisPaths;

    /**
     * Copies the elements into the model's own list, so adding or removing rows does not change
     * the caller's list.
     */
    public AnalysisPathsModel(@NotNull final List<TomlArrayElementInfo<? extends ValidAnalysisPath>> elements) {
        validAnalysisPaths = new ArrayList<>();
        validAnalysisPaths.addAll(elements);
    }

    @Override
    public int getRowCount() {
        return validAnalysisPaths.size();
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }

    @Nullable
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Indices outside the table give null instead of an exception.
        if (!(rowIndex >= 0 && rowIndex < validAnalysisPaths.size() &&
                columnIndex >= 0 && columnIndex < Column.values().length))
            return null;

        return Column.values()[columnIndex].getter.apply(validAnalysisPaths.get(rowIndex).value());
    }

    @Override
    public void setValueAt(@NotNull final Object aValue, final int rowIndex, final int columnIndex) {
        if (!(rowIndex >= 0 && rowIndex < validAnalysisPaths.size() &&
                columnIndex >= 0 && columnIndex < Column.values().length))
            return;

        // Only the mode column is written and edits to other columns are dropped; aValue is cast
        // to AnalysisPathType, which is what the combo box supplies.
        if (columnIndex != Column.ANALYSIS_PATH_TYPE.ordinal())
            return;

        // The element is rebuilt from its TOML form so that the new mode yields the matching path type
        final AnalysisPathType analysisPathType = (AnalysisPathType) aValue;
        final String tomlStringNewValidAnalysisPath = ValidAnalysisPath.createTomlString(
                analysisPathType,
                validAnalysisPaths.get(rowIndex).value().getAnalysisPath()
        );

        // Removing and re-inserting at rowIndex keeps the row in place, with the parsed path
        // wrapped again at the specific section and user level.
        validAnalysisPaths.remove(rowIndex);
        validAnalysisPaths.add(
                rowIndex,
                PluginSettingsWithToml.createWithSpecificSectionAndUserLevel((ValidAnalysisPath) AnalysisPathsParser.INSTANCE.parse(tomlStringNewValidAnalysisPath))
        );
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        if (columnIndex == Column.ANALYSIS_PATH_TYPE.ordinal())
            return true;

        // Other columns fall back to AbstractTableModel, which reports them as not editable.
        return super.isCellEditable(rowIndex, columnIndex);
    }

    public void addElement(@NotNull final ValidAnalysisPath validAnalysisPath) {
        validAnalysisPaths.add(PluginSettingsWithToml.createWithSpecificSectionAndUserLevel(validAnalysisPath));
    }

    public void setElement(final int index, @NotNull final ValidAnalysisPath validAnalysisPath) {
        // Throws IndexOutOfBoundsException if index is not an existing row.
        validAnalysisPaths.set(index, PluginSettingsWithToml.createWithSpecificSectionAndUserLevel(validAnalysisPath));
    }

    public @NotNull TomlArrayElementInfo<? extends ValidAnalysisPath> getElement(final int index) {
        return validAnalysisPaths.get(index);
    }

    public @NotNull List<TomlArrayElementInfo<? extends ValidAnalysisPath>> getElements() {
        // Returns a read-only view that reflects later changes to the model but cannot modify it.
        return Collections.unmodifiableList(validAnalysisPaths);
    }

    public void fillModelFrom(@NotNull final List<TomlArrayElementInfo<? extends ValidAnalysisPath>> validAnalysisPaths) {
        this.validAnalysisPaths.clear();
        this.validAnalysisPaths.addAll(validAnalysisPaths);
    }

}
