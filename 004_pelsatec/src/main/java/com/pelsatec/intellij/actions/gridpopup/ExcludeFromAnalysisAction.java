/*
 * Each instance carries one absolute path and its kind. ExcludeGroup builds a fresh set of them
 * each time its submenu opens. Running one passes the path and the item's text to the plugin,
 * saves the plugin settings, and then refreshes the level and group buttons. The form listens for
 * that refresh and filters its rows again, so rows under the excluded path drop out.
 */
package com.pelsatec.intellij.actions.gridpopup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.pelsatec.Utils;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.UIBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Excludes a file or a folder from analysis in the plugin settings, which also hides its warnings.
 */
public class ExcludeFromAnalysisAction extends AnAction {
    public enum PathType {
        FILE, DIRECTORY
    }

    /**
     * Passed to the plugin exactly as received; ExcludeGroup always builds it with
     * Utils.absolutePath.
     */
    @NotNull
    private final String absoluteNormalizedPath;
    @NotNull
    private final PathType pathType;

    ExcludeFromAnalysisAction(@NotNull String absoluteNormalizedPath, @NotNull String menuItemText, @NotNull PathType pathType) {
        super(menuItemText);
        this.absoluteNormalizedPath = absoluteNormalizedPath;
        this.pathType = pathType;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final PelsaTecWarningsForm form = GridPopupAction.getForm(e);
        if (form == null) {
            return;
        }
        final PelsaTecPlugin<?, ?> pelsaTec = form.getPelsaTec();
        // The item's text, which is the project-relative name built by ExcludeGroup, goes along
        // with the absolute path. The settings are saved before the buttons are refreshed.
        pelsaTec.addAbsoluteNormalizedExcludePath(absoluteNormalizedPath, getTemplatePresentation().getText(), pathType);
        pelsaTec.savePvsPluginSettings();
        pelsaTec.updateUILevelAndGroupButtons();
    }

    /**
     * The submenu of a warning's file: the file itself, then each folder above it up to the
     * project folder (at most ten entries), named relative to the project folder.
     */
    static class ExcludeGroup extends ActionGroup {
        @NotNull
        private final String file;
        @NotNull
        private final String projectPath;

        /**
         * Only the file is made absolute here. projectPath is kept as given, so the stop test in
         * getChildren matches only if projectPath is in the same form that Utils.absolutePath
         * produces.
         */
        ExcludeGroup(@NotNull String file, @NotNull String projectPath) {
            this.file = Utils.absolutePath(file);
            this.projectPath = projectPath;
            getTemplatePresentation().setText(UIBundle.message("grid.popup.exclude"));
            setPopup(true);
        }

        /**
         * The list is built anew on every call, so entries always follow the clicked warning's
         * file.
         */
        @Override
        public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
            final List<AnAction> children = new ArrayList<>();
            children.add(new ExcludeFromAnalysisAction(file, Utils.makeRelativePath(file, projectPath), PathType.FILE));
            File directory = new File(file).getParentFile();
            // Example: for file /p/src/a/B.java with projectPath /p, the entries are the file,
            // then /p/src/a, /p/src and /p, and the loop breaks at /p. When no folder matches, the
            // walk climbs to the file-system root. It also stops at ten entries, counting the
            // file.
            while (directory != null && children.size() < 10) {
                final String path = Utils.absolutePath(directory.getPath());
                children.add(new ExcludeFromAnalysisAction(path, Utils.makeRelativePath(path, projectPath), PathType.DIRECTORY));
                // The project folder is added before the break, so it can be excluded as well.
                if (path.equals(projectPath)) {
                    break;
                }
                directory = directory.getParentFile();
            }
            return children.toArray(AnAction[]::new);
        }
    }
}
