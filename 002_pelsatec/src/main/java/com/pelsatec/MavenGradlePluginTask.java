/*
 * Shared behaviour for the Maven and Gradle plugin tasks: implementors supply the task name,
 * project root, plugin type, parameter converter, exception mapping and task body, and the
 * defaults build messages and configs from them. pvsJavaPluginConfig merges the property,
 * build-script and global configs, wraps the result with plugin type and project path, and decides
 * between reading a license file and refusing.
 */
package com.pelsatec;

import com.pelsatec.config.ConfigMerger;
import com.pelsatec.config.GlobalConfigService;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public interface MavenGradlePluginTask
{
  @NotNull
  default String taskFailedMessage() {
    return "PVS-Studio " + taskName() + " task failed";
  }

  @NotNull
  default String pluginTaskParameterStartFlag() {
    PvsJavaPluginConfig.Plugin pluginType = pluginType();
    // Prefix for task parameters: -D for Maven, -P for Gradle; any other type, such as IDEA, is an
    // error.
    switch (pluginType) {
      case MAVEN:
        return "-D";
      case GRADLE:
        return "-P";
      default:
        throw new PelsaTecException("Incorrect plugin type: " + pluginType);
    }
  }

  /**
   * Provides an example of a valid console command if the plugin task fails.
   * Allows plugin users to see examples of valid commands and reduces the likelihood of errors.
   *
   * @return console command string example
   */
  @NotNull
  default String commandExampleMessage() {
    return "";
  }

  default void printExampleMessage() {
    String exampleMessage = commandExampleMessage();

    // The default example is empty, so nothing prints unless an implementor overrides
    // commandExampleMessage; otherwise the text is framed by blank lines.
    if (!exampleMessage.isEmpty()) {
      String newLine = System.lineSeparator();

      System.out.println(newLine + exampleMessage + newLine);
    }
  }

  @NotNull
  String taskName();

  @NotNull
  String projectRootFolder();

  @NotNull
  PvsJavaPluginConfig.Plugin pluginType();

  @Nullable
  Exception executeTaskAndGetException(
          @NotNull PvsJavaPluginConfig pluginConfig, @NotNull JsonProject jsonProject);

  default void initJavaAnalyzerCore() {
    PelsaTecDownloader.initCore();
  }

  @NotNull
  default String projectFolderAbsolutePath() {
    return Utils.absolutePath(projectRootFolder());
  }

  @NotNull
  default JsonProject jsonProject() {
    return JsonProject.EMPTY;
  }

  @NotNull
  TaskParameterConverter taskParameterConverter();

  @NotNull
  default AnalyzerConfig configFromBuildSystemScript() {
    return AnalyzerConfig.blankConfig();
  }

  @NotNull
  default AnalyzerConfig globalConfig() {
    return new GlobalConfigService(AnalyzerConfig.PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH).getAsAnalyzerConfig();
  }

  @Nullable
  Exception taskException(@Nullable PelsaTecException pelsaTecException);

  @NotNull
  default AnalyzerConfig configFromProperties() {
    return taskParameterConverter().convert();
  }

  default PvsJavaPluginConfig pvsJavaPluginConfig(@NotNull String projectPath, @NotNull PvsJavaPluginConfig.Plugin plugin,
                                                  @NotNull AnalyzerConfig configFromPluginProperties,
                                                  @NotNull AnalyzerConfig configFromBuildGradleOrPomFile,
                                                  @NotNull AnalyzerConfig globalConfig)
          throws PelsaTecException, IOException, ParserConfigurationException, SAXException {
    if (plugin == PvsJavaPluginConfig.Plugin.IDEA) {
      throw new PelsaTecException("Invalid value specified for plugin: " + plugin);
    }

    AnalyzerConfig mergedConfig = AnalyzerConfig.blankConfig();

    // The three sources are merged into the blank config; ConfigMerger decides which one wins on a
    // conflict.
    ConfigMerger.merger(configFromPluginProperties, configFromBuildGradleOrPomFile, globalConfig).merge(mergedConfig);

    PvsJavaPluginConfig pvsJavaPluginConfig = new PvsJavaPluginConfig(mergedConfig, plugin, projectPath);

    if (!Boolean.TRUE.equals(pvsJavaPluginConfig.activateLicense)) {
      // By precedence this reads (no user name and no key) or no license path, so the file is read
      // unless a license path is set together with a user name or a key, which throws.
      if (!StringUtils.isNotEmpty(pvsJavaPluginConfig.getUserName())
              && !StringUtils.isNotEmpty(pvsJavaPluginConfig.getLicenseKey())
              || !StringUtils.isNotEmpty(pvsJavaPluginConfig.licensePath)) {
        return pvsJavaPluginConfig.normalizeAndReadLicenseFile();
      }

      throw new PelsaTecException("The combination of 'license-path' and 'credentials' arguments " +
              "is only allowed in the 'pvsCredentials' task.");
    } else {
      // Clears the flag before reading, so the returned config has activateLicense false; a null
      // flag took the other branch.
      pvsJavaPluginConfig.activateLicense = false;
      return pvsJavaPluginConfig.normalizeAndReadLicenseFile();
    }
  }


  @NotNull
  default PelsaTecException pelsaTecExceptionForRunAnalyzerProcessFromMavenOrGradlePlugins(
          int javaCoreReturnCode,
          @NotNull PvsJavaPluginConfig pvsJavaPluginConfig)
  {
    // Holds the core's command line joined by single spaces and its return code, each on its own
    // line.
    return new PelsaTecException("Running the Java analyzer failed."
        + System.lineSeparator() + "Command line: "
        + String.join(" ",
          pvsJavaPluginConfig.getCommandLineForRunJavaCoreWithTempCfgFileCreation())
        + System.lineSeparator() + "Java analyzer return code: "
        + javaCoreReturnCode);
  }
}
