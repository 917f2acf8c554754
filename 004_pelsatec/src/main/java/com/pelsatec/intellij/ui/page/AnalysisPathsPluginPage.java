/*
 * Settings tab that shows the include/exclude analysis paths from the merged TOML config as an
 * editable table and writes the edited list back into that config. draw builds the table and
 * routes double-click, the Delete key and the toolbar buttons to the add, remove, edit and move
 * actions. Each action changes the AnalysisPathsModel, either in place or by rebuilding it from a
 * reordered list, and then calls updateUILevelAndGroupButtons. preparePluginSettingsForSave copies
 * the model's elements into the config, and reset installs a new model built from the settings
 * captured before the panel opened. draw must run first, because every other method reads the
 * table field it assigns.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.table.JBTable;
import com.pelsatec.intellij.PluginSettingsWithToml;
import com.pelsatec.intellij.TomlSettingsInUI;
import com.pelsatec.intellij.toml.TomlArrayElementInfo;
import com.pelsatec.intellij.ui.GridMouseListener;
import com.pelsatec.intellij.ui.PvsInputDialog;
import com.pelsatec.intellij.ui.util.AnalysisPathsMasksValidator;
import com.pelsatec.intellij.ui.util.AnalysisPathsModel;
import com.pelsatec.intellij.ui.util.TableColumnConfiguration;
import com.pelsatec.toml.format.parsers.AnalysisPathType;
import com.pelsatec.toml.format.parsers.AnalysisPathsParser;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnalysisPathsPluginPage extends AbstractPluginPageWithToml {

  /**
   * Null until draw runs; reset replaces its model rather than the table itself.
   */
  private PluginJBTable analysisPathsMasksTable;

  /**
   * Column setup runs again after every model swap, because assigning a new model makes Swing
   * rebuild the columns and drop their configured settings.
   */
  private static class PluginJBTable extends JBTable {

    /**
     * Columns are matched to the Column enum by ordinal, so the model's column order must follow
     * the enum's declaration order.
     */
    private void configureColumns() {
      Arrays.stream(AnalysisPathsModel.Column.values())
          .forEach(column -> TableColumnConfiguration.configureTableColumn(getColumnModel().getColumn(column.ordinal()), column));
    }

    public PluginJBTable(@NotNull AnalysisPathsModel model) {
      super(model);
      configureColumns();
    }

    public void setModel(@NotNull AnalysisPathsModel model) {
      super.setModel(model);
      configureColumns();
    }

    @NotNull
    @Override
    public AnalysisPathsModel getModel() {
      // The constructor and the setModel overload here only accept AnalysisPathsModel, and the
      // cast depends on that.
      return (AnalysisPathsModel) super.getModel();
    }

  }

  /**
   * Holds what the path dialog returns: the chosen type, the typed path, and whether any table row
   * was selected when the dialog closed.
   */
  private record DialogResult(
      @NotNull AnalysisPathType analysisPathType,
      @NotNull String path,
      boolean addAfterLastSelected
  ) {

    @NotNull
    private ValidAnalysisPath getValidAnalysisPath() throws NoSuchElementException, ClassCastException {
      // The type and path are turned into TOML text and parsed again, so a dialog entry is checked
      // by the same parser as a config file. orElseThrow throws NoSuchElementException when the
      // parse returns null, and the cast throws ClassCastException for any other result type; both
      // callers catch these and report them.
      final String pathStr = ValidAnalysisPath.createTomlString(analysisPathType, path);
      return Optional.of(AnalysisPathsParser.INSTANCE.parse(pathStr))
          .map(ValidAnalysisPath.class::cast)
          .orElseThrow();
    }
  }

  public AnalysisPathsPluginPage(@NotNull Project project) {
    super(project, new RootPanelWithSubPanels(0));
  }

  @Override
  public void draw() {
    analysisPathsMasksTable = new PluginJBTable(
        new AnalysisPathsModel(
            getPelsaTecWithToml().getConfig().getMergedAnalysisPathsNewArrayList()
        )
    );
    analysisPathsMasksTable.setAutoResizeMode(JBTable.AUTO_RESIZE_ALL_COLUMNS);
    analysisPathsMasksTable.setIntercellSpacing(new Dimension(0, 1));
    analysisPathsMasksTable.setShowHorizontalLines(true);
    analysisPathsMasksTable.setShowVerticalLines(true);
    // With no row sorter, view row indices are the same as model indices, and every action below
    // depends on this when it passes getSelectedRows values to the model.
    analysisPathsMasksTable.setAutoCreateRowSorter(false);
    analysisPathsMasksTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(@NotNull MouseEvent e) {
        if (GridMouseListener.isDoubleClick(e)) {
          editAction(analysisPathsMasksTable);
        }
      }
    });
    analysisPathsMasksTable.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        // The key is handled on release.
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
          removeAction(analysisPathsMasksTable);
        }
      }
    });
    final JPanel analysisPathsMasksTablePanel = createDecoratorForTable(
        analysisPathsMasksTable,
        this::addAction,
        this::removeAction,
        this::editAction,
        this::moveUpAction,
        this::moveDownAction
    );
    // The table panel is disabled when the TOML settings turn off UI editing of analysis paths.
    analysisPathsMasksTablePanel.setEnabled(!TomlSettingsInUI.ANALYSIS_PATHS.disabled(getPelsaTecWithToml().getConfig()));
    final JPanel settingsPanel = getRootPanel().getSettingsPanel();
    settingsPanel.add(analysisPathsMasksTablePanel);
    // Redraws the table whenever the level or group buttons change, so that row display stays in
    // step with them.
    getPelsaTecWithToml().addUILevelAndGroupButtonsListener(
        () -> analysisPathsMasksTable.getModel().fireTableDataChanged()
    );
  }

  @Override
  @NotNull
  public String getTabName() {
    return "Analysis Paths";
  }

  @Override
  public void preparePluginSettingsForSave() {
    getPelsaTecWithToml().getConfig().setAnalysisPaths(analysisPathsMasksTable.getModel().getElements());
  }

  @Override
  public void reset(@NotNull PluginSettingsWithToml settingsBeforeOpenPluginSettingsPanelInUI) {
    // A new model is installed instead of clearing the old one, and the AnalysisPathsModel
    // overload of setModel also reapplies the column configuration.
    analysisPathsMasksTable.setModel(new AnalysisPathsModel(settingsBeforeOpenPluginSettingsPanelInUI.getMergedAnalysisPathsNewArrayList()));
  }

  @Override
  protected @Nullable JPanel getSettingsInUIDisabledMessagePanel() {
    final String message = getMessageForPanelWithIconAndMessage(TomlSettingsInUI.ANALYSIS_PATHS, getPelsaTecWithToml().getConfig());
    // With no specific message for analysis paths, the base class decides which panel to show.
    if (message == null) {
      return super.getSettingsInUIDisabledMessagePanel();
    }
    return getPanelWithInformationIconLabelAndTextAfterIcon(message);
  }

  private void addAction(@NotNull JTable table) {
    // A new entry opens with an empty path and the EXCLUDE type. Cancelling, or confirming an
    // empty path, does nothing.
    final Optional<DialogResult> dialogResult = showPathMasksDialog("", AnalysisPathType.EXCLUDE);
    if (dialogResult.isPresent() && !dialogResult.get().path.isEmpty()) {
      final AnalysisPathsModel model = (AnalysisPathsModel) table.getModel();
      final DialogResult dialogResultValue = dialogResult.get();
      final ValidAnalysisPath validAnalysisPath;
      try {
        validAnalysisPath = dialogResultValue.getValidAnalysisPath();
      } catch (NoSuchElementException | ClassCastException e) {
        getPelsaTecWithToml().addPluginFailToTable(e);
        return;
      }
      final int[] selectedRows = table.getSelectedRows();
      // The selection is read again here because it may be empty now. Example: with rows 0..4 and
      // rows 1 and 3 selected, the new entry goes in at index 4 and the old row 4 moves down to 5.
      if (dialogResultValue.addAfterLastSelected && selectedRows.length > 0) {
        final int lastSelectedRowIndex = selectedRows[selectedRows.length - 1];
        final List<TomlArrayElementInfo<? extends ValidAnalysisPath>> allRowsBeforeAdd = IntStream.range(0, model.getRowCount())
            .mapToObj(model::getElement)
            .collect(Collectors.toList());
        allRowsBeforeAdd.add(
            lastSelectedRowIndex + 1,
            PluginSettingsWithToml.createWithSpecificSectionAndUserLevel(validAnalysisPath)
        );
        model.fillModelFrom(allRowsBeforeAdd);
      } else {
        // With no selection, the entry is appended at the end.
        model.addElement(validAnalysisPath);
      }
      getPelsaTecWithToml().updateUILevelAndGroupButtons();
    }
  }

  private void removeAction(@NotNull JTable table) {
    final int[] selectedRows = table.getSelectedRows();
    if (selectedRows.length < 1) {
      return;
    }
    AnalysisPathsModel model = (AnalysisPathsModel) table.getModel();
    // Keeps only the unselected rows, in their original order, and rebuilds the model from them.
    // Example: with rows 0..4 and rows 1 and 3 selected, rows 0, 2 and 4 remain.
    List<TomlArrayElementInfo<? extends ValidAnalysisPath>> notRemovedRows = IntStream.range(0, model.getRowCount())
        .filter(i -> !ArrayUtils.contains(selectedRows, i))
        .mapToObj(model::getElement)
        .collect(Collectors.toList());
    model.fillModelFrom(notRemovedRows);
    getPelsaTecWithToml().updateUILevelAndGroupButtons();
  }

  private void editAction(@NotNull JTable table) {
    final int[] selectedRows = table.getSelectedRows();
    if (selectedRows.length < 1) {
      return;
    }
    // Only the first selected row is edited. The dialog opens filled with that row's current path
    // and type, and the row keeps its position.
    final int selectedRow = selectedRows[0];
    final AnalysisPathsModel model = (AnalysisPathsModel) table.getModel();
    final TomlArrayElementInfo<? extends ValidAnalysisPath> oldValidAnalysisPath = model.getElement(selectedRow);
    final Optional<DialogResult> dialogResult = showPathMasksDialog(oldValidAnalysisPath.value());
    if (dialogResult.isPresent() && !dialogResult.get().path.isEmpty()) {
      final ValidAnalysisPath validAnalysisPath;
      try {
        validAnalysisPath = dialogResult.get().getValidAnalysisPath();
      } catch (NoSuchElementException | ClassCastException e) {
        getPelsaTecWithToml().addPluginFailToTable(e);
        return;
      }
      model.setElement(selectedRow, validAnalysisPath);
      getPelsaTecWithToml().updateUILevelAndGroupButtons();
    }
  }

  private void moveUpAction(@NotNull JTable table) {
    final int[] selectedRows = table.getSelectedRows();
    if (selectedRows.length < 1) {
      return;
    }
    // Nothing moves when the top selected row is already row 0.
    final int topSelectedRowIndex = selectedRows[0];
    if (topSelectedRowIndex <= 0) {
      return;
    }
    final AnalysisPathsModel model = (AnalysisPathsModel) table.getModel();
    final List<TomlArrayElementInfo<? extends ValidAnalysisPath>> allRows = IntStream.range(0, model.getRowCount())
        .mapToObj(model::getElement)
        .collect(Collectors.toList());
    final int bottomSelectedRowIndex = selectedRows[selectedRows.length - 1];
    // The span from the top to the bottom selected row moves as a single block. Each swap bubbles
    // row i up by one, so the row above the block ends up just below it. Example: with A B C D and
    // rows 1..2 selected, swap(0,1) gives B A C D and swap(1,2) gives B C A D. Any unselected rows
    // inside the span move with the block.
    for (int i = topSelectedRowIndex; i <= bottomSelectedRowIndex; i++) {
      Collections.swap(allRows, i - 1, i);
    }
    model.fillModelFrom(allRows);
    getPelsaTecWithToml().updateUILevelAndGroupButtons();
    // The selection is restored later on the UI thread, after the model refill has been processed,
    // and shifted up by one to follow the moved rows.
    getPelsaTecWithToml().invokeLaterInUIThread(
        () -> table.setRowSelectionInterval(topSelectedRowIndex - 1, bottomSelectedRowIndex - 1));
  }

  private void moveDownAction(@NotNull JTable table) {
    final int[] selectedRows = table.getSelectedRows();
    if (selectedRows.length < 1) {
      return;
    }
    final int bottomSelectedRowIndex = selectedRows[selectedRows.length - 1];
    final AnalysisPathsModel model = (AnalysisPathsModel) table.getModel();
    // Nothing moves when the bottom selected row is already the last row.
    if (bottomSelectedRowIndex >= model.getRowCount() - 1) {
      return;
    }
    final List<TomlArrayElementInfo<? extends ValidAnalysisPath>> allRows = IntStream.range(0, model.getRowCount())
        .mapToObj(model::getElement)
        .collect(Collectors.toList());
    final int topSelectedRowIndex = selectedRows[0];
    // This mirrors moveUpAction, going from the bottom row upward. Example: with A B C D and rows
    // 1..2 selected, swap(3,2) gives A B D C and swap(2,1) gives A D B C, and the selection
    // becomes rows 2..3.
    for (int i = bottomSelectedRowIndex; i >= topSelectedRowIndex; i--) {
      Collections.swap(allRows, i + 1, i);
    }
    model.fillModelFrom(allRows);
    getPelsaTecWithToml().updateUILevelAndGroupButtons();
    getPelsaTecWithToml().invokeLaterInUIThread(
        () -> table.setRowSelectionInterval(topSelectedRowIndex + 1, bottomSelectedRowIndex + 1));
  }

  private Optional<DialogResult> showPathMasksDialog(@NotNull ValidAnalysisPath validAnalysisPath) {
    return showPathMasksDialog(
        validAnalysisPath.getAnalysisPath(),
        validAnalysisPath.getAnalysisPathType()
    );
  }

  private Optional<DialogResult> showPathMasksDialog(
      @NotNull String defaultValue,
      @NotNull AnalysisPathType pathType
  ) {
    final JPanel additionalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    additionalPanel.add(new JLabel("Analysis path type:"));
    final ComboBox<AnalysisPathType> analysisPathTypeComboBox = new ComboBox<>(AnalysisPathType.values());
    // The combo box is preselected by ordinal, which assumes its items keep the order of
    // AnalysisPathType.values().
    analysisPathTypeComboBox.setSelectedIndex(pathType.ordinal());
    additionalPanel.add(analysisPathTypeComboBox);

    final Optional<String> path = new PvsInputDialog(
        getPelsaTecWithToml().getProject(),
        new AnalysisPathsMasksValidator(),
        "Exclude/include path from analysis",
        defaultValue,
        true,
        true,
        Map.entry(additionalPanel, 30)
    ).getResult();
    // When the dialog result is empty, so is the returned Optional. The selected type is read from
    // the combo box after the dialog closes. addAfterLastSelected reflects the table selection at
    // that moment, and editAction does not use it.
    return path.map(
        analysisPath -> new DialogResult(
            (AnalysisPathType) Objects.requireNonNull(analysisPathTypeComboBox.getSelectedItem()),
            analysisPath,
            analysisPathsMasksTable.getSelectedRows().length > 0
        )
    );
  }

}
