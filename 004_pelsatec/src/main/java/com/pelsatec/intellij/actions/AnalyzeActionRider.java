/*
 * Shared base for the Rider analysis actions. setPathToTarget reads the event's project and fills
 * pvs, riderMode, pathToTarget and solutionsCount. runAnalyze then checks that the analyzer core
 * is present and its version matches, and handles an unsaved report. Finally it queues an
 * AnalyzeTask built from pathToTarget and the given filters. Subclasses call setPathToTarget first
 * and then read these fields or call runAnalyze, because runAnalyze relies on pvs and pathToTarget
 * from that call. The fields live on the action instance, so they hold the outcome of the last
 * event handled.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.pelsatec.intellij.AnalyzeTask;
import com.pelsatec.intellij.ProjectViewWrapper;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.PelsaTecPluginImpl;
import com.pelsatec.intellij.ui.MessageWindow;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;
import com.pelsatec.intellij.utils.UnrealEngineUtils;
import com.pelsatec.intellij.utils.VersionMajorMinor;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnalyzeActionRider extends IntellijAction {
    /**
     * Records which branch of setPathToTarget chose the target. Folder means no solution, Unreal
     * project or single project was found, so the target can only come from the selected files.
     */
    enum RiderMode {
        Unreal,
        Project,
        Solution,
        Folder
    }
    @NotNull
    public static final String SOLUTION_EXTENSION                 = "sln";
    @NotNull
    public static final String XSOLUTION_EXTENSION                = "slnx";
    @NotNull
    public static final String SUPPRESS_FILE_EXTENSION            = "suppress";
    @NotNull
    public static final String JSON_SUPPRESS_FILE_EXTENSION_WITH_POINT = ".suppress.json";
    @NotNull
    public static final String VCXPROJ_EXTENSION                  = "vcxproj";

    @NotNull
    public static final String[] PROJECT_EXTENSIONS = {"csproj", VCXPROJ_EXTENSION};
    @NotNull
    public static final String UPROJECT_EXTENSION = "uproject";
    /**
     * Stays empty when no target was found; callers test isEmpty() on it to choose between
     * analysis and a message.
     */
    @NotNull
    String                  pathToTarget        = "";
    /**
     * Set only in the Folder branch; the other branches leave it at the 0 written at the start of
     * setPathToTarget.
     */
    int                     solutionsCount      = 0;
    protected PelsaTecPluginImpl pvs                 = null;
    @Nullable
    RiderMode               riderMode           = null;

    /**
     * Checks run in a fixed order and the first match wins: solution entity, then Unreal project,
     * then a solution with exactly one project, then the selected files.
     */
    void setPathToTarget(@NotNull AnActionEvent event) {
        pathToTarget = "";
        solutionsCount = 0;
        Project project = event.getProject();

        // Returns before touching pvs or riderMode, so both keep whatever an earlier call left in
        // them.
        if (project == null) return;
        pvs = (PelsaTecPluginImpl) project.getComponent(PelsaTecPlugin.class);

        Object solution = ProjectViewWrapper.getSolutionEntity(project);

        if (ProjectViewWrapper.isSolutionEntity(solution)) {
            riderMode = RiderMode.Solution;
            pathToTarget = ProjectViewWrapper.getPathEntity(solution);
            return;
        }

        String uprojectPath = UnrealEngineUtils.getUnrealProjectTarget(project);
        if (!uprojectPath.isEmpty()) {
            // Registers the Unreal after-build action with the plugin component before switching
            // to Unreal mode.
            UnrealEngineUtils.addAfterBuildUnrealEngineAction(pvs);
            riderMode = RiderMode.Unreal;
            pathToTarget = uprojectPath;
            return;
        }

        // requireNonNull throws NullPointerException here if getSolutionEntity returned null.
        List<?> childrenSolution = ProjectViewWrapper.getChildrenEntities(Objects.requireNonNull(solution));
        // For example, a solution whose only child is a project entity is analyzed through that
        // project's path in Project mode.
        boolean maybeCsToolSolution = childrenSolution.size() == 1 && childrenSolution.get(0) != null && ProjectViewWrapper.isProjectEntity(childrenSolution.get(0));
        if (maybeCsToolSolution) {
            riderMode = RiderMode.Project;
            pathToTarget = ProjectViewWrapper.getPathEntity(childrenSolution.get(0));
            return;
        }

        VirtualFile[] virtualFiles = event.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
        // A null selection counts as empty, and only paths that isAnalyzable accepts are kept.
        List<VirtualFile> solutions = Arrays.stream(virtualFiles == null ? new VirtualFile[0] : virtualFiles).filter(str -> ProjectViewWrapper.isAnalyzable(str.getPath())).collect(Collectors.toList());

        solutionsCount = solutions.size();

        riderMode = RiderMode.Folder;

        // With 0 or 2+ matches pathToTarget stays empty, and callers read solutionsCount to pick
        // the message.
        if (solutions.size() == 1) {
            pathToTarget = solutions.get(0).getPath();
        }
    }

    void runAnalyze(boolean intermodularAnalysisCpp) {
        runAnalyze("", "", intermodularAnalysisCpp);
    }

    void runAnalyze() {
        runAnalyze("", "", false);
    }

    void runAnalyze(@NotNull String selectedFilesPath, @NotNull String selectedProjectsPaths) {
        runAnalyze(selectedFilesPath, selectedProjectsPaths, false);
    }

    /**
     * The filter arguments may be empty strings, which the convenience overloads pass when the
     * whole target is analyzed.
     */
    void runAnalyze(@NotNull String selectedFilesPath, @NotNull String selectedProjectsPaths, boolean intermodularAnalysisCpp) {
        if (PvsIntellijPluginsUtils.getPelsaTecDotnetExecutablePath() == null) {
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreNotFoundMessage"), PvsIntellijPluginsUtils.PVS_STUDIO_DOTNET_EXECUTABLE_NAME, pvs.getProject());
            return;
        }
        VersionMajorMinor coreVersion = PvsIntellijPluginsUtils.getCoreVersion(PvsIntellijPluginsUtils.CoreType.PVS_STUDIO_CMD);
        VersionMajorMinor pluginVersion = PvsIntellijPluginsUtils.getPluginVersion(pvs);
        // The check is skipped when the plugin version is DEFAULT. Otherwise the core must be
        // supported and its major.minor version must equal the plugin's.
        if (!pluginVersion.equals(VersionMajorMinor.DEFAULT) && (coreVersion == VersionMajorMinor.CORE_NOTE_SUPPORTED || !pluginVersion.equals(coreVersion))) {
            PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreVersionNotSupported"), PvsIntellijPluginsUtils.PVS_STUDIO_DOTNET_EXECUTABLE_NAME, pvs.getProject());
            return;
        }
        if (pvs.isUnrealEngineProject()) {
            MessageWindow.showMessageWithLink(UIBundle.message("pvs_studio_plugin_not_support_analysis_ue_projects"), pvs.getProject());
            return;
        }
        // An unsaved report is written to its own file if it has one. If not, the dialog decides,
        // and a cancel aborts the analysis.
        if (pvs.getLogIsModified()) {
            String reportPath = pvs.getOpenedReportFile();
            if (reportPath != null) {
                pvs.save(reportPath);
            } else {
                if (!pvs.saveReportYesNoCancelDialog.canClose(pvs.getProject())) {
                    return;
                }
            }
        }
        // The argument array always has four entries: target path, serialized file filter,
        // semicolon-joined project paths and an empty fourth entry.
        final AnalyzeTask task = pvs.create(pvs.getProject(), new String[]{pathToTarget, selectedFilesPath, selectedProjectsPaths, ""}, false, false, intermodularAnalysisCpp);
        task.queue();
    }

    void showPleaseUseCheckSelectedItems() {
        MessageWindow.showIDEInformationDialog(UIBundle.message("please_use_check_selected_items"));
    }
}
