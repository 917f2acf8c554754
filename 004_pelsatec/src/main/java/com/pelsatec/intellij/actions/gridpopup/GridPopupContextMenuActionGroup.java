/*
 * The menu is rebuilt each time it opens. The four fixed items come first, then an exclude submenu
 * and a hide-rule item, which depend on the clicked row and the plugin's switches. A columns
 * submenu comes last, and its entries are built only when it opens. The caller has to set the
 * clicked view row before the menu is shown; it stays until the next set.
 */
package com.pelsatec.intellij.actions.gridpopup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.WarningsModel;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.PelsaTecWarningsFormFactory;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.warnings.Warning;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The context menu of the warnings table: copy, marking false alarms, suppressing, excluding the
 * clicked row's file or one of its folders, hiding every warning of its rule and the column
 * switches.
 */
public class GridPopupContextMenuActionGroup extends ActionGroup {
    @NotNull
    public static final String SHOW_CONTEXT_MENU_PLACE = "WarningsTablePopup";

    /**
     * A view index, not a model index. The value -1 leaves out every item that depends on the
     * clicked row.
     */
    private int clickedForShowContextMenuViewRowIndex = -1;

    public void setClickedForShowContextMenuViewRowIndex(int viewRowIndex) {
        clickedForShowContextMenuViewRowIndex = viewRowIndex;
    }

    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
        final Project project = e == null ? null : e.getProject();
        final PelsaTecWarningsForm form = project == null ? null : PelsaTecWarningsFormFactory.getPelsaTecWarningsForm(project);
        if (form == null) {
            // Without a project or form, the menu has no items.
            return new AnAction[0];
        }
        final List<AnAction> children = new ArrayList<>(List.of(
                new CopyAction(), new FalseAlarmAction(true), new FalseAlarmAction(false), new SuppressAction()));
        // Sorting and filtering reorder the view, so the clicked row is converted first. Example:
        // view row 0 may be model row 5.
        final Warning clicked = clickedForShowContextMenuViewRowIndex < 0
                ? null
                : form.getModel().getWarningAtRow(form.getTable().convertRowIndexToModel(clickedForShowContextMenuViewRowIndex));
        final PelsaTecPlugin<?, ?> pelsaTec = form.getPelsaTec();
        if (clicked != null && pelsaTec.enableExcludePathMenuItemInGridPopup()) {
            // The file comes from the first position through the plugin. A warning without
            // positions, or one for which the plugin gives no file, gets no exclude submenu.
            final String file = clicked.getFirstPosition().map(pelsaTec::getFile).orElse(null);
            if (file != null) {
                children.add(new ExcludeFromAnalysisAction.ExcludeGroup(file, pelsaTec.getProjectPath()));
            }
        }
        // Only analyzer codes are offered; the plugin's own rows are skipped, and so are rules the
        // plugin rules out.
        if (clicked != null && Warning.isAnalyzerErrorCode(clicked.code) && pelsaTec.enableHideAllRuleMenuItemInGridPopup(clicked.code)) {
            children.add(new HideAllRuleAction(clicked.code));
        }
        // Visibility is read when this submenu opens, so the check marks match the columns shown
        // at that moment.
        final ActionGroup columns = new ActionGroup() {
            @Override
            public AnAction @NotNull [] getChildren(@Nullable AnActionEvent event) {
                final List<AnAction> columnActions = new ArrayList<>();
                for (WarningsModel.Column column : pelsaTec.getGridPopupShowColumnsMenuElements()) {
                    columnActions.add(new ShowColumnAction(column, form.isVisible(column)));
                }
                return columnActions.toArray(AnAction[]::new);
            }
        };
        columns.getTemplatePresentation().setText(UIBundle.message("grid.popup.showcolumns"));
        columns.setPopup(true);
        children.add(columns);
        return children.toArray(AnAction[]::new);
    }
}
