/*
 * The form is built per project. It takes the plugin component from the project, and through it
 * the shared warnings model and the grid state. The table shows that model, and a TableRowSorter
 * filters it through isListed, so every filter change takes effect by sorting again. Toolbar
 * toggles write to the grid state or to the plugin settings, save them, and filter again. The
 * plugin calls back when its level and group buttons change and when its observers are notified,
 * and each model change queues a recheck of the ALL_FILTERED row. The Best button swaps the
 * model's contents and keeps the full list until it is unselected.
 */
package com.pelsatec.intellij.ui;

import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.table.JBTable;
import com.pelsatec.WarningGroup;
import com.pelsatec.intellij.BestWarningsManager;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.WarningDescription;
import com.pelsatec.intellij.WarningsModel;
import com.pelsatec.intellij.WarningsModelImpl;
import com.pelsatec.intellij.ui.util.TableColumnConfiguration;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.jetbrains.annotations.NotNull;

/**
 * The content of the plugin's tool window: a toolbar of level, group and false-alarm filters, the
 * best-warnings and suppress-all buttons, and the table of the plugin's warnings model. Filter
 * switches live in the grid state. An analyzer warning is listed when its level and group are
 * switched on, it is no hidden false alarm, its path is not excluded and its rule is enabled; the
 * plugin's own rows are always listed. When every row is filtered out, the ALL_FILTERED row says so.
 */
public class PelsaTecWarningsForm {
    /**
     * How many warnings the Best button asks BestWarningsManager for.
     */
    private static final int BEST_WARNINGS_COUNT = 10;

    @NotNull
    private final PelsaTecPlugin<?, ?> pelsaTec;
    @NotNull
    private final JPanel panel = new JPanel(new BorderLayout());
    @NotNull
    private final JBTable table;
    @NotNull
    private final TableRowSorter<TableModel> sorter;
    /**
     * Holds every TableColumn, including those currently taken out of the table, so showColumns
     * can add them back.
     */
    @NotNull
    private final Map<WarningsModel.Column, TableColumn> tableColumns = new EnumMap<>(WarningsModel.Column.class);
    @NotNull
    private final JButton suppressAllButton = new JButton("Suppress All");
    @NotNull
    public final BestWarningsButton bestWarningsButton = new BestWarningsButton();
    private int lastModelRowIndex = -1;

    /**
     * Shows only the few most interesting warnings while selected; the full list waits in
     * warningsModelBackup and comes back when it is unselected.
     */
    public class BestWarningsButton extends JToggleButton {
        /**
         * Holds the full model content while Best is selected and is empty otherwise, because
         * restore clears it after copying it back.
         */
        @NotNull
        public final List<Warning> warningsModelBackup = new ArrayList<>();

        private BestWarningsButton() {
            super("Best");
            setToolTipText("Show the best warnings only");
            addActionListener(e -> {
                // The full list is copied into the backup before the model is cleared, and the
                // best ones are chosen from the backup. When none qualify, the single NO_BEST row
                // is shown so the table is not blank.
                if (isSelected()) {
                    warningsModelBackup.clear();
                    warningsModelBackup.addAll(pelsaTec.getModel().getWarnings());
                    final List<Warning> best = new BestWarningsManager(warningsModelBackup).getBestWarnings(BEST_WARNINGS_COUNT);
                    pelsaTec.getModel().clearAllWarnings();
                    pelsaTec.getModel().addAllToModelList(best.isEmpty() ? List.of(WarningsModelImpl.NO_BEST) : best);
                } else {
                    restore();
                }
                // Runs in both branches because the model content changed either way.
                updateFilters();
            });
        }

        /**
         * The backup is cleared only after its warnings are back in the model.
         */
        private void restore() {
            pelsaTec.getModel().clearAllWarnings();
            pelsaTec.getModel().addAllToModelList(warningsModelBackup);
            warningsModelBackup.clear();
        }
    }

