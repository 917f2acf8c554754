/*
 * Builds the context menu of the warnings table. Its actions cover copying, adding or removing an
 * inline suppression comment on the source line, moving warnings into the suppression base,
 * excluding paths, and toggling optional columns. Each action that works on the selection first
 * turns view rows into model rows through getSelectedRows, because the table may be sorted or
 * filtered. The exclude submenu is rebuilt in show each time the menu opens, from the first
 * position of the warning under the pointer. Every change to warnings or config is followed by
 * marking the log modified or saving the config, and then refreshing the form's filters.
 */
package com.pelsatec.intellij.ui;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.pelsatec.Utils;
import com.pelsatec.intellij.WarningsModel;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningPosition;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GridPopupMenu extends JPopupMenu {
    private final PelsaTecWarningsForm mForm;
    /**
     * Public, and refilled on every show call, so items added to it from outside are cleared the
     * next time the menu opens.
     */
    public final JMenu excludeMenu;

    public GridPopupMenu(@NotNull PelsaTecWarningsForm pelsaTecWarningsForm) {
        mForm = pelsaTecWarningsForm;
        Project project = pelsaTecWarningsForm.getPelsaTec().getProject();

        add(new JMenuItem(new AbstractAction(UIBundle.message("grid.popup.copy")) {
            public void actionPerformed(ActionEvent e) {
                mForm.copySelectedWarningsToClipboard();
            }
        }));
        add(new JSeparator());

        add(new JMenuItem(new AbstractAction(UIBundle.message("grid.popup.suppress")) {
            public void actionPerformed(ActionEvent e) {
                // A warning without a position, or whose document cannot be found, is skipped with
                // no change to its falseAlarm flag.
                for (int row : getSelectedRows()) {
                    Warning warning = mForm.getModel().getWarningAtRow(row);
                    if (warning.getPosition().isPresent()) {
                        WarningPosition position = warning.getPosition().get();
                        // Document line indices are zero-based, hence the minus one.
                        int line = mForm.getModel().findLine(position) - 1;
                        Document document = mForm.getModel().getDocument(position);
                        if (document != null) {
                            int lineStartOffset = document.getLineStartOffset(line);
                            int lineEndOffset = document.getLineEndOffset(line);
                            String lineText = document.getText(new TextRange(lineStartOffset, lineEndOffset));
                            String comment = "//-" + warning.code;
                            // The comment is appended only if the line does not already hold it,
                            // so suppressing twice adds no duplicate. For code X1, the line "a =
                            // b;" becomes "a = b; //-X1".
                            if (!lineText.contains(comment)) {
                                // IntelliJ requires document edits to run inside a write command,
                                // which also makes the insertion undoable.
                                new WriteCommandAction(project) {
                                    @Override
                                    protected void run(@NotNull Result result) {
                                        document.insertString(lineEndOffset, ' ' + comment);
                                    }
                                }.execute();
                            }
                            // The warning is marked as a false alarm even when the comment was
                            // already on the line, and the document is then saved to disk.
                            warning.falseAlarm = true;
                            mForm.getPelsaTec().setLogIsModified();
                            mForm.updateFilters();
                            FileDocumentManager.getInstance().saveDocument(document);
                        }
                    }
                }
            }
        }));

        add(new JMenuItem(new AbstractAction(UIBundle.message("grid.popup.suppress.remove")) {
            public void actionPerformed(ActionEvent e) {
                for (int row : getSelectedRows()) {
                    Warning warning = mForm.getModel().getWarningAtRow(row);
                    if (warning.getPosition().isPresent()) {
                        WarningPosition position = warning.getPosition().get();
                        int line = mForm.getModel().findLine(position) - 1;
                        Document document = mForm.getModel().getDocument(position);
                        if (document != null) {
                            int lineStartOffset = document.getLineStartOffset(line);
                            int lineEndOffset = document.getLineEndOffset(line);
                            String lineText = document.getText(new TextRange(lineStartOffset, lineEndOffset));
                            String comment = "//-" + warning.code;
                            // lastIndexOf removes only the last occurrence if the comment appears
                            // more than once.
                            int i = lineText.lastIndexOf(comment);
                            if (i != -1) {
                                new WriteCommandAction(project) {
                                    @Override
                                    protected void run(@NotNull Result result) {
                                        int start = lineStartOffset + i;
                                        int end = start + comment.length();
                                        // For the line "x++; //-X1", i is 5 and the character at 4
                                        // is a space, so start moves back one and " //-X1" is
                                        // removed, leaving "x++;".
                                        if (i > 0 && lineText.charAt(i - 1) == ' ') {
                                            // also drop the space that was inserted before the comment
                                            start--;
                                        }
                                        document.replaceString(start, end, "");
                                    }
                                }.execute();
                            }
                            // The flag is cleared even when no comment was found on the line.
                            warning.falseAlarm = false;
                            mForm.getPelsaTec().setLogIsModified();
                            mForm.updateFilters();
                            FileDocumentManager.getInstance().saveDocument(document);
                        }
                    }
                }
            }
        }));

        add(new JSeparator());

        add(new JMenuItem(new AbstractAction(UIBundle.message("grid.popup.suppress.base")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The warnings are read from the model before their rows are removed, because
                // removing rows shifts the row indices.
                mForm.getPelsaTec().addToSuppressionBase(Arrays.stream(mForm.getTable().getSelectedRows()).map(mForm.getTable()::convertRowIndexToModel).mapToObj(mForm.getModel()::getWarningAtRow));
                // The count is taken before the model rows are removed, and only this count
                // decides between the singular and plural message.
                int countSelectedRows = mForm.getTable().getSelectedRows().length;
                mForm.getModel().remove(Arrays.stream(mForm.getTable().getSelectedRows()).mapToObj(mForm.getTable()::convertRowIndexToModel).collect(Collectors.toSet()));
                // If the user ticks the dialog's checkbox, the flag is turned off and the grid
                // state is saved, so the notice does not appear again.
                if (mForm.getGridState().showInfoAfterSuppress && countSelectedRows > 0) {
                    JCheckBox checkbox = new JCheckBox("Don't show this again");
                    String message;
                    if (countSelectedRows == 1) {
                        message = String.format("Selected message was successfully added to suppress file.\nThe suppress file is located here:%1$s.\nNote: this path can be changed in the plug-in settings.", mForm.getPelsaTec().getConfig().suppressBase);
                    } else {
                        message = String.format("Selected messages were successfully added to suppress file.\nThe suppress file is located here:%1$s.\nNote: this path can be changed in the plug-in settings.", mForm.getPelsaTec().getConfig().suppressBase);
                    }
                    Object[] params = {message, checkbox};
                    JOptionPane.showMessageDialog(null, params, "PVS-Studio", JOptionPane.INFORMATION_MESSAGE);
                    if (checkbox.isSelected()) {
                        mForm.getGridState().showInfoAfterSuppress = false;
                        mForm.getGridState().save();
                    }
                }
            }
        }));

        excludeMenu = new JMenu(UIBundle.message("grid.popup.exclude"));
        add(excludeMenu);

        JMenu columns = new JMenu(UIBundle.message("grid.popup.showcolumns"));
        add(columns);

        // Required columns get no checkbox, so they cannot be hidden. Each item starts from the
        // form's current visibility and sets it when toggled.
        for (WarningsModel.Column column : WarningsModel.Column.values()) {
            if (!column.isRequired()) {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(column.menuTitle);
                item.setState(pelsaTecWarningsForm.isVisible(column));
                item.addActionListener(event -> mForm.setColumnVisible(column, item.getState()));
                columns.add(item);
            }
        }
    }

    /**
     * Selected view rows mapped to model rows, in selection order.
     */
    private int[] getSelectedRows() {
        return Arrays.stream(mForm.getTable().getSelectedRows()).map(mForm.getTable()::convertRowIndexToModel).toArray();
    }

    @Nullable
    private Document getDocument(@NotNull PsiElement psiElement) {
        PsiFile containingFile = psiElement.getContainingFile();
        if (containingFile == null) {
            return null;
        }
        VirtualFile vf = containingFile.getVirtualFile();
        return FileDocumentManager.getInstance().getDocument(vf);
    }

    @Override
    public void show(Component invoker, int x, int y) {
        // Path exclusion is offered only when the opened report file name ends in ".json".
        // Otherwise the submenu is still filled but disabled.
        String openedFile = mForm.getPelsaTec().getOpenedReportFile();
        excludeMenu.setEnabled(openedFile != null && openedFile.endsWith(".json"));
        int row = mForm.getTable().rowAtPoint(new Point(x, y));
        // Items from the previous opening are dropped so that they never refer to another row.
        excludeMenu.removeAll();
        excludeMenu.setPopupMenuVisible(false);
        if (row >= 0) {
            int modelRow = mForm.getTable().convertRowIndexToModel(row);
            Warning warning = mForm.getModel().getWarningAtRow(modelRow);
            if (!warning.positions.isEmpty()) {
                WarningPosition position = warning.positions.get(0);
                String file = position.getFile(mForm.getPelsaTec().getConfig());
                if (file != null) {
                    excludeMenu.setPopupMenuVisible(true);
                    // This throws if the config has no project path while the warning has a file.
                    String projectPath = Objects.requireNonNull(mForm.getPelsaTec().getConfig().projectPath);
                    String path = Utils.makeRelativePath(file, projectPath);
                    // Each pass adds an item for the current relative path and then moves one
                    // level up by resolving ".." against it. The loop stops after ten items, or
                    // when the path becomes empty or ".".
                    for (int i = 10; i > 0 && !path.isEmpty() && !path.equals("."); i--) {
                        final String currentPath = path;
                        excludeMenu.add(new JMenuItem(new AbstractAction(currentPath) {
                            public void actionPerformed(ActionEvent e) {
                                // The chosen relative path is stored as an absolute path. The
                                // plugin's filters are updated, the config is saved, and then the
                                // form refilters its rows.
                                String normPath = Utils.absolutePath(projectPath, currentPath);
                                mForm.getPelsaTec().getConfig().exclude.add(normPath);
                                mForm.getPelsaTec().updateFilters();
                                mForm.getPelsaTec().getConfig().save();
                                mForm.updateFilters();
                            }
                        }));
                        path = Utils.makeRelativePath(Utils.absolutePath(projectPath, path, ".."), projectPath);
                    }
                }
            }
        }
        super.show(invoker, x, y);
    }
}
