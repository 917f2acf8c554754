/*
 * Gradle runs analyze(), which calls the inherited executeTask. The overrides supply the task name
 * "analyze", a converter over the build's -P project properties, and a project description built
 * from the main source set of every project.
 */
package com.pelsatec;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.gradle.api.Project;
import org.gradle.api.tasks.SourceSet;
import org.gradle.api.tasks.SourceSetContainer;
import org.gradle.api.tasks.TaskAction;
import org.jetbrains.annotations.NotNull;

/**
 * The "pvsAnalyze" task: analyzes the main Java sources of the project and its subprojects.
 */
public abstract class PvsAnalyzeTask extends PvsGradleTask {

    @TaskAction
    public void analyze() {
        executeTask();
    }

    @NotNull
    @Override
    public String taskName() {
        return "analyze";
    }

    @NotNull
    @Override
    public TaskParameterConverter taskParameterConverter() {
        // The properties come from the build's start parameter, so they are the -P values given
        // for the whole invocation.
        return new GradleTaskParameterConverter(getProject().getGradle().getStartParameter().getProjectProperties());
    }

    /**
     * One module per project with Java source sets: its main source folders and compile class path.
     */
    @NotNull
    @Override
    public JsonProject jsonProject() {
        JsonProject jsonProject = new JsonProject();
        // getAllprojects includes the root project as well as its subprojects, so a single-project
        // build gives one module.
        for (Project project : getProject().getAllprojects()) {
            SourceSetContainer sourceSets = project.getExtensions().findByType(SourceSetContainer.class);
            // A project that registers no SourceSetContainer adds no module.
            if (sourceSets == null) {
                continue;
            }
            // getByName throws rather than returning null when there is no "main" source set.
            SourceSet main = sourceSets.getByName(SourceSet.MAIN_SOURCE_SET_NAME);
            jsonProject.modules.add(new JsonModule(project.getName(), project.getProjectDir().getAbsolutePath(),
                    absolutePaths(main.getJava().getSrcDirs()), absolutePaths(main.getCompileClasspath().getFiles())));
        }
        return jsonProject;
    }

    @NotNull
    private static Set<String> absolutePaths(@NotNull Set<File> files) {
        // LinkedHashSet keeps the order of the source folders and class path entries and drops
        // duplicate paths.
        Set<String> paths = new LinkedHashSet<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }
}