    public PelsaTecWarningsForm(@NotNull Project project) {
        pelsaTec = project.getComponent(PelsaTecPlugin.class);
        // The filter buttons' getters and setters close over this instance.
        final GridState gridState = pelsaTec.getOrLoadGridState();

        table = new JBTable(getModel());
        getModel().setParentTableModel(table);
        sorter = new TableRowSorter<>(getModel());
        // The sorter passes model indexes as entry identifiers, so getWarningAtRow gets a model
        // row directly.
        sorter.setRowFilter(new RowFilter<>() {
            @Override
            public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
                return isListed(getModel().getWarningAtRow(entry.getIdentifier()));
            }
        });
        table.setRowSorter(sorter);
        // One renderer for all cells shows icons, coloured level cells and plain text.
        table.setDefaultRenderer(Object.class, new CellRenderer());
        table.getTableHeader().setDefaultRenderer(new HeaderRenderer(table.getTableHeader().getDefaultRenderer()));
        // Column.ordinal is used as the model column index, so the enum order must match the
        // model's columns.
        for (WarningsModel.Column column : WarningsModel.Column.values()) {
            final TableColumn tableColumn = table.getColumnModel().getColumn(column.ordinal());
            TableColumnConfiguration.configureTableColumn(tableColumn, column);
            tableColumns.put(column, tableColumn);
        }
        // Applies the saved column choices before the form is first shown.
        showColumns();
        table.addMouseListener(new GridMouseListener(this, new PelsaTecTipAllSuppressForm(this)));

