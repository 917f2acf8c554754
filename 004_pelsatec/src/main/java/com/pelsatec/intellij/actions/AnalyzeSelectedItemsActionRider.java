/*
 * Analyzes whatever is selected in Rider's Solution Explorer. setPathToTarget runs first, and its
 * mode and solutionsCount decide between analyzing the whole solution and showing a message. In
 * the other modes, the selected elements become entities. A selected analyzable entity analyzes
 * the whole solution. Otherwise the selected files and the files collected from selected folders
 * or projects are serialized into a SourceFilesFilters, and the projects they need are joined into
 * a semicolon list for runAnalyze.
 */
package com.pelsatec.intellij.actions;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.jetbrains.rider.projectView.views.solutionExplorer.SolutionExplorerViewPane;
import com.pelsatec.intellij.ProjectViewWrapper;
import com.pelsatec.intellij.ui.MessageWindow;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.utils.SourceFilesFilters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class AnalyzeSelectedItemsActionRider extends AnalyzeActionRider {
    public AnalyzeSelectedItemsActionRider() {
    }

    public void actionPerformed(@NotNull AnActionEvent e) {
        setPathToTarget(e);
        // Any other project view pane leads to the unity-solution-mode message and no analysis.
        if (ProjectView.getInstance(pvs.getProject()).getCurrentProjectViewPane() instanceof SolutionExplorerViewPane) {
            Object[] selectedElements = ProjectView.getInstance(pvs.getProject()).getCurrentProjectViewPane().getSelectedElements();
            // Reaching here in Folder mode means 0 or 2+ solutions were selected, since exactly
            // one would have set pathToTarget.
            if (pathToTarget.isEmpty()) {
                if (riderMode == RiderMode.Folder) {
                    if (solutionsCount > 1) {
                        showMoreThenOneSolutions();
                    } else if (solutionsCount == 0) {
                        showPleaseSelectSolutionFile();
                    }
                } else {
                    pvs.addPluginFailToTable(UIBundle.message("strange_situation_3"));
                }
            } else if (selectedElements.length > 0) {
                // In Folder mode, exactly one selected solution file is analyzed whole.
                if (riderMode == RiderMode.Folder) {
                    if (solutionsCount > 1) {
                        showMoreThenOneSolutions();
                    } else if (solutionsCount == 1) {
                        runAnalyze();
                    } else {
                        pvs.addPluginFailToTable(UIBundle.message("strange_situation_4"));
                    }
                } else {
                    // Selected elements that cannot be mapped to an entity are dropped.
                    List<?> selectedEntities = Arrays.stream(selectedElements)
                            .map(it -> ProjectViewWrapper.mapToEntity(it, pvs.getProject()))
                            .filter(Objects::nonNull).collect(Collectors.toList());

                    if (selectedEntities.isEmpty()) {
                        showFilesForAnalysisNotFound();
                        return;
                    }

                    // If any selected entity is analyzable, the whole solution is analyzed. This
                    // needs exactly one such entity and a known solution path; anything else is
                    // logged as a failure.
                    List<?> solutions = selectedEntities.stream().filter(ProjectViewWrapper::isAnalyzableEntity).collect(Collectors.toList());

                    if (!solutions.isEmpty()) {
                        String solutionFile = ProjectViewWrapper.getSolutionEntityPath(pvs.getProject());
                        if (solutions.size() == 1 && !solutionFile.isEmpty()) {
                            pathToTarget =  solutionFile;
                            runAnalyze();
                        } else {
                            pvs.addPluginFailToTable(UIBundle.message("strange_situation_2"));
                        }
                    } else {
                        // Both lists are outputs that collectProjects fills while walking the
                        // selected entities.
                        List<Object> analyzeFiles = new ArrayList<>();
                        List<Object> notIncludedAnalyzeFilesFromProject = new ArrayList<>();
                        // projects that have to be built for the selected files
                        Set<String> needProjects =  ProjectViewWrapper.collectProjects(pvs.getProject(), selectedEntities, analyzeFiles, notIncludedAnalyzeFilesFromProject)
                                .stream().map(ProjectViewWrapper::getPathEntity).collect(Collectors.toSet());
                        // all selected files
                        Set<String> selectedAllAnalyzeFiles = selectedEntities.stream().filter(e1 -> ProjectViewWrapper.isAnalyzeFileEntity(pvs.getProject(), e1)).map(ProjectViewWrapper::getPathEntity)
                                .filter(StringUtils::isNotBlank).collect(Collectors.toSet());
                        // all children analyze files
                        Set<String> analyzeFilesPaths = analyzeFiles.stream().map(ProjectViewWrapper::getPathEntity)
                                .filter(StringUtils::isNotBlank).collect(Collectors.toSet());
                        // включая и дочерние файлы и явно выбранные файлы
                        Set<String> allUnique = new HashSet<>(selectedAllAnalyzeFiles);
                        allUnique.addAll(analyzeFilesPaths);

                        // True when there are collected paths and every one is listed as not
                        // included in a project, so nothing left can be analyzed.
                        boolean allFilesNotIncluded = !allUnique.isEmpty() && notIncludedAnalyzeFilesFromProject.stream().map(ProjectViewWrapper::getPathEntity).collect(Collectors.toSet()).containsAll(allUnique);

                        // For example, selecting only files that belong to no project gives a
                        // non-empty allUnique that is fully covered by the not-included list, so
                        // the message is shown.
                        if ((allUnique.isEmpty() && needProjects.isEmpty()) || allFilesNotIncluded) {
                            showFilesForAnalysisNotFoundOrSelectedFilesNotSupported();
                            return;
                        }

                        // This stays empty when only projects contribute, so runAnalyze then gets
                        // just the project paths.
                        String serializedSourceFilesFilter = "";
                        if (!allUnique.isEmpty()) {
                            SourceFilesFilters sourceFilesFilters = new SourceFilesFilters(allUnique);
                            try {
                                serializedSourceFilesFilter = sourceFilesFilters.serialize();
                            } catch (JAXBException | IOException e1) {
                                pvs.addPluginFailToTable(e1, "Serialization sourceFilesFilters Exception");
                                return;
                            }
                        }
                        runAnalyze(serializedSourceFilesFilter, String.join(";", needProjects));
                    }
                }
            } else {
                showFilesForAnalysisNotFound();
            }
        } else {
            showUnityAnalyzeInSolutionModeOnly();
        }
    }

    private void showMoreThenOneSolutions() {
        MessageWindow.showIDEInformationDialog(UIBundle.message("more_then_one_solutions"));
    }

    private void showFilesForAnalysisNotFoundOrSelectedFilesNotSupported() {
        MessageWindow.showIDEInformationDialog(UIBundle.message("files_for_analysis_not_found_or_selected_files_not_supported"));
    }

    private void showPleaseSelectSolutionFile() {
        MessageWindow.showIDEInformationDialog(UIBundle.message("please_select_solution_file"));
    }

    private void showFilesForAnalysisNotFound() {
        MessageWindow.showIDEInformationDialog(UIBundle.message("files_for_analysis_not_found"));
    }

    private void showUnityAnalyzeInSolutionModeOnly() {
        MessageWindow.showIDEInformationDialog(UIBundle.message("unity_analyze_in_solution_mode_only"));
    }
}
