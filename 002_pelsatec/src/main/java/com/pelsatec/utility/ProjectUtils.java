/*
 * Guesses a project's build system from the names of the entries directly inside the configured
 * project path.
 */
package com.pelsatec.utility;

import com.pelsatec.AnalyzerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class ProjectUtils {
    public enum ProjectType {
        MAVEN,
        GRADLE,
        UNKNOWN
    }
    /**
     * Maven wins when both kinds of file exist. Matching is by prefix, so build.gradle.kts counts
     * as Gradle. Subdirectories are not searched, and a missing or unreadable directory gives
     * UNKNOWN.
     */
    public static ProjectType guessProjectType(@NotNull AnalyzerConfig config) {
        try (Stream<Path> filesStream = Files.list(Path.of(config.projectPath))){
            List<Path> files = filesStream.collect(Collectors.toList());
            if (files.stream().anyMatch(file -> file.getFileName().toString().startsWith("pom.xml"))) {
                return ProjectType.MAVEN;
            } else if (files.stream()
                            .map(path -> path.getFileName().toString())
                            .anyMatch(file -> file.startsWith("settings.gradle") || file.startsWith("build.gradle"))) {
                return ProjectType.GRADLE;
            }
        } catch (IOException ex) {
            return ProjectType.UNKNOWN;
        }
        return ProjectType.UNKNOWN;
    }
}
