/*
 * Decides which warnings the table shows. include looks up the warning by the entry's model row
 * index. A warning passes when its level is active and every other check holds. The remaining
 * checks are the false-alarm setting, its group, each text field filter, the excluded paths and
 * whether its code is enabled. The level check is kept apart in filter so that filterByAllButLevel
 * can test everything but the level.
 */
package com.pelsatec.intellij.ui;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.Utils;
import com.pelsatec.intellij.WarningsModel;
import com.pelsatec.warnings.Warning;

import javax.swing.RowFilter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ModelFilter extends RowFilter<WarningsModel, Integer> {
    private final PelsaTecWarningsForm mForm;

    public ModelFilter(@NotNull PelsaTecWarningsForm pelsaTecWarningsForm) {
        mForm = pelsaTecWarningsForm;
    }

    @Override
    public boolean include(Entry<? extends WarningsModel, ? extends Integer> entry) {
        return filter(mForm.getModel().getWarningAtRow(entry.getIdentifier()));
    }

    public boolean filter(@NotNull Warning warning) {
        return mForm.isActive(warning.level) && filterByAllButLevel(warning);
    }

    /**
     * A warning with no code passes the code check.
     */
    public boolean filterByAllButLevel(@NotNull Warning warning) {
        return (!warning.falseAlarm || mForm.getPelsaTec().getShowFalseAlarms()) &&
                mForm.isActive(warning.getGroup()) &&
                mForm.getFieldFilters().stream().allMatch(f -> filterByField(f, warning)) &&
                filterByPath(warning) &&
                warning.getCode().map(mForm.getPelsaTec()::isEnabled).orElse(true);
    }

    public boolean filterByPath(@NotNull Warning warning) {
        AnalyzerConfig config = mForm.getPelsaTec().getConfig();
        String file = warning.getFile(config);
        // A warning without a file is never excluded. Otherwise it is dropped when any excluded
        // entry matches its file under Utils.isRelative.
        return file == null || config.exclude.stream().noneMatch(e -> Utils.isRelative(file, e, false));
    }

    public boolean filterByField(@NotNull PelsaTecWarningsForm.FilterEdit prompt, @NotNull Warning warning) {
        String text = prompt.getText();
        // A field still showing its placeholder prompt, or left empty, matches every warning.
        // Otherwise the column value's text must contain the typed text, ignoring case.
        return text.equals(prompt.getPrompt()) || text.isEmpty() || StringUtils.containsIgnoreCase(prompt.column.get(warning).toString(), text);
    }
}
