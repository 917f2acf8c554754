/*
 * For each selected warning that has a position, the action takes the document of its first
 * position and edits that line inside a write command. It then sets the warning's falseAlarm flag
 * and saves the document, so the file on disk matches the editor. After the loop it flags the
 * report as modified once, tells the table its data changed, and filters again, so marked rows
 * hide unless false alarms are shown.
 */
package com.pelsatec.intellij.actions.gridpopup;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.TextRange;
import com.pelsatec.intellij.WarningsModel;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningPosition;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Marks the selected warnings as false alarms by appending " //-Vnnn" to their line, or removes
 * the last such mark of the warning's code from the line. The source file is saved and the report
 * counts as modified.
 */
class FalseAlarmAction extends GridPopupAction {
    /**
     * True for the mark item and false for the remove item; the context menu always offers one of
     * each.
     */
    private final boolean mark;

    FalseAlarmAction(boolean mark) {
        super(UIBundle.message(mark ? "grid.popup.suppress" : "grid.popup.suppress.remove"));
        this.mark = mark;
    }

    @Override
    void actionPerformed(@NotNull PelsaTecWarningsForm form, @NotNull List<Warning> selectedWarnings) {
        final WarningsModel model = form.getModel();
        for (Warning warning : selectedWarnings) {
            // These warnings have no source line to edit, so they are skipped and their flag is
            // left unchanged.
            if (WarningsModel.isSpecialDiagnosticWithoutPositionsErrorCodes(warning) || warning.getFirstPosition().isEmpty()) {
                continue;
            }
            final WarningPosition position = warning.getFirstPosition().get();
            final Document document = model.getDocument(position, false);
            if (document == null) {
                continue;
            }
            // Document line indexes start at 0, so one is subtracted from the model's line number.
            final int line = model.findLine(position) - 1;
            final int lineStartOffset = document.getLineStartOffset(line);
            final int lineEndOffset = document.getLineEndOffset(line);
            final String lineText = document.getText(new TextRange(lineStartOffset, lineEndOffset));
            final String comment = "//-" + warning.code;
            // A line that already carries the mark is not marked again. Removal takes only the
            // last occurrence, so a duplicated mark needs two removals.
            final int index = lineText.lastIndexOf(comment);
            if (mark && index < 0) {
                WriteCommandAction.runWriteCommandAction(form.getPelsaTec().getProject(),
                        () -> document.insertString(lineEndOffset, " " + comment));
            } else if (!mark && index >= 0) {
                // A space just before the mark is removed with it. Example with code V1 and line
                // "x = y; //-V1": the index is 7 and the character at 6 is a space, so the text
                // from lineStart+6 to lineStart+12 is replaced, leaving "x = y;".
                final int start = lineStartOffset + index - (index > 0 && lineText.charAt(index - 1) == ' ' ? 1 : 0);
                WriteCommandAction.runWriteCommandAction(form.getPelsaTec().getProject(),
                        () -> document.replaceString(start, lineStartOffset + index + comment.length(), ""));
            }
            // The flag follows the menu choice even when the line needed no edit.
            warning.falseAlarm = mark;
            FileDocumentManager.getInstance().saveDocument(document);
        }
        form.getPelsaTec().setLogIsModified();
        model.fireTableDataChanged();
        form.updateFilters();
    }
}
