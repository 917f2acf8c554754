/*
 * Holds per-project paths for analyzer files and exposes the ApplicationSettings fields that the
 * analysis code reads. All paths are resolved once in the constructor to files under
 * PVS_PROJECT_DIR in the project, and then that directory is created if it is missing. The getters
 * return these fixed strings. The flag getters and setters read and write straight through to the
 * ApplicationSettings object, so a change is visible to anyone else holding that object.
 */
package com.pelsatec.intellij;

import com.pelsatec.Utils;

import java.io.File;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectSettings {

    @NotNull
    private static final String PVS_PROJECT_DIR = ".PVS-Studio";

    @NotNull
    private final ApplicationSettings settings;
    @NotNull
    private final PelsaTecPluginImpl pelsaTecPlugin;
    @NotNull
    private final String analysisOutputLogPath;
    @NotNull
    private final String compileCommandsPath;
    @NotNull
    private final String analyzerCommandLineLogPath;
    @NotNull
    private final String outputLogPath;
    @NotNull
    private final String configPath;
    @NotNull
    private final String suppressBasePath;

    /**
     * pelsaTecPlugin must be assigned before the getFullPath calls, because getFullPath reads the
     * project path from it.
     */
    public ProjectSettings(@NotNull PelsaTecPluginImpl pelsaTecPlugin, @NotNull ApplicationSettings settings) {
        this.settings = settings;
        this.pelsaTecPlugin = pelsaTecPlugin;
        this.analysisOutputLogPath = getFullPath("PVS-Studio.log");
        this.compileCommandsPath = getFullPath("compile_commands.json");
        this.analyzerCommandLineLogPath = getFullPath("analyzer_cmd.log");
        this.outputLogPath = getFullPath("report.json");
        this.configPath = getFullPath("config.cfg");
        // Prefer the old suppress file name if such a file already exists
        String oldDefaultSuppressBasePath = getFullPath("suppress_base.json");
        // Decided only here: if suppress_base.json appears later, this instance keeps
        // suppress_file.suppress.json.
        this.suppressBasePath = new File(oldDefaultSuppressBasePath).exists()
            ? oldDefaultSuppressBasePath
            : getFullPath("suppress_file.suppress.json");
        // Runs after all paths are computed; they are plain strings, so computing them does not
        // need the directory to exist.
        createDotPvsDirectory();
    }

    @NotNull
    public ApplicationSettings getSettings() {
        return settings;
    }

    public boolean getRemoveIntermediateFiles() {
        return settings.RemoveIntermediateFiles;
    }

    public boolean getSecurityRelatedIssues() {
        return settings.SecurityRelatedIssues;
    }

    public boolean getUseOldParser() {
        return settings.UseOldCppParser;
    }

    @Nullable
    public String getUserName() {
        return settings.UserName;
    }

    @Nullable
    public String getSerialNumber() {
        return settings.SerialNumber;
    }

    /**
     * Ignores per-project settings and returns the global path from ApplicationSettings.
     */
    @NotNull
    public String getLicenseFilePath() {
        return ApplicationSettings.getGlobalLicenseFilePath();
    }

    @NotNull
    public String getAnalysisOutputLogPath() {
        return analysisOutputLogPath;
    }

    @NotNull
    public String getCompileCommandsPath() {
        return compileCommandsPath;
    }

    @NotNull
    public String getAnalyzerCommandLineLogPath() {
        return analyzerCommandLineLogPath;
    }

    @NotNull
    public String getOutputLogPath() {
        return outputLogPath;
    }

    @NotNull
    public String getConfigPath() {
        return configPath;
    }

    @NotNull
    public String getSuppressBasePath() {
        return suppressBasePath;
    }

    /**
     * Checks the disk at call time, while the path itself was fixed in the constructor.
     */
    public boolean isSuppressBasePathExists() {
        return new File(getSuppressBasePath()).exists();
    }

    /**
     * Joins the project path, PVS_PROJECT_DIR and the filename through Utils.absolutePath.
     */
    @NotNull
    private String getFullPath(@NotNull String filename) {
        return Utils.absolutePath(pelsaTecPlugin.getProjectPath(), PVS_PROJECT_DIR, filename);
    }

    /**
     * Public and callable again after construction; mkdirs also creates missing parent
     * directories, and its boolean result is ignored.
     */
    public void createDotPvsDirectory() {
        File directory = Paths.get(pelsaTecPlugin.getProjectPath(), PVS_PROJECT_DIR).toFile();
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * Writes through to the shared settings object, not to a per-project copy.
     */
    public void setShowFalseAlarms(boolean show) {
        getSettings().FalseAlarmsEnabled = show;
    }
    public boolean getShowFalseAlarms() {
        return getSettings().FalseAlarmsEnabled;
    }
    public boolean isHelpLangEng() { return settings.HelpLanguage == ApplicationSettings.IntegratedHelpLanguage.English; }


    public boolean getIncremental() {
        return settings.IncrementalAnalysis;
    }
    public void setIncremental(boolean value) {
        settings.IncrementalAnalysis = value;
    }
}
