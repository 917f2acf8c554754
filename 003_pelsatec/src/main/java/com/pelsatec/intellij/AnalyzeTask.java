/*
 * Runs the analyzer as a cancellable IDE background task over chosen files or the whole project.
 * The constructor fixes the included paths and the incremental flag; run points the plugin's
 * shared config at a temporary JSON report, installs the core if it is absent, evaluates the
 * module structure and invokes the analyzer with progress and cancellation callbacks. The report,
 * or the exception as a warning, is loaded into the plugin's table model, saved as report.json and
 * shown. Intermediate files are deleted unless the config is verbose.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.io.WindowsRegistryUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformUtils;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.JsonProject;
import com.pelsatec.PelsaTecDownloader;
import com.pelsatec.PelsaTecException;
import com.pelsatec.PelsaTecInvoker;
import com.pelsatec.Utils;
import com.pelsatec.Version;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningsSet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class AnalyzeTask extends Task.Backgroundable {
    private static class Command {
        public String file, command, directory;
    }

    private final Project mProject;
    private final Set<String> mIncludes;
    private final Boolean mIncremental;

    /**
     * Separator for splitting the PATH environment variable in getPath: ";" on Windows, ":"
     * elsewhere.
     */
    private static final String PATH_DELIMITER = SystemUtils.IS_OS_WINDOWS
        ? ";"
        : ":";

    public AnalyzeTask(@NotNull Project project, VirtualFile[] files,
                       boolean isBackground, boolean mayIncremental) {
        // The task can be cancelled; a background request maps to ALWAYS_BACKGROUND, anything else
        // to DEAF.
        super(project, "PVS-Studio", true,
            isBackground ? PerformInBackgroundOption.ALWAYS_BACKGROUND :
                PerformInBackgroundOption.DEAF);
        mProject = project;
        // Paths are made absolute with forward slashes so they match the analyzer's file paths;
        // the set drops duplicates. A null array yields an empty set.
        if (files != null) {
            mIncludes = Stream.of(files)
                .map(VirtualFile::getPath)
                .map(Utils::absolutePath)
                .collect(Collectors.toSet());
        } else {
            mIncludes = Collections.emptySet();
        }
        mIncremental = mayIncremental;
    }

    @Override
    public void run(@NotNull final ProgressIndicator indicator) {
        PelsaTecPlugin pvs = mProject.getComponent(PelsaTecPlugin.class);
        AnalyzerConfig config = pvs.getConfig();
        // The shared config is changed in place. The previous incremental flag is restored when
        // the run ends, whether it completes, fails or is cancelled.
        Boolean oldIncremental = config.incremental;
        // These fields live on the config shared through the plugin, so later runs see them;
        // analyzeOnly is reset to an empty set at the end of run.
        config.outputFile = config.projectFile("temp.json");
        config.outputType = "json";
        config.analyzeOnly = mIncludes;
        config.incremental = mIncremental;

        try {
            // In CLion no analysis is started here, so only an existing temp.json can be opened
            // below.
            if (!PlatformUtils.isCLion()) {
                if (!PelsaTecDownloader.coreExists()) {
                    indicator.setText(String.format("Downloading PVS-Studio Core v%s...", Version.CURRENT_VERSION));
                    PelsaTecDownloader.downloadCore();
                    indicator.setText(String.format("Unzipping PVS-Studio Core v%s...", Version.CURRENT_VERSION));
                    PelsaTecDownloader.installCore();
                }
                indicator.setText("Evaluating project " + mProject.getName());
                analyzeJavaProject(indicator, config);
                config.incremental = oldIncremental;
            }

            // The report is opened only if the analyzer wrote it; a cancellation jumps to the
            // empty catch and opens nothing.
            if (new File(config.outputFile).exists()) {
                pvs.open(config.outputFile);
            }
        } catch (ProcessCanceledException ignored) {
        } catch (Exception ex) {
            // After a failure a partial report is still shown if present; otherwise old warnings
            // are cleared so the error warning appears alone.
            if (new File(config.outputFile).exists()) {
                pvs.open(config.outputFile);
            } else {
                pvs.getModel().getWarnings().clear();
                pvs.getModel().fireTableDataChanged();
            }
            pvs.getModel().add(new Warning(ex));
            pvs.getModel().fireTableDataChanged();
        } finally {
            config.incremental = oldIncremental;
        }
        // Runs after every outcome, cancellation included, so temp.json is removed unless verbose.
        removeIntermediateFile(config.outputFile);

        // A cancelled run neither saves report.json nor opens the window.
        if (!indicator.isCanceled()) {
            pvs.save(config.projectFile("report.json"));
            WarningsSet warnings = pvs.getModel().getWarnings();
            // The window stays closed only when an incremental run produced exactly one warning
            // and it is NO_SOURCES_FOUND, so an incremental run with nothing to analyze stays
            // quiet.
            if (!mIncremental
                || warnings.size() != 1
                || !warnings.contains(Warning.NO_SOURCES_FOUND)) {
                pvs.openWindow();
            }
        }

        config.analyzeOnly = Collections.emptySet();
    }

    private void analyzeJavaProject(@NotNull ProgressIndicator indicator, AnalyzerConfig config)
        throws IOException {
        // Module roots are read inside a read action, as the platform requires for the project
        // model.
        Computable<JsonProject> projectComputable =
            () -> IdeaProjectEvaluator.evaluate(mProject);
        JsonProject project = ApplicationManager.getApplication().runReadAction(projectComputable);
        String temporaryOutput = config.projectFile("temp_out.log");
        // A failure to create the log directory throws; run's catch turns it into an error
        // warning.
        File outDir = new File(temporaryOutput).getParentFile();
        if (!outDir.exists() && !outDir.mkdirs()) {
            throw new PelsaTecException("couldn't save file");
        }
        try (FileWriter tempLog = new FileWriter(temporaryOutput)) {
            // Progress arrives as a percentage, e.g. 45 becomes a fraction of 0.45. Each callback
            // calls checkCanceled, which throws ProcessCanceledException once the user cancels.
            new PelsaTecInvoker()
                .onProgress((progress, text) -> {
                    indicator.setText(text);
                    indicator.setFraction(progress / 100.0);
                    indicator.checkCanceled();
                })
                .onOutput(s -> {
                    // Write failures are swallowed so a logging problem cannot abort the analysis.
                    try {
                        tempLog.write(s + '\n');
                    } catch (Exception ignored) {
                    }
                    indicator.checkCanceled();
                })
                .onError(s -> indicator.checkCanceled())
                .run(project, config);
        }
        // Reached only when the invoker returns normally; after an exception the log is closed but
        // left on disk.
        removeIntermediateFile(temporaryOutput);
    }

    @NotNull
    private String escapeShell(@NotNull String str) {
        // Puts a backslash before every character other than letters, digits and - + / _ . so
        // that, e.g., "a b" becomes "a\ b".
        return str.replaceAll("([^-a-zA-Z0-9+/_.])", "\\\\$1");
    }

    @NotNull
    private Set<String> getPath() {
        // A missing PATH yields the empty string, which splits into a set holding one empty entry.
        Set<String> path = new HashSet<>(
            Arrays.asList(Optional.ofNullable(System.getenv("PATH")).orElse("").split(PATH_DELIMITER))
        );

        if (SystemUtils.IS_OS_WINDOWS) {
            /* look up the installation directory in the registry */
            String installationDir = WindowsRegistryUtil.readRegistryValue(
                "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\ProgramVerificationSystems\\PVS-Studio",
                "InstallDir"
            );
            // Without a registry value, the fixed subdirectory and its x64 subdirectory under
            // Program Files (x86) are added, but only if that variable is set.
            if (StringUtils.isEmpty(installationDir)) {
                /* fall back to the default location under Program Files (x86) */
                installationDir = System.getenv("ProgramFiles(x86)");
                if (!StringUtils.isEmpty(installationDir)) {
                    path.add(installationDir + "\\PVS-Studio");
                    path.add(installationDir + "\\PVS-Studio\\x64");
                }
            } else {
                path.add(installationDir);
                path.add(installationDir + "\\x64");
            }
        } else {
            path.add("/usr/local/bin");
        }
        return path;
    }

    private void removeIntermediateFile(String file) {
        // The result of delete is ignored; in verbose mode intermediate files are kept.
        if (!mProject.getComponent(PelsaTecPlugin.class).getConfig().verbose) {
            new File(file).delete();
        }
    }
}
