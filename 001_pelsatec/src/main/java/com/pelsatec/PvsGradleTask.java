/*
 * Runs an external analyzer core process as a Gradle task and turns any failure into a recorded
 * task outcome. executeTask initializes the core, builds the project description, and merges the
 * configuration from the project folder, plugin type, properties, build script and global
 * settings. It then hands that configuration to executeTaskAndGetException. A nonzero process
 * return code or any thrown exception becomes a PelsaTecException carrying taskFailedMessage. That
 * exception is then passed to printExampleMessageAndSetTaskException.
 */
package com.pelsatec;

import org.gradle.api.DefaultTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public abstract class PvsGradleTask extends DefaultTask implements MavenGradlePluginTask {

    @NotNull
    @Override
    public String projectRootFolder() {
        return getProject().getRootDir().getAbsolutePath();
    }

    @NotNull
    @Override
    public PvsJavaPluginConfig.Plugin pluginType() {
        return PvsJavaPluginConfig.Plugin.GRADLE;
    }

    @Override
    @Nullable
    public PelsaTecException taskException(@Nullable PelsaTecException exception) {
        // Null means no failure, so nothing is wrapped and null passes through to the caller.
        if (exception == null) {
            return null;
        }
        return new PelsaTecException(taskFailedMessage(), exception);
    }

    public final void executeTask() {
        PelsaTecException taskException;
        try {
            initJavaAnalyzerCore();

            JsonProject jsonProject = jsonProject();
            PvsJavaPluginConfig pluginConfig = pvsJavaPluginConfig(
                    projectFolderAbsolutePath(),
                    pluginType(),
                    configFromProperties(),
                    configFromBuildSystemScript(),
                    globalConfig()
            );

            // The catch below also covers exceptions from initialization and config building, so
            // those failures take the same reporting path as a nonzero exit code.
            taskException = executeTaskAndGetException(pluginConfig, jsonProject);
        } catch (Exception ex) {
            taskException = new PelsaTecException(taskFailedMessage(), ex);
        }

        if (taskException != null) {
            printExampleMessageAndSetTaskException(taskException);
        }
    }

    @Override
    @Nullable
    public PelsaTecException executeTaskAndGetException(@NotNull PvsJavaPluginConfig pluginConfig, @NotNull JsonProject jsonProject) {
        int javaCoreReturnCode = PelsaTecInvoker.runAnalyzerCoreProcess(System.out::println, pluginConfig, jsonProject);
        // Only a zero return code counts as success; any other code, for example 1, is turned into
        // an exception from that code and the config, then wrapped with taskFailedMessage.
        return javaCoreReturnCode != 0 ? taskException(pelsaTecExceptionForRunAnalyzerProcessFromMavenOrGradlePlugins(javaCoreReturnCode, pluginConfig)) : null;
    }

    protected void printExampleMessageAndSetTaskException(@NotNull PelsaTecException taskException) {
        printExampleMessage();
        getState().setOutcome(taskException);
    }

}
