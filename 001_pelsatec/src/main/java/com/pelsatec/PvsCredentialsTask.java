package com.pelsatec;

import org.gradle.api.tasks.TaskAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "pvsCredentials" task: the analyzer core checks the user name and licence key given as -P
 * properties and saves them to the licence file (the standard one, or "-Plicense-path").
 */
public abstract class PvsCredentialsTask extends PvsGradleTask {

    @TaskAction
    public void credentials() {
        executeTask();
    }

    @NotNull
    @Override
    public String taskName() {
        return "credentials";
    }

    @NotNull
    @Override
    public TaskParameterConverter taskParameterConverter() {
        return () -> {
            AnalyzerConfig config = new GradleTaskParameterConverter(getProject().getGradle().getStartParameter().getProjectProperties()).convert();
            config.activateLicense = true;
            return config;
        };
    }

    @Nullable
    @Override
    public PelsaTecException executeTaskAndGetException(@NotNull PvsJavaPluginConfig pluginConfig, @NotNull JsonProject jsonProject) {
        // pvsJavaPluginConfig clears the activation that the converter asked for.
        pluginConfig.activateLicense = true;
        return super.executeTaskAndGetException(pluginConfig, jsonProject);
    }
}
