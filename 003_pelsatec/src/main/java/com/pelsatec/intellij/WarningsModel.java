/*
 * Holds static-analysis warnings as rows of a Swing table and relocates each warning's line in an
 * edited document. A set and a list are filled together: the set rejects repeats and the list
 * fixes row order. The synchronized methods add, loadWarnings, clearWarnings and remove change
 * both and then fire table events. The Column enum maps each column index to a value getter.
 * findLine compares line hashes against the warning's stored navigation hashes to find where its
 * code line now sits.
 */
package com.pelsatec.intellij;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.warnings.NavigationInfo;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningPosition;
import com.pelsatec.warnings.WarningsSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("MagicNumber")
public class WarningsModel extends AbstractTableModel {
    @NotNull private final Project mProject;

    /**
     * Declaration order matters: getValueAt selects a column by its ordinal, so reordering
     * constants reorders table columns. LEVEL has an empty header and width 3. FAVORITE and
     * FALSE_ALARM use icon labels as headers.
     */
    public enum Column {
        LEVEL("Level", "", w -> w.level, 3),
        FAVORITE("Favorite", favoriteCheckedLabel, w -> w.favorite ? favoriteCheckedIcon : favoriteUncheckedIcon, 25),
        CODE("Code", w -> w.code, 75),
        CWE("CWE", w -> w.cwe == 0 ? null : "<html><u>CWE-" + w.cwe + "</html></u>", 75),
        MESSAGE("Message", w -> w.message),
        POSITION("Position", w -> w.positions),
        FALSE_ALARM("False Alarm", falseAlarmLabel, w -> w.falseAlarm ? falseAlarmIcon : emptyIcon, 25);

        @NotNull public final String menuTitle;
        @NotNull public final Object headerTitle;
        public final int width;
        @NotNull private final Function<Warning, Object> getter;

        /**
         * Width 0 and a header equal to the menu title.
         */
        Column(@NotNull String n, @NotNull Function<Warning, Object> fn) {
            this(n, n, fn, 0);
        }

        Column(@NotNull String n, @NotNull Function<Warning, Object> fn, int width) {
            this(n, n, fn, width);
        }

        Column(@NotNull String n, @NotNull Object t, @NotNull Function<Warning, Object> fn, int width) {
            menuTitle = n;
            headerTitle = t;
            getter = fn;
            this.width = width;
        }

        /**
         * Used outside the table model, where getter itself is private to this enum.
         */
        public Object get(@NotNull Warning warning) {
            return getter.apply(warning);
        }

        /**
         * CODE, LEVEL, MESSAGE and POSITION are the required columns.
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

        /**
         * Required columns plus FAVORITE, five in all.
         */
        public boolean isVisibleByDefault() {
            return isRequired() || this == FAVORITE;
        }
    }

    /**
     * mWarnings and mWarningsList are meant to hold the same warnings; the list gives row order.
     */
    @NotNull private final WarningsSet mWarnings = new WarningsSet();
    @NotNull private List<Warning> mWarningsList = new ArrayList<>();
    @NotNull private final PelsaTecPlugin mPelsaTec;

    public WarningsModel(@NotNull PelsaTecPlugin pelsaTec) {
        mPelsaTec = pelsaTec;
        mProject = pelsaTec.getProject();
    }

    /**
     * NO_SOURCES_FOUND only raises a non-important notification and never becomes a row.
     */
    public synchronized void add(@NotNull Warning warning) {
        if (warning.equals(Warning.NO_SOURCES_FOUND)) {
            new Notification("PVS-Studio",
                    "<b>PVS-Studio</b>",
                    warning.message,
                    NotificationType.INFORMATION,
                    null
            ).setImportant(false).notify(mProject);
            return;
        }

        // The list grows only when the set's add returns true, keeping both collections in step.
        // For example, a list going from 4 to 5 entries fires an insert for row 4 alone.
        if (mWarnings.add(warning)) {
            mWarningsList.add(warning);
            fireTableRowsInserted(mWarningsList.size() - 1, mWarningsList.size() - 1);
        }
    }

    /**
     * Suppressed warnings are removed from the caller's set itself before it is copied in.
     */
    @SuppressWarnings("JdkObsolete")
    public synchronized void loadWarnings(@NotNull WarningsSet ws) {
        //apply suppressions
        ws.removeIf(mPelsaTec.getSuppressBase()::isSuppressed);

        // A set that is empty, or has one or two warnings all coded RENEW or UPDATE, counts as
        // having no real issues. NO_ISSUES is then added as a row and announced. For example, a
        // lone RENEW warning yields two rows.
        if (ws.isEmpty() || (ws.size() < 3
                && ws.stream().allMatch(w -> w.code.equals("RENEW") || w.code.equals("UPDATE")))) {
            ws.add(Warning.NO_ISSUES);
            new Notification("PVS-Studio",
                    "<b>PVS-Studio</b>",
                    Warning.NO_ISSUES.message,
                    NotificationType.INFORMATION,
                    null
            ).setImportant(false)
                    .notify(mProject);
        }

        // The old contents are replaced, not merged, and a full data-changed event follows.
        mWarnings.clear();
        mWarningsList.clear();
        mWarnings.addAll(ws);
        mWarningsList.addAll(ws);

        fireTableDataChanged();
    }

