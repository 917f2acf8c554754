/*
 * Builds the analyzer invocation. It writes the list of selected sources and a response file of
 * command-line arguments into a fixed subdirectory of the project, then prepares a ProcessBuilder
 * that runs in the project directory. Implementers supply executable names, the core type and
 * message texts. createAnalyzerAnalyzeCommandLineArgsFile is the entry point: it writes the source
 * list if needed, then the argument file, and returns the argument file's absolute path for use
 * after "@".
 */
package com.pelsatec.intellij;

import com.intellij.util.EnvironmentUtil;
import com.pelsatec.PvsOSUtils;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AnalyzerTaskWithToml extends AnalyzeTask {
    @NotNull
    private static List<String> prepareCommandLineArgs(boolean wrapToDoubleQuotesWhenHasWhiteSpace, @NotNull String... analyzerCommandLineArgs) {
        return Arrays.stream(analyzerCommandLineArgs)
                .map(element -> SystemUtils.IS_OS_WINDOWS ? element.replace("\\", "/") : element)
                .map(element -> wrapToDoubleQuotesWhenHasWhiteSpace && StringUtils.containsWhitespace(element) ? "\"" + element + '\"' : element)
                .collect(Collectors.toList());
    }

    @NotNull
    static ProcessBuilder createProcessBuilderForAnalyzerRun(boolean redirectErrorStream, @NotNull String projectPath, @NotNull List<String> cliArgs) {
        final ProcessBuilder processBuilder = new ProcessBuilder(cliArgs)
                .redirectErrorStream(redirectErrorStream)
                .directory(new File(projectPath));


        if (PvsOSUtils.isMac()) {
            // pass the IDE's environment to the analyzer process
            final Map<String, String> env = EnvironmentUtil.getEnvironmentMap();
            // Entries from the IDE environment overwrite inherited variables with the same name.
            for (Map.Entry<String, String> pari : env.entrySet()) {
                processBuilder.environment().put(pari.getKey(), pari.getValue());
            }
        }

        return processBuilder;
    }

    @NotNull
    String getAllSelectedFileWereExcludedMessage();

    @NotNull
    String getNoSourceFilesForAnalysisMessage();

    /**
     * Writes one absolute path per line and returns the file's normalized absolute path, which is
     * then passed after --source-files.
     */
    private static Path createFileWithSourceFilesForAnalysis(@NotNull final String projectPath, @NotNull final Set<String> filesForAnalysisAbsolutePaths) throws IOException {
        Path analyzerCommandLineArgsFilePath = Paths.get(projectPath, ".PVS-Studio", "source-files");
        PelsaTecPlugin.createFileWithLines(analyzerCommandLineArgsFilePath, filesForAnalysisAbsolutePaths);

        return analyzerCommandLineArgsFilePath.normalize().toAbsolutePath();
    }

    @NotNull
    String getAnalyzerExecutableName();

    @NotNull
    PvsIntellijPluginsUtils.CoreType getAnalyzerCoreType();

    @Nullable
    String getPelsaTecAnalyzerExecutablePath();

    @NotNull
    String getAnalyzerCommandLineArgsFileName();

    @NotNull
    default Path createAnalyzerAnalyzeCommandLineArgsFile(@NotNull final String projectPath, @NotNull final Set<String> filesForAnalysisAbsolutePaths) throws IOException {
        final List<String> analyzerCommandLineArgs = new ArrayList<>(Arrays.asList(
                "analyze",
                projectPath,
                "--communication-format", "ide"));

        if (!filesForAnalysisAbsolutePaths.isEmpty()) {
            analyzerCommandLineArgs.add("--source-files");
            analyzerCommandLineArgs.add(createFileWithSourceFilesForAnalysis(projectPath, filesForAnalysisAbsolutePaths).toString());
        }

        return createFileWithAnalyzerCliArgs(projectPath, Collections.unmodifiableList(analyzerCommandLineArgs));
    }

    @NotNull
    default Path createFileWithAnalyzerCliArgs(@NotNull String projectPath, @NotNull List<String> analyzerCommandLineArgs) throws IOException {
        final Path analyzerCommandLineArgsFilePath = Paths.get(projectPath, ".PVS-Studio", getAnalyzerCommandLineArgsFileName());
        PelsaTecPlugin.createFileWithLines(analyzerCommandLineArgsFilePath, prepareCommandLineArgs(true, analyzerCommandLineArgs.toArray(String[]::new)));

        return analyzerCommandLineArgsFilePath.normalize().toAbsolutePath();
    }
}
