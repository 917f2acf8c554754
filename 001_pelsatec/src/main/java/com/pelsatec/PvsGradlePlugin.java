package com.pelsatec;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * The Gradle plug-in (id "com.pelsatec"): registers the "pvsAnalyze" and "pvsCredentials" tasks.
 */
public class PvsGradlePlugin implements Plugin<Project> {

    @Override
    public void apply(Project project) {
        project.getTasks().register("pvsAnalyze", PvsAnalyzeTask.class);
        project.getTasks().register("pvsCredentials", PvsCredentialsTask.class);
    }
}
