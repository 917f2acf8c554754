/*
 * Builds a settings tab with two one-column tables of exclusion masks, one for file names and one
 * for paths, each filled from a copy of the matching config list. In each table a double-click
 * edits the first selected row and the Delete key removes the selected rows, and the toolbar
 * decorator sends add, remove and edit to the same handlers. Each handler works out which table it
 * got, asks for input through a dialog with a file-name or directory validator, and calls
 * updateUILevelAndGroupButtons after any change. Edits stay in the table models until
 * preparePluginSettingsForSave copies them back into the config. draw must run before save, reset
 * or any action, because it creates both tables.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.openapi.project.Project;
import com.intellij.ui.table.JBTable;
import com.pelsatec.intellij.ApplicationSettings;
import com.pelsatec.intellij.ui.GridMouseListener;
import com.pelsatec.intellij.ui.PvsInputDialog;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.ui.util.ExcludesModel;
import com.pelsatec.intellij.ui.util.MasksValidator;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

public class ExcludesPluginPage extends AbstractPluginPage<ApplicationSettings> {
  private JBTable fileMasksTable;
  private JBTable pathMasksTable;

  public ExcludesPluginPage(@NotNull Project project) {
    super(project, new SettingsPanel(0));
  }

  @Override
  public void draw() {
    fileMasksTable = new JBTable();
    fileMasksTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    fileMasksTable.setIntercellSpacing(new Dimension(0, 1));
    fileMasksTable.setShowHorizontalLines(false);
    fileMasksTable.setShowVerticalLines(false);
    // The config list is copied, so add, edit and remove change only the model's list until save
    // writes it back.
    ExcludesModel fileMasksModel = new ExcludesModel(new ArrayList<>(getPelsaTec().getConfig().FileMasks.string));
    fileMasksTable.setModel(fileMasksModel);
    fileMasksTable.getColumnModel().getColumn(0).setHeaderValue(UIBundle.message("settings.file_masks"));
    fileMasksTable.getTableHeader().setToolTipText(UIBundle.message("settings.file_masks.description"));
    fileMasksTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(@NotNull MouseEvent e) {
        if (GridMouseListener.isDoubleClick(e)) {
          // Editing works on the selection, and the clicked row is normally selected by then, so
          // the double-clicked mask is the one opened.
          editAction(fileMasksTable);
        }
      }
    });
    fileMasksTable.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
          // Checked on key release, and it removes every selected row rather than just the focused
          // one.
          removeAction(fileMasksTable);
        }
      }
    });

    JPanel settingsPanel = getRootPanel().getSettingsPanel();
    settingsPanel.add(createDecorator(fileMasksTable));

    pathMasksTable = new JBTable();
    pathMasksTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    pathMasksTable.setIntercellSpacing(new Dimension(0, 1));
    pathMasksTable.setShowHorizontalLines(false);
    pathMasksTable.setShowVerticalLines(false);
    ExcludesModel pathMasksModel = new ExcludesModel(new ArrayList<>(getPelsaTec().getConfig().PathMasks.string));
    pathMasksTable.setModel(pathMasksModel);
    pathMasksTable.getColumnModel().getColumn(0).setHeaderValue(UIBundle.message("settings.path_masks"));
    pathMasksTable.getTableHeader().setToolTipText(UIBundle.message("settings.path_masks.description"));
    pathMasksTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(@NotNull MouseEvent e) {
        if (GridMouseListener.isDoubleClick(e)) {
          editAction(pathMasksTable);
        }
      }
    });
    pathMasksTable.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
          removeAction(pathMasksTable);
        }
      }
    });
    settingsPanel.add(createDecorator(pathMasksTable));

    // The callback re-announces all rows of both models, so both tables redraw after each
    // notification. It keeps the model references captured here.
    getPelsaTec().addUILevelAndGroupButtonsListener(() -> {
      fileMasksModel.fireTableDataChanged();
      pathMasksModel.fireTableDataChanged();
    });
  }

  @NotNull
  @Override
  public String getTabName() {
    return "Excludes";
  }

  @Override
  public void preparePluginSettingsForSave() {
    // Each config field gets a new list separate from the one returned by getElements, so later
    // table edits do not reach the saved config without another save.
    getPelsaTec().getConfig().FileMasks.string = new ArrayList<>(((ExcludesModel)fileMasksTable.getModel()).getElements());
    getPelsaTec().getConfig().PathMasks.string = new ArrayList<>(((ExcludesModel)pathMasksTable.getModel()).getElements());
  }

  @Override
  public void reset(@NotNull ApplicationSettings defaultSettings) {
    // New models are built from copies of the given settings and replace the current ones, which
    // drops any unsaved edits in both tables.
    pathMasksTable.setModel(new ExcludesModel(new ArrayList<>(defaultSettings.PathMasks.string)));
    fileMasksTable.setModel(new ExcludesModel(new ArrayList<>(defaultSettings.FileMasks.string)));
  }

  /**
   * The table reference picks the list and the dialog. The dialog opens blank, and an absent or
   * empty result adds nothing and skips the button update.
   */
  private void addAction(@NotNull JTable table) {
    if (table == fileMasksTable) {
      Optional<String> res = showFileMasksDialog("");
      if (res.isPresent() && !res.get().isEmpty()) {
        ExcludesModel model = (ExcludesModel)fileMasksTable.getModel();
        model.addElement(res.get());
        getPelsaTec().updateUILevelAndGroupButtons();
      }
    } else if (table == pathMasksTable) {
      Optional<String> res = showPathMasksDialog("");
      if (res.isPresent() && !res.get().isEmpty()) {
        ExcludesModel model = (ExcludesModel)pathMasksTable.getModel();
        model.addElement(res.get());
        getPelsaTec().updateUILevelAndGroupButtons();
      }
    }
  }

  /**
   * With no selected row this returns before touching the model, so pressing Delete on an empty
   * selection does nothing.
   */
  private void removeAction(@NotNull JTable table) {
    if (table == fileMasksTable) {
      int[] selectedRows = fileMasksTable.getSelectedRows();
      if (selectedRows.length < 1) {
        return;
      }
      ExcludesModel model = (ExcludesModel)fileMasksTable.getModel();
      // Keeps every row index that is not selected, in its first order, then refills the model
      // with what is left. For example, with rows 0 to 4 and rows 1 and 3 selected, the rows kept
      // are 0, 2 and 4.
      List<String> notRemovedRows = IntStream.range(0, model.getRowCount())
        .filter(i -> !ArrayUtils.contains(selectedRows, i))
        .mapToObj(model::getElement)
        .collect(Collectors.toList());
      model.fillModelFrom(notRemovedRows);
      getPelsaTec().updateUILevelAndGroupButtons();
    } else if (table == pathMasksTable) {
      int[] selectedRows = pathMasksTable.getSelectedRows();
      if (selectedRows.length < 1) {
        return;
      }
      ExcludesModel model = (ExcludesModel)pathMasksTable.getModel();
      List<String> notRemovedRows = IntStream.range(0, model.getRowCount())
        .filter(i -> !ArrayUtils.contains(selectedRows, i))
        .mapToObj(model::getElement)
        .collect(Collectors.toList());
      model.fillModelFrom(notRemovedRows);
      getPelsaTec().updateUILevelAndGroupButtons();
    }
  }

  /**
   * Only the first selected row is edited. If rows 2 and 5 are selected, the dialog opens on row
   * 2's text, and a non-empty answer replaces that row in place.
   */
  private void editAction(@NotNull JTable table) {
    if (table == fileMasksTable) {
      int[] selectedRows = fileMasksTable.getSelectedRows();
      if (selectedRows.length < 1) {
        return;
      }
      int selectedRow = selectedRows[0];
      ExcludesModel model = (ExcludesModel)fileMasksTable.getModel();
      String oldText = model.getElement(selectedRow);
      Optional<String> res = showFileMasksDialog(oldText);
      // An absent or empty answer leaves the old mask unchanged, so a mask can't be blanked by
      // editing. Delete removes it instead.
      if (res.isPresent() && !res.get().isEmpty()) {
        model.setElement(selectedRow, res.get());
        getPelsaTec().updateUILevelAndGroupButtons();
      }
    } else if (table == pathMasksTable) {
      int[] selectedRows = pathMasksTable.getSelectedRows();
      if (selectedRows.length < 1) {
        return;
      }
      int selectedRow = selectedRows[0];
      ExcludesModel model = (ExcludesModel)pathMasksTable.getModel();
      String oldText = model.getElement(selectedRow);
      Optional<String> res = showPathMasksDialog(oldText);
      if (res.isPresent() && !res.get().isEmpty()) {
        model.setElement(selectedRow, res.get());
        getPelsaTec().updateUILevelAndGroupButtons();
      }
    }
  }

  @NotNull
  private JPanel createDecorator(@NotNull JTable table) {
    // The same three handlers serve both tables, and each one dispatches on the table it is given.
    return createDecoratorForTable(table, this::addAction, this::removeAction, this::editAction);
  }

  /**
   * Unlike the path dialog, this one checks input with the file-name validator, uses its own title
   * and passes false as the last flag.
   */
  private Optional<String> showFileMasksDialog(@NotNull String defaultValue) {
    return new PvsInputDialog(getPelsaTec().getProject(), new MasksValidator.FileNameMasksValidator(),
                              "Exclude file from analysis", defaultValue,false, false).getResult();
  }

  /**
   * This one checks input with the directory validator and passes true as the last flag. Otherwise
   * it matches the file-mask dialog.
   */
  private Optional<String> showPathMasksDialog(@NotNull String defaultValue) {
    return new PvsInputDialog(getPelsaTec().getProject(), new MasksValidator.DirectoryMasksValidator(),
                              "Exclude path from analysis", defaultValue, false, true).getResult();
  }
}
