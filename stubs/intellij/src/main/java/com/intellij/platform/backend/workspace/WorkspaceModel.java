// Stand-in for the IntelliJ platform's com.intellij.platform.backend.workspace.WorkspaceModel as Rider
// fills it: the solution of the project folder. The solution is the first .sln or .slnx file of the
// folder (else the folder itself); its projects are the project files the solution lists (else every
// .csproj and .vcxproj below the folder), each with the files below its folder (bin and obj left
// out); suppress files beside the solution file are solution items.
package com.intellij.platform.backend.workspace;

import com.intellij.openapi.project.Project;
import com.jetbrains.rider.model.RdProjectDescriptor;
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public final class WorkspaceModel {
    public static final Companion Companion = new Companion();

    private static final Pattern SOLUTION_PROJECT = Pattern.compile("^Project\\(\"[^\"]*\"\\)\\s*=\\s*\"[^\"]*\",\\s*\"([^\"]+)\"");

    @NotNull
    private final ProjectModelEntity solution;

    private WorkspaceModel(@NotNull Path folder) throws IOException {
        final Path solutionFile;
        try (Stream<Path> files = Files.list(folder)) {
            solutionFile = files.filter(f -> f.toString().endsWith(".sln") || f.toString().endsWith(".slnx"))
                    .sorted().findFirst().orElse(null);
        }
        solution = new ProjectModelEntity((solutionFile != null ? solutionFile : folder).toString(), null, null);
        final List<Path> projects;
        if (solutionFile != null) {
            projects = Files.readAllLines(solutionFile).stream()
                    .map(SOLUTION_PROJECT::matcher)
                    .filter(Matcher::find)
                    .map(m -> folder.resolve(m.group(1).replace('\\', '/')).normalize())
                    .filter(Files::isRegularFile)
                    .toList();
            try (Stream<Path> files = Files.list(folder)) {
                files.filter(f -> f.toString().endsWith(".suppress") || f.toString().endsWith(".suppress.json"))
                        .forEach(f -> new ProjectModelEntity(f.toString(), null, solution));
            }
        } else {
            try (Stream<Path> files = Files.walk(folder)) {
                projects = files.filter(f -> f.toString().endsWith(".csproj") || f.toString().endsWith(".vcxproj")).sorted().toList();
            }
        }
        for (Path projectFile : projects) {
            final ProjectModelEntity project = new ProjectModelEntity(projectFile.toString(), new RdProjectDescriptor(), solution);
            try (Stream<Path> files = Files.walk(projectFile.getParent())) {
                files.filter(Files::isRegularFile)
                        .filter(f -> !f.equals(projectFile))
                        .filter(f -> !projectFile.getParent().relativize(f).toString().matches("(bin|obj)([/\\\\].*)?"))
                        .sorted()
                        .forEach(f -> new ProjectModelEntity(f.toString(), null, project));
            }
        }
    }

    @NotNull
    public ProjectModelEntity getSolution() {
        return solution;
    }

    public static final class Companion {
        @NotNull
        public WorkspaceModel getInstance(@NotNull Project project) {
            try {
                return new WorkspaceModel(Path.of(String.valueOf(project.getBasePath())));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
