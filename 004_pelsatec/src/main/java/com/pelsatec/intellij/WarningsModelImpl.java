/*
 * Keeps analyzer warnings in a Swing table model and maps a warning's recorded position onto the
 * current text of its source file. Each warning is held twice: mWarnings rejects duplicates, and
 * mWarningsList fixes row order. The synchronized mutators update both, then fire the matching
 * table event so an attached JTable refreshes. findLine resolves the file through getVirtualFile
 * and getDocument, then compares getLineHash results with the hashes in NavigationInfo, scanning
 * up to LINES_TO_SEARCH lines each side when the stored line no longer matches. Reads such as
 * getValueAt, getRowCount and getWarnings are not synchronized.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.warnings.NavigationInfo;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;
import com.pelsatec.warnings.WarningsSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WarningsModelImpl extends AbstractTableModel implements WarningsModel {
    /**
     * Fixed status warnings. Apart from ALL_FILTERED they carry an empty code; addCanceledWarning
     * places such a status warning in the first row.
     */
    public static final Warning ANALYSIS_CANCELED = new Warning("", UIBundle.message("analysis_canceled"), WarningLevel.LEVEL_1);
    public static final Warning ANALYZER_REPORT_LOADING_CANCELED =
            new Warning("", UIBundle.message("analyzer_report_loading_canceled"), WarningLevel.LEVEL_1);
    public static final Warning SUPPRESSION_CANCELED = new Warning("", UIBundle.message("suppression_canceled"), WarningLevel.LEVEL_1);
    public static final Warning SUPPRESS_ALL_CANCELED = new Warning("", UIBundle.message("suppress_all_canceled"), WarningLevel.LEVEL_1);
    public static final Warning ANALYZER_PROCESS_WAS_NOT_LAUNCHED = new Warning("", UIBundle.message("analysis_not_launched"), WarningLevel.LEVEL_1);
    public static final Warning SUPPRESSION_PROCESS_WAS_NOT_LAUNCHED = new Warning("", UIBundle.message("suppression_not_launched"), WarningLevel.LEVEL_1);
    public static final Warning REMOTE_TOOLCHAIN = new Warning("", "Analysis under remote toolchains is not supported. Please select a local toolchain to start the analysis.", WarningLevel.LEVEL_0);
    public static final Warning NO_BEST = new Warning("", "Analyzer was unable to select any interesting warnings. Consider inspecting full analysis report for some warnings that the analyzer could have missed.", WarningLevel.LEVEL_1);
    public static final Warning ALL_FILTERED = new Warning("V015", "All analyzer messages were filtered out or marked as false positive. Use filter buttons or 'Don't Check Files' settings to enable message display.", WarningLevel.LEVEL_1);
    public static final Warning NO_SOURCES_FOUND_INCREMENTAL = new Warning("", "No changes are present for the incremental analysis.", WarningLevel.LEVEL_1);

    /**
     * Radius of the outward search in findLineBasic and findLineAlternative, and the size basis of
     * the hash cache in the latter.
     */
    private static final int LINES_TO_SEARCH = 10;

    public static final String CODE_RENEW = "Renew";
    public static final String CODE_UPDATE = "Update";
    public static final String CODE_TRIAL = "Trial";
    /**
     * Matches the renew, update and trial codes, so add_NO_ISSUES_NotificationAndWarningIfNeed
     * still reports no issues when these are the only warnings present.
     */
    public static final Predicate<Warning> needShowNoIssues = (warning) ->
        (warning.code.equals(CODE_RENEW)  || warning.code.equals(CODE_UPDATE)  || warning.code.equals(CODE_TRIAL));

    @NotNull protected final PelsaTecPlugin<?,?> mPelsaTec;
    /**
     * Deduplicating store; every mutator keeps it in step with mWarningsList so the two always
     * hold the same warnings.
     */
    @NotNull protected final WarningsSet mWarnings = WarningsSet.createNew();
    /**
     * Row order for the table; row index n is element n.
     */
    @NotNull protected final List<Warning> mWarningsList = new ArrayList<>();
    /**
     * The table showing this model, kept only so getCountVisibleWarnings can ask it for its row
     * count.
     */
    @Nullable private JTable mParentTableModel = null;

    public WarningsModelImpl(@NotNull PelsaTecPlugin<?,?> pelsaTec) {
        mPelsaTec = pelsaTec;
    }

    /**
     * Adds a warning to the model list.
     */
    @Override
    public synchronized void add(@NotNull Warning warning) {
        // NO_SOURCES_FOUND never becomes a row; it is shown only as a notification.
        if(warning.equals(Warning.NO_SOURCES_FOUND)) {
            PelsaTecPlugin.showInformationNotification(mPelsaTec.getProject(), warning.message);
            return;
        }

        // Only a warning the set accepts as new is appended. The event names just the new last
        // row: with 3 rows present, it fires rows 3 to 3.
        if(mWarnings.add(warning)) {
            mWarningsList.add(warning);
            fireTableRowsInserted(mWarningsList.size()-1, mWarningsList.size()-1);
        }
    }

    @Override
    public synchronized void addCanceledWarning(@NotNull Warning warning) {
        // A new cancel warning goes in as row 0 so it appears first, and the notification shows
        // only on the first add, since a duplicate is rejected by the set.
        if(mWarnings.add(warning)) {
            mWarningsList.add(0, warning);
            fireTableRowsInserted(0,0);
            PelsaTecPlugin.showInformationNotification(mPelsaTec.getProject(), warning.message);
        }
    }

    @Override
    public synchronized void addAllToModelList(@NotNull List<Warning> warnings) {
        if (warnings.isEmpty()) {
            return;
        }

        // One batched event covers the whole appended range. Example: 5 rows before, 4 warnings
        // given with one duplicate, 8 after, so rows 5 to 7 are fired. Nothing is fired when all
        // were duplicates.
        final int modelListSizeBeforeAdding = mWarningsList.size();
        for (Warning warning : warnings) {
            if (mWarnings.add(warning)) {
                mWarningsList.add(warning);
            }
        }
        final int modelListSizeAfterAdding = mWarningsList.size();

        final boolean anyWarningsAdded = modelListSizeAfterAdding > modelListSizeBeforeAdding;
        if(anyWarningsAdded) {
            final int toRowIndex = modelListSizeAfterAdding - 1;
            fireTableRowsInserted(modelListSizeBeforeAdding, toRowIndex);
        }
    }

    @Override
    public synchronized void clearWarningsWhere(@NotNull Predicate<Warning> warningDeleteCondition) {
        // The same predicate is applied to both stores to keep them consistent; a full
        // data-changed event is used because removed rows can be scattered.
        mWarnings.removeIf(warningDeleteCondition);
        mWarningsList.removeIf(warningDeleteCondition);
        fireTableDataChanged();
    }

    @Override
    public synchronized void clearAllWarnings() {
        mWarnings.clear();
        mWarningsList.clear();
        fireTableDataChanged();
    }

    @Override
    public synchronized void removeWarning(@NotNull Warning warning) {
        // The list index is found first so the delete event names the right row; an absent warning
        // changes nothing and fires nothing.
        final int index = mWarningsList.indexOf(warning);
        if (index < 0) return;
        mWarningsList.remove(index);
        mWarnings.remove(warning);
        fireTableRowsDeleted(index, index);
    }

    @Override
    public @Nullable Object getValueAt(int rowIndex, int columnIndex) {
        final List<Warning> list = mWarningsList;

        // A row past the end yields null instead of an exception; the column index selects a
        // Column constant whose getter extracts the cell value.
        if (rowIndex < list.size()) {
            return Column.values()[columnIndex].getter.apply(list.get(rowIndex));
        }

        return null;
    }

    @Override
    public int getRowCount() {
        return mWarningsList.size();
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }


    @Override
    public @NotNull String getLine(@NotNull Document document, int line) {
        int startLine = document.getLineStartOffset(line-1);
        int endLine = document.getLineEndOffset(line-1);
        return document.getText(new TextRange(startLine,endLine));
    }

    @Override
    public int getLineHash (@NotNull Document document, int line) {
        // Hashes the whole line text; findLine compares the result with the currentLine,
        // previousLine and nextLine hashes in NavigationInfo.
        return Warning.getHashCodePVS(getLine(document, line));
    }

    private int findLineBasic(@NotNull Document document, int curLine, @NotNull NavigationInfo navigation) {
        int discoveredLine = -1;
        boolean searchForNeighbours = true;
        int lineToGo = curLine;

        for (int i = 0; i <= LINES_TO_SEARCH; i++) {
            // Valid lines run from 1 to getLineCount, so the downward side stops at the last line.
            if(curLine + i <= document.getLineCount()) {
                discoveredLine = curLine + i;
                final int hash1 = getLineHash(document, (discoveredLine));
                if (hash1 == navigation.currentLine) {
                    return discoveredLine;
                }
                // A zero neighbour hash is treated as no neighbour recorded. Because the search
                // widens outward, searchForNeighbours keeps the nearest neighbour hit only.
                if (hash1 == navigation.previousLine && navigation.previousLine != 0 && searchForNeighbours
                        && curLine + i + 1 <= document.getLineCount()) {
                    lineToGo = curLine + i + 1;
                    searchForNeighbours = false;
                }
                if (hash1 == navigation.nextLine && navigation.nextLine != 0 && searchForNeighbours
                        && curLine + i - 1 <= document.getLineCount() && curLine + i - 1 >= 1) {
                    lineToGo = curLine + i - 1;
                    searchForNeighbours = false;
                }
            }
            if(curLine - i >= 1) {
                discoveredLine = curLine - i;
                final int hash2 = getLineHash(document, (discoveredLine));
                if (hash2 == navigation.currentLine) {
                    return discoveredLine;
                }
                if (hash2 == navigation.previousLine && navigation.previousLine != 0 && searchForNeighbours
                        && curLine - i + 1 <= document.getLineCount()) {
                    lineToGo = curLine - i + 1;
                    searchForNeighbours = false;
                }
                if (hash2 == navigation.nextLine && navigation.nextLine != 0 && searchForNeighbours
                        && curLine - i - 1 >= 1) {
                    lineToGo = curLine - i - 1;
                    searchForNeighbours = false;
                }
            }
            // On the last pass the result becomes the neighbour-based fallback rather than the
            // last line scanned.
            if(i == LINES_TO_SEARCH) {
                discoveredLine = lineToGo;
            }
        }
        return discoveredLine;
    }

    /**
     * Same outward scan, but hashes are cached with curLine at index LINES_TO_SEARCH, curLine+i at
     * LINES_TO_SEARCH+i and curLine-i at LINES_TO_SEARCH-i. Lines outside the document leave 0 in
     * their slot.
     */
    private int findLineAlternative(@NotNull Document document, int curLine, @NotNull NavigationInfo navigation) {
        int discoveredLine = -1;
        boolean searchForNeighbours = true;
        int[] lineHashes = new int[2*(LINES_TO_SEARCH)+2];
        for(int i = 0; i <= LINES_TO_SEARCH; i++) {
            if(curLine + i <= document.getLineCount()) {
                discoveredLine = (curLine + i);
                final int hash1 = getLineHash(document, (discoveredLine));
                lineHashes[LINES_TO_SEARCH + i] = hash1;
                if (hash1 == navigation.currentLine) {
                    return discoveredLine;
                }
            }
            if(curLine - i >= 1) {
                discoveredLine = (curLine - i);
                final int hash2 = getLineHash(document, (discoveredLine));
                lineHashes[LINES_TO_SEARCH - i] = hash2;
                if (hash2 == navigation.currentLine) {
                    return discoveredLine;
                }
            }
            if(i == LINES_TO_SEARCH) {
                // With no previousLine hash there is nothing to match neighbours against, so the
                // clamped starting line is used.
                if(navigation.previousLine == 0) {
                    return discoveredLine = curLine;
                }
                for(int j = 1; j < LINES_TO_SEARCH - 1; j++) {
                    if(lineHashes[LINES_TO_SEARCH + 1 + j] == navigation.nextLine && lineHashes[LINES_TO_SEARCH - 1 + j] == navigation.previousLine) {
                        discoveredLine = curLine + j;
                        searchForNeighbours = false;
                        break;
                    } else if(lineHashes[LINES_TO_SEARCH + 1 - j] == navigation.nextLine && lineHashes[LINES_TO_SEARCH - 1 - j] == navigation.previousLine) {
                        discoveredLine = curLine - j;
                        searchForNeighbours = false;
                        break;
                    }
                }
                // No candidate with both neighbours matching falls back to curLine.
                if(searchForNeighbours) {
                    return discoveredLine = curLine;
                }
            }
        }
        return discoveredLine;
    }

    @Override
    public @Nullable VirtualFile getVirtualFile(@NotNull WarningPosition position) {
        // A null path from the plugin means the position has no resolvable file.
        String filePath = mPelsaTec.getFile(position);
        if (filePath == null) return null;

        return LocalFileSystem.getInstance().findFileByPath(filePath);
    }

    @Override
    public @Nullable Document getDocument(@NotNull WarningPosition position, boolean showSourceTreeRootDialogWarning) {
        VirtualFile vf = getVirtualFile(position);
        if (vf != null) {
            // The document lookup runs inside a read action, as the IntelliJ platform requires for
            // document access.
            return ApplicationManager.getApplication().runReadAction(
                    (Computable<Document>) () -> FileDocumentManager.getInstance().getDocument(vf)
            );
        }

        // A named file that cannot be found ends with a plain warning dialog. A missing name, or
        // one starting with "|?|", goes on to the optional source-tree-root prompt instead.
        if (position.file != null && !position.file.startsWith("|?|")) {
            Messages.showWarningDialog(
                    String.format("File '%s' was not found", position.file),
                    PelsaTecPlugin.EXTENSION_ID
            );
            return null;
        }

        // Let the user decide whether to open the settings and check the source tree root.
        if(showSourceTreeRootDialogWarning) {
            String sourceTreeRoot = mPelsaTec.getSourceTreeRoot();
            String filePath = mPelsaTec.getFile(position);
            if (filePath == null) return null;
            // A blank root selects the unspecified-root message; otherwise the root is cut out of
            // the path, so the message shows the part relative to it.
            String message =
                    sourceTreeRoot.isBlank()
                            ? String.format(UIBundle.message("dialog.source_tree_root_unspecified.warning"), filePath)
                            : String.format(UIBundle.message("dialog.source_tree_root.warning"), filePath.replace(sourceTreeRoot,""), sourceTreeRoot);

            // Null is returned whatever the answer; a yes only opens the settings.
            int openSettingsOrNot = Messages.showYesNoDialog(message, PelsaTecPlugin.EXTENSION_ID, Messages.getQuestionIcon());
            if (openSettingsOrNot == Messages.YES) {
                mPelsaTec.openSettings();
            }
        }

        return null;
    }

    @Override
    public int findLine(@NotNull WarningPosition position) {
        final NavigationInfo navigation = position.navigation;

        // Without navigation hashes the stored line is trusted as is and no document is read.
        if(navigation == null) {
            return position.line;
        }

        // False suppresses the source-tree dialog during line lookup, and -1 signals that the file
        // could not be opened.
        Document document = getDocument(position, false);
        if (document == null) return -1;

        final int curLine = Math.min(position.line, document.getLineCount());
        int curLineHash = getLineHash(document, curLine);

        if(curLineHash == navigation.currentLine) {
            return curLine;
        } else if (navigation.nextLine != navigation.previousLine && !navigation.equals(NavigationInfo.EMPTY)) {
            return findLineBasic(document, curLine, navigation);
        } else {
            return findLineAlternative(document, curLine, navigation);
        }
    }

    @Override
    public @NotNull Warning getWarningAtRow(int modelRowIndex) {
        // Takes a model index, not a view index; an index out of range makes ArrayList throw.
        return mWarningsList.get(modelRowIndex);
    }

    @Override
    public @NotNull List<Warning> getWarnings() {
        // Returns the backing list itself, not a copy, so callers see later changes.
        return mWarningsList;
    }

    @Override
    public void setParentTableModel(@NotNull JTable parentTableModel) {
        mParentTableModel = parentTableModel;
    }

    @Override
    public int getCountVisibleWarnings() {
        // Reports the row count of the attached JTable, or -1 before setParentTableModel has been
        // called.
        return mParentTableModel != null
                ? mParentTableModel.getRowCount()
                : -1;
    }

    // pvs support methods

    @Override
    public synchronized void add_ANALYZER_PROCESS_WAS_NOT_LAUNCHED() {
        add(ANALYZER_PROCESS_WAS_NOT_LAUNCHED);
    }

    @Override
    public synchronized void add_NO_ISSUES_NotificationAndWarningIfNeed() {
        // Fires when there are no warnings, or when every warning is a renew, update or trial one.
        // The set rejects a second NO_ISSUES row, but the notification and refresh repeat on each
        // qualifying call.
        if(mWarnings.isEmpty() || mWarnings.stream().allMatch(needShowNoIssues)) {
            // Add warning notification.
            add(Warning.NO_ISSUES);
            // Add regular notification.
            PelsaTecPlugin.showInformationNotification(mPelsaTec.getProject(), Warning.NO_ISSUES.message);
            // Update table.
            fireTableDataChanged();
        }
    }
}