        final JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // Each button starts from its stored switch and writes its new state back when toggled.
        addFilterButton(toolBar, "High", () -> gridState.showHigh, v -> gridState.showHigh = v);
        addFilterButton(toolBar, "Medium", () -> gridState.showMedium, v -> gridState.showMedium = v);
        addFilterButton(toolBar, "Low", () -> gridState.showLow, v -> gridState.showLow = v);
        addFilterButton(toolBar, "Fails", () -> gridState.showFails, v -> gridState.showFails = v);
        toolBar.addSeparator();
        addFilterButton(toolBar, "GA", () -> gridState.showGeneral, v -> gridState.showGeneral = v);
        addFilterButton(toolBar, "OP", () -> gridState.showOptimizations, v -> gridState.showOptimizations = v);
        addFilterButton(toolBar, "64", () -> gridState.showViva64, v -> gridState.showViva64 = v);
        addFilterButton(toolBar, "CS", () -> gridState.showCustomerSpecific, v -> gridState.showCustomerSpecific = v);
        toolBar.addSeparator();
        // This switch is stored in the plugin settings rather than in the grid state, so its
        // setter saves the settings; addFilterButton still saves the grid state as well.
        addFilterButton(toolBar, "False Alarms", pelsaTec::getShowFalseAlarms, v -> {
            pelsaTec.setShowFalseAlarms(v);
            pelsaTec.savePvsPluginSettings();
        });
        toolBar.addSeparator();
        toolBar.add(bestWarningsButton);
        suppressAllButton.addActionListener(e -> pelsaTec.suppressAllWarnings());
        toolBar.add(suppressAllButton);
        // When the plugin setting is off, the button is hidden, and a selected button is
        // unselected and its list restored.
        showBestWarningsButton(pelsaTec.getShowBestWarningsButton());

        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        // Refilters when the plugin's level and group buttons change, for example after a path is
        // excluded.
        pelsaTec.addUILevelAndGroupButtonsListener(this::updateFilters);
        pelsaTec.addObserver((observable, argument) -> SwingUtilities.invokeLater(this::updateSuppressAllButton));
        // Queued on the Swing event thread, so ALL_FILTERED is not added or removed from inside
        // the model's own change notification.
        getModel().addTableModelListener(e -> SwingUtilities.invokeLater(this::updateAllFilteredRow));
        // Sets the button's first state, since no notification has arrived yet.
        updateSuppressAllButton();
    }

    private void addFilterButton(@NotNull JToolBar toolBar, @NotNull String text,
                                 @NotNull Supplier<Boolean> getter, @NotNull Consumer<Boolean> setter) {
        final JToggleButton button = new JToggleButton(text, getter.get());
        button.addActionListener(e -> {
            setter.accept(button.isSelected());
            // The whole grid state is saved after each toggle, before the rows are filtered again.
            pelsaTec.getOrLoadGridState().save(pelsaTec);
            updateFilters();
        });
        toolBar.add(button);
    }

    private boolean isListed(@NotNull Warning warning) {
        // Rows without an analyzer code, and the ALL_FILTERED row, pass every filter, so the
        // message row never hides itself.
        if (!Warning.isAnalyzerErrorCode(warning.code) || warning == WarningsModelImpl.ALL_FILTERED) {
            return true;
        }
        final GridState gridState = pelsaTec.getOrLoadGridState();
        final WarningGroup group = warning.getGroup();
        // The FAILS group's level depends only on the Fails switch. Other groups pass the High,
        // Medium and Low switches to level.match.
        final boolean levelShown = group == WarningGroup.FAILS
                ? gridState.showFails
                : warning.level.match(true, gridState.showHigh, gridState.showMedium, gridState.showLow);
        final boolean groupShown = switch (group) {
            case GA -> gridState.showGeneral;
            case OPTIMIZATION -> gridState.showOptimizations;
            case VIVA64 -> gridState.showViva64;
            case CUSTOMER_SPECIFIC -> gridState.showCustomerSpecific;
            // A group without a switch counts as shown, so it is filtered by level alone.
            default -> true;
        };
        return levelShown && groupShown
                && (!Boolean.TRUE.equals(warning.falseAlarm) || pelsaTec.getShowFalseAlarms())
                && !pelsaTec.excludedByPaths(warning)
                && pelsaTec.getWarningConfiguration().shouldExecuteRule(new WarningDescription(warning.code, warning.message));
    }

    /**
     * Filters the rows again, after a filter switch, a settings change or a new exclusion.
     */
    public void updateFilters() {
        sorter.sort();
        updateAllFilteredRow();
    }

    private void updateAllFilteredRow() {
        final List<Warning> warnings = getModel().getWarnings();
        final boolean hasAllFiltered = warnings.contains(WarningsModelImpl.ALL_FILTERED);
        final long listedOthers = warnings.stream().filter(w -> w != WarningsModelImpl.ALL_FILTERED).filter(this::isListed).count();
        // Example: three warnings, all filtered, with no ALL_FILTERED row: listedOthers is 0 and 3
        // > 0, so the row is added. Once it is there, the size is 4 > 1, so it stays. A model
        // holding only ALL_FILTERED gives 1 > 1, which is false, so the row is removed. An empty
        // model never gets the row.
        final boolean allFiltered = listedOthers == 0 && warnings.size() > (hasAllFiltered ? 1 : 0);
        if (allFiltered && !hasAllFiltered) {
            getModel().add(WarningsModelImpl.ALL_FILTERED);
        } else if (!allFiltered && hasAllFiltered) {
            getModel().removeWarning(WarningsModelImpl.ALL_FILTERED);
        }
    }

    private void updateSuppressAllButton() {
        // Enabled only while no analysis runs and a last target path is known.
        suppressAllButton.setEnabled(!pelsaTec.isAnalysisInProgress() && pelsaTec.getLastTargetPath() != null);
    }

    private void showColumns() {
        final GridState gridState = pelsaTec.getOrLoadGridState();
        // Every column is taken out and the visible ones are added back in enum order. This also
        // resets any order the user dragged the columns into.
        tableColumns.values().forEach(table::removeColumn);
        for (WarningsModel.Column column : WarningsModel.Column.values()) {
            final GridState.Column state = gridState.columns.get(column.name());
            // Required columns always show. For the others the saved choice wins, and without a
            // saved choice the column's default applies.
            if (column.isRequired() || (state == null ? column.isVisibleByDefault() : state.visible)) {
                table.addColumn(tableColumns.get(column));
            }
        }
    }

    public boolean isVisible(@NotNull WarningsModel.Column column) {
        // convertColumnIndexToView gives -1 for a model column that is not in the view.
        return table.convertColumnIndexToView(column.ordinal()) >= 0;
    }

    public void setColumnVisible(@NotNull WarningsModel.Column column, boolean visible) {
        final GridState gridState = pelsaTec.getOrLoadGridState();
        // The width stored is the column's getWidth value, not its width on screen.
        gridState.columns.put(column.name(), new GridState.Column(column.getWidth(), visible));
        gridState.save(pelsaTec);
        showColumns();
    }

    @NotNull
    public JPanel getPanel() {
        return panel;
    }

    @NotNull
    public JTable getTable() {
        return table;
    }

    @NotNull
    public WarningsModel getModel() {
        return pelsaTec.getModel();
    }

    @NotNull
    public PelsaTecPlugin<?, ?> getPelsaTec() {
        return pelsaTec;
    }

    public boolean formTableMouseListenersIsEnabled() {
        // Mouse handling on the table is off while an analysis runs.
        return !pelsaTec.isAnalysisInProgress();
    }

    public void setLastModelRowIndex(int modelRowIndex) {
        lastModelRowIndex = modelRowIndex;
    }

    public void navigate(int modelRowIndex, boolean allowPositions) {
        pelsaTec.openInEditor(modelRowIndex, allowPositions);
    }

    @NotNull
    public List<Warning> getSelectedWarnings() {
        // Selected view rows are mapped to model rows; the list keeps the view order.
        return Arrays.stream(table.getSelectedRows())
                .map(table::convertRowIndexToModel)
                .mapToObj(getModel()::getWarningAtRow)
                .collect(Collectors.toList());
    }

    public void copySelectedWarningsToClipboard() {
        // Each warning becomes one tab-separated line of code, message and positions, and the
        // lines are joined with the platform line separator.
        final String text = getSelectedWarnings().stream()
                .map(w -> String.join("\t", w.code, w.message, Warning.getPositionsString(w.positions)))
                .collect(Collectors.joining(System.lineSeparator()));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }

    public void uncheckBestWarningButton() {
        // restore runs only when the button is selected. On an unselected button it would clear
        // the model and refill it from an empty backup.
        if (bestWarningsButton.isSelected()) {
            bestWarningsButton.setSelected(false);
            bestWarningsButton.restore();
        }
    }

    public void showBestWarningsButton(boolean visible) {
        // The button is unselected before it is hidden, so the full list is not left waiting in
        // the backup.
        if (!visible) {
            uncheckBestWarningButton();
        }
        bestWarningsButton.setVisible(visible);
    }

    /**
     * Draws attention to the suppress-all button by flashing it a few times.
     */
    public void blinkingButtonSuppressAll() {
        // The timer fires every 300 ms. Ticks 0, 2 and 4 paint red and ticks 1, 3 and 5 paint the
        // original colour. After the sixth tick, about 1.8 s in, the original colour is set and
        // the timer stops. The one-element array lets the lambda change the counter.
        final Color background = suppressAllButton.getBackground();
        final int[] ticks = {0};
        final Timer timer = new Timer(300, null);
        timer.addActionListener(e -> {
            suppressAllButton.setBackground(ticks[0] % 2 == 0 ? JBColor.RED : background);
            if (++ticks[0] >= 6) {
                suppressAllButton.setBackground(background);
                timer.stop();
            }
        });
        timer.start();
    }

    /**
     * Shows Icon values as icons with no text, WarningLevel values as coloured cells with no text,
     * and anything else as text.
     */
    private static final class CellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // The renderer is shared by all cells, so the colour of a level cell must not stay.
            setBackground(null);
            final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The icon is cleared for other values because the same label is reused for every
            // cell.
            label.setIcon(value instanceof Icon icon ? icon : null);
            if (value instanceof Icon || value instanceof WarningLevel) {
                label.setText("");
            }
            if (value instanceof WarningLevel level) {
                // level.match picks one of these four colours for the level.
                label.setBackground(level.match(new JBColor(0x8B0000, 0x8B0000), JBColor.RED,
                        new JBColor(0xFFA500, 0xFFA500), new JBColor(0xFFD700, 0xFFD700)));
            }
            return label;
        }
    }

    /**
     * Wraps the table's default header renderer, so an Icon header value shows as an icon instead
     * of as text.
     */
    private record HeaderRenderer(@NotNull TableCellRenderer base) implements TableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // The base renderer gets an empty string in place of an Icon, and the icon is set on
            // the label afterwards.
            final Component component = base.getTableCellRendererComponent(table, value instanceof Icon ? "" : value,
                    isSelected, hasFocus, row, column);
            if (component instanceof JLabel label) {
                label.setIcon(value instanceof Icon icon ? icon : null);
            }
            return component;
        }
    }
}
