/*
 * Contract for the table model of the plugin's warnings list. Besides TableModel, it adds, clears
 * and removes Warning rows, maps a WarningPosition to a file, document and line, and fires cell
 * and data change events. The Column enum gives each column its menu title, header, width and a
 * function that reads the cell from a Warning. It also says which columns are required and which
 * are shown at first.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.WarningGroup;
import com.pelsatec.intellij.ui.util.TableColumnConfiguration;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningPosition;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows of the plugin's warnings table. Column order sets the table's column indexes, because
 * getValueAt looks up Column.values() by index.
 */
public interface WarningsModel extends TableModel {
    /**
     * These icons load from the classpath when the interface is initialized. FAVORITE also uses
     * the checked icon as its column header.
     */
    ImageIcon FAVORITE_CHECKED_ICON = new ImageIcon(WarningsModel.class.getResource("/icons/icoFavoriteChecked.png"));
    ImageIcon FAVORITE_UNCHECKED_ICON = new ImageIcon(WarningsModel.class.getResource("/icons/icoFavoriteUnchecked.png"));
    ImageIcon FALSE_ALARM_ICON = new ImageIcon(WarningsModel.class.getResource("/icons/icoFalseAlarm.png"));

    enum Column implements TableColumnConfiguration {
        /**
         * The LEVEL header is an empty string while its menu title stays Level. A width of 3 keeps
         * the column narrow and fixed.
         */
        LEVEL("Level", "", w -> w.level, 3),
        /**
         * Boolean.TRUE.equals treats a null favorite flag as unchecked.
         */
        FAVORITE("Favorite", FAVORITE_CHECKED_ICON, w -> Boolean.TRUE.equals(w.favorite) ? FAVORITE_CHECKED_ICON : FAVORITE_UNCHECKED_ICON, 25),
        CODE("Code", w -> w.code, 75),
        /**
         * A missing or zero CWE gives a null cell, so only warnings with a CWE show a link.
         */
        CWE("CWE", w -> w.cwe == null || w.cwe == 0 ? null : "<html><u>CWE-" + w.cwe + "</u></html>", 75),
        /**
         * MESSAGE and POSITION use the two-argument constructor, giving width 0. That makes them
         * the only resizable columns.
         */
        MESSAGE("Message", w -> w.message),
        /**
         * A null project list gives an empty cell, and projects a and b give "a, b".
         */
        PROJECTS("Projects", w -> w.projects == null ? "" : String.join(", ", w.projects), 150),
        POSITION("Position", w -> Warning.getPositionsString(w.positions)),
        /**
         * Any value but TRUE gives a null cell, so an icon appears only on rows marked as false
         * alarms.
         */
        FALSE_ALARM("False Alarm", FALSE_ALARM_ICON, w -> Boolean.TRUE.equals(w.falseAlarm) ? FALSE_ALARM_ICON : null, 25);

        @NotNull
        public final String menuTitle;
        /**
         * Typed Object so the header can be either text or an icon, as FAVORITE and FALSE_ALARM
         * pass.
         */
        @NotNull
        public final Object headerTitle;
        public final int width;
        @NotNull
        final Function<Warning, Object> getter;

        /**
         * A width of 0 leaves the column resizable.
         */
        Column(@NotNull String title, @NotNull Function<Warning, Object> getter) {
            this(title, title, getter, 0);
        }

        Column(@NotNull String title, @NotNull Function<Warning, Object> getter, int width) {
            this(title, title, getter, width);
        }

        /**
         * The getter comes before the width here, unlike the order in which the fields are
         * declared.
         */
        Column(@NotNull String menuTitle, @NotNull Object headerTitle, @NotNull Function<Warning, Object> getter, int width) {
            this.menuTitle = menuTitle;
            this.headerTitle = headerTitle;
            this.getter = getter;
            this.width = width;
        }

        public Object get(@NotNull Warning warning) {
            return getter.apply(warning);
        }

        /**
         * CODE, LEVEL, MESSAGE and POSITION are required. isVisibleByDefault adds FAVORITE, so
         * five columns show at first while CWE, PROJECTS and FALSE_ALARM stay hidden.
         */
        public boolean isRequired() {
            switch (this) {
                case CODE:
                case LEVEL:
                case MESSAGE:
                case POSITION:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isVisibleByDefault() {
            return isRequired() || this == FAVORITE;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public boolean isResizable() {
            return width == 0;
        }

        @NotNull
        @Override
        public Object getHeaderTitle() {
            return headerTitle;
        }

        @Nullable
        @Override
        public TableCellEditor getTableCellEditor() {
            // No column supplies an editor.
            return null;
        }
    }

    /**
     * Rows that are no analyzer finding at a place in the code: the plugin's own status rows,
     * licence notices and the analyzer's failures. They have nothing to navigate to or to suppress.
     */
    static boolean isSpecialDiagnosticWithoutPositionsErrorCodes(@NotNull Warning warning) {
        // An analyzer code returns false unless its group is FAILS. Any code that is not an
        // analyzer code returns true.
        return !Warning.isAnalyzerErrorCode(warning.code) || warning.getGroup() == WarningGroup.FAILS;
    }

    void add(@NotNull Warning warning);

    void addCanceledWarning(@NotNull Warning warning);

    void addAllToModelList(@NotNull List<Warning> warnings);

    void clearWarningsWhere(@NotNull Predicate<Warning> warningDeleteCondition);

    void clearAllWarnings();

    void removeWarning(@NotNull Warning warning);

    @NotNull
    String getLine(@NotNull Document document, int line);

    int getLineHash(@NotNull Document document, int line);

    @Nullable
    VirtualFile getVirtualFile(@NotNull WarningPosition position);

    @Nullable
    Document getDocument(@NotNull WarningPosition position, boolean showSourceTreeRootDialogWarning);

    int findLine(@NotNull WarningPosition position);

    @NotNull
    Warning getWarningAtRow(int modelRowIndex);

    @NotNull
    List<Warning> getWarnings();

    void setParentTableModel(@NotNull JTable parentTableModel);

    int getCountVisibleWarnings();

    void add_ANALYZER_PROCESS_WAS_NOT_LAUNCHED();

    void add_NO_ISSUES_NotificationAndWarningIfNeed();

    void fireTableCellUpdated(int row, int column);

    void fireTableDataChanged();
}
