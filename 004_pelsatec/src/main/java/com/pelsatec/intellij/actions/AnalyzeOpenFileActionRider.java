/*
 * Analyzes a single file. After the shared target lookup, it takes the file from getCurrentFile
 * and checks that the file is analyzable. It then finds the projects that contain the file and
 * hands runAnalyze two things: a serialized SourceFilesFilters for that one path and the
 * semicolon-joined project paths. Subclasses can override getCurrentFile to change where the file
 * comes from.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.intellij.ProjectViewWrapper;
import com.pelsatec.intellij.ui.MessageWindow;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.utils.SourceFilesFilters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class AnalyzeOpenFileActionRider extends AnalyzeActionRider
{
        public void actionPerformed(@NotNull AnActionEvent e)
        {
                setPathToTarget(e);

                if (riderMode == RiderMode.Folder) {
                        showPleaseUseCheckSelectedItems();
                } else if (!pathToTarget.isEmpty()) {
                        analyzeOpenFile(e);
                } else {
                        pvs.addPluginFailToTable(UIBundle.message("strange_situation_1"));
                }
        }

        /**
         * Each failed check shows an information dialog and stops. Only a file that passes every
         * check reaches runAnalyze.
         */
        private void analyzeOpenFile(@NotNull AnActionEvent e)
        {
                final VirtualFile file = getCurrentFile(e);
                if (file == null) {
                    showCantFindFileOpenedInEditor();
                    return;
                }

                Project project = e.getProject();
                // Returns without a message when the event has no project.
                if (project == null) return;
                String csFilePath = file.getPath();

                if (!ProjectViewWrapper.isAnalyzeFile(project, csFilePath)) {
                    showOpenFileNotSupported(file.getName());
                    return;
                }

                Iterable<?> singleton = ProjectViewWrapper.getEntitiesByVirtualFile(pvs.getProject(), file);
                // collectProjects gets a throwaway list and null for its output arguments, so only
                // the returned projects are used.
                List<?> needProjects = ProjectViewWrapper.collectProjects(project, singleton, new ArrayList<>(), null);
                if (needProjects.isEmpty()) {
                    showOpenedProjectsNotContainCsharpFile();
                    return;
                }

                // Null entities and blank paths are dropped. The set removes duplicate projects,
                // so the joined order is not fixed.
                Set<String> needProjectPaths = needProjects.stream().filter(Objects::nonNull).map(ProjectViewWrapper::getPathEntity)
                        .filter(StringUtils::isNotBlank).collect(Collectors.toSet());

                SourceFilesFilters sourceFilesFilters = new SourceFilesFilters(csFilePath);

                try {
                        runAnalyze(sourceFilesFilters.serialize(), String.join(";", needProjectPaths));
                }
                catch (JAXBException | IOException e1) {
                        pvs.addPluginFailToTable(e1, "Serialization sourceFilesFilters Exception");
                }
        }

        private static void showOpenFileNotSupported(@NotNull String fileName) {
                MessageWindow.showIDEInformationDialog(String.format(UIBundle.message("open_file_not_supported"), fileName));
        }

        private static void showOpenedProjectsNotContainCsharpFile() {
                MessageWindow.showIDEInformationDialog(UIBundle.message("open_projects_not_contain_current_open_chasrp_file"));
        }
}