    public synchronized void clearWarnings() {
        mWarnings.clear();
        mWarningsList.clear();
        fireTableDataChanged();
    }

    @Override
    @Nullable
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final List<Warning> list = mWarningsList;
        // A row index past the list end yields null instead of throwing.
        if (rowIndex < list.size()) {
            return Column.values()[columnIndex].getter.apply(list.get(rowIndex));
        } else {
            return null;
        }
    }

    @Override
    public int getRowCount() {
        return mWarningsList.size();
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }

    /**
     * line is 1-based; the document's offsets are 0-based, hence line - 1.
     */
    public String getLine(Document document, int line) {
        int startLine = document.getLineStartOffset(line - 1);
        int endLine = document.getLineEndOffset(line - 1);

        return document.getText(new TextRange(startLine, endLine));
    }

    public int getLineHash(Document document, int line) {
        return Warning.getHashCodePVS(getLine(document, line));
    }

    /**
     * Scans outward from curLine, checking the line below (curLine + i) and above (curLine - i)
     * for i from 0 to linesToSearch. It returns at once on a line whose hash equals currentLine.
     * Meanwhile the first non-zero previousLine match aims at the line after it, or a nextLine
     * match at the line before. Only the first such neighbour counts. If no exact match appears,
     * the result is that target, or curLine when none was found.
     */
    private int findLineBasic(Document document, int curLine, int linesToSearch, NavigationInfo navigation){
        int discoveredLine = -1;
        boolean searchForNeighbours = true;
        int lineToGo = curLine;

        for (int i = 0; i <= linesToSearch; i++) {
            if (curLine + i < document.getLineCount()) {
                discoveredLine = curLine + i;
                int hash = getLineHash(document, discoveredLine);

                if (hash == navigation.currentLine) {
                    return discoveredLine;
                }
                if (hash == navigation.previousLine && navigation.previousLine != 0 &&
                        searchForNeighbours && curLine + i + 1 < document.getLineCount()) {
                    lineToGo = curLine + i + 1;
                    searchForNeighbours = false;
                }
                if (hash == navigation.nextLine && navigation.nextLine != 0 &&
                        searchForNeighbours && curLine + i - 1 < document.getLineCount() && curLine + i - 1 >= 1) {
                    lineToGo = curLine + i - 1;
                    searchForNeighbours = false;
                }
            }

            if (curLine - i >= 1) {
                discoveredLine = curLine - i;
                int hash = getLineHash(document, discoveredLine);

                if (hash == navigation.currentLine) {
                    return discoveredLine;
                }
                if (hash == navigation.previousLine && navigation.previousLine != 0 &&
                        searchForNeighbours &&  curLine - i + 1 >= 1 && curLine - i + 1 < document.getLineCount()) {
                    lineToGo = curLine - i + 1;
                    searchForNeighbours = false;
                }
                if (hash == navigation.nextLine && navigation.nextLine != 0 &&
                        searchForNeighbours && curLine - i - 1 >= 1) {
                    lineToGo = curLine - i - 1;
                    searchForNeighbours = false;
                }
            }

            if (i == linesToSearch) {
                discoveredLine = lineToGo;
            }
        }

        return discoveredLine;
    }

    /**
     * Hashes of scanned lines go into lineHashes at index linesToSearch + offset, so index
     * linesToSearch is curLine itself. Slots for lines outside the document stay 0. An exact
     * currentLine match returns immediately. Otherwise a line is accepted only when the line above
     * it matches previousLine and the line below matches nextLine.
     */
    private int findLineAlternative(Document document, int curLine, int linesToSearch, NavigationInfo navigation){
        int discoveredLine = -1;
        boolean searchForNeighbours = true;

        int[] lineHashes = new int[(linesToSearch + 1) * 2];

        for (int i = 0; i <= linesToSearch; i++) {
            if (curLine + i < document.getLineCount()) {
                discoveredLine = curLine + i;
                int hash = getLineHash(document, discoveredLine);
                lineHashes[linesToSearch + i] = hash;

                if (hash == navigation.currentLine) {
                    return discoveredLine;
                }
            }

            if (curLine - i >= 1) {
                discoveredLine = curLine - i;
                int hash = getLineHash(document, discoveredLine);
                lineHashes[linesToSearch - i] = hash;

                if (hash == navigation.currentLine) {
                    return discoveredLine;
                }
            }

            if (i == linesToSearch) {
                //look for neighbours stage.
                //Search for pair of lines matching nextLine and previousLine in lineHashes array.
                //Set discoveredLine to the line between the matching previousLine and nextLine.

                //for NavigationInfo.EMPTY and Warning.NO_ISSUES or not initialized NavigationInfo (0 previousLine)
                if (navigation.previousLine == 0) {
                    discoveredLine = curLine;
                    return discoveredLine;
                }

                // For offset j, indices (linesToSearch+1)+j and (linesToSearch-1)+j are lines
                // curLine+j+1 and curLine+j-1, so curLine+j lies between them. With linesToSearch
                // 10 and j 2, slots 13 and 11 give line curLine+2. The line below is tried before
                // the line above.
                for (int j = 1; j < linesToSearch - 1; j++) {
                    if (lineHashes[(linesToSearch + 1) + j] == navigation.nextLine &&
                            lineHashes[(linesToSearch - 1) + j] == navigation.previousLine) {
                        discoveredLine = curLine + j;
                        searchForNeighbours = false;
                        break;
                    }

                    if (lineHashes[(linesToSearch + 1) - j] == navigation.nextLine &&
                            lineHashes[(linesToSearch - 1) - j] == navigation.previousLine) {
                        discoveredLine = curLine - j;
                        searchForNeighbours = false;
                        break;
                    }
                }

                //no neighbours found. Fallback to the original line.
                if (searchForNeighbours) {
                    discoveredLine = curLine;
                }
            }
        }

        return discoveredLine;
    }

    @Nullable
    public VirtualFile getVirtualFile(@NotNull WarningPosition position) {
        // Optional.map turns a null file path or an unresolved path into empty, so either case
        // gives null.
        return Optional.of(position)
                .map(p -> p.getFile(mPelsaTec.getConfig()))
                .map(LocalFileSystem.getInstance()::findFileByPath)
                .orElse(null);
    }

    @Nullable
    public Document getDocument(@NotNull WarningPosition position) {
        final VirtualFile vf = getVirtualFile(position);
        if (vf == null) return null;
        // The document manager may also return null here.
        return FileDocumentManager.getInstance().getDocument(vf);
    }

    /**
     * Returns -1 when there is no position or no document, and the stored line unchanged when no
     * navigation info exists.
     */
    public int findLine(@Nullable WarningPosition position) {
        if (position == null) {
            return -1;
        }

        NavigationInfo navigation = position.navigation;
        if (navigation == null) {
            return position.line;
        }

        Document document = getDocument(position);
        if (document != null) {
            // Clamps a stored line past the end to the last line, as documents can shrink after
            // analysis.
            int curLine = Math.min(position.line, document.getLineCount());

            int curLineHash = getLineHash(document, curLine);

            int linesToSearch = 10;
            if (curLineHash == navigation.currentLine) {
                return curLine;
            }

            // When nextLine and previousLine hash alike, a single neighbour match can't tell which
            // side the warning is on. The alternative search needs both neighbours as a pair.
            if (navigation.nextLine != navigation.previousLine &&
                    !navigation.equals(NavigationInfo.EMPTY)) {
                return findLineBasic(document, curLine, linesToSearch, navigation);
            }

            return findLineAlternative(document, curLine, linesToSearch, navigation);
        }

        return -1;
    }

    @NotNull
    public Warning getWarningAtRow(int row) {
        return mWarningsList.get(row);
    }

    @NotNull
    public WarningsSet getWarnings() {
        return mWarnings;
    }

    @NotNull
    public Collection<Warning> getWarningsCollection() {
        return mWarningsList;
    }

    @NotNull
    public Project getProject() {
        return mProject;
    }

    /**
     * indices are row positions in the current list. Their warnings leave the set first, while the
     * old list still maps them. A new list then keeps the other rows in order. For example,
     * removing {1, 3} from five rows leaves old rows 0, 2 and 4.
     */
    public synchronized void remove(@NotNull Set<Integer> indices) {
        if (indices.isEmpty()) return;

        indices.stream().map(mWarningsList::get).forEach(mWarnings::remove);
        List<Warning> newWarningsList = new ArrayList<>(mWarnings.size());
        for (int i = 0; i < mWarningsList.size(); i++) {
            if (!indices.contains(i)) {
                newWarningsList.add(mWarningsList.get(i));
            }
        }
        mWarningsList = newWarningsList;

        fireTableDataChanged();
    }


    /**
     * Icons are loaded from classpath resources. emptyIcon leaves the false-alarm cell blank for
     * ordinary warnings.
     */
    private static final ImageIcon favoriteCheckedIcon = new ImageIcon(
            Column.class.getResource("/icons/icoFavoriteChecked.png"));
    private static final ImageIcon favoriteUncheckedIcon = new ImageIcon(
            Column.class.getResource("/icons/icoFavoriteUnchecked.png"));
    private static final ImageIcon falseAlarmIcon = new ImageIcon(
            Column.class.getResource("/icons/icoFalseAlarm.png"));
    private static final ImageIcon emptyIcon = new ImageIcon();

    /**
     * These labels serve as the FAVORITE and FALSE_ALARM column headers.
     */
    private static final JLabel favoriteCheckedLabel = new JLabel(favoriteCheckedIcon);
    private static final JLabel falseAlarmLabel = new JLabel(falseAlarmIcon);
}
