/*
 * Each test builds a new Gradle project in a temp folder with the com.pelsatec plug-in applied. It
 * then either runs a task's actions directly, checking the recorded failure and the captured
 * output, or asks a task for the plug-in config it would build, to see how properties, the global
 * config and the project folder combine. Properties are set on the start parameter, where -P
 * options from the command line would go, before the task is fetched. The core refuses the test
 * credentials, so every task run checked here ends in failure with exit code 52.
 */
package com.pelsatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsatec.android.classpath.ClasspathResolver4;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import org.apache.commons.io.FileUtils;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Gradle plug-in on Gradle's ProjectBuilder. The core the tasks run is this build's jar,
 * installed where PelsaTecDownloader looks for it, in the test home that the global config hands
 * on to the core's JVMs.
 */
class PvsGradlePluginIT {

  @TempDir
  Path dir;

  /**
   * Rebuilt before each test, so tasks and properties never carry over between tests.
   */
  private Project project;

  /**
   * What a task printed to System.out during the last run call.
   */
  private String output;

  @BeforeAll
  static void installCore() throws Exception {
    File core = new File(AnalyzerConfig.ANALYZER_LOCATION);
    // The built jar is copied to ANALYZER_PATH and the native folder into ANALYZER_LOCATION, so
    // the tasks run this build's core.
    FileUtils.copyFile(new File("target/pelsatec.jar"), new File(AnalyzerConfig.ANALYZER_PATH));
    FileUtils.copyDirectory(new File("target/native"), new File(core, "native"));
    Path global = Path.of(AnalyzerConfig.PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH);
    // -Xss64m enlarges the core's thread stacks and -Duser.home keeps the core's JVMs in the test
    // home.
    Files.writeString(global, "{\"jvm-arguments\": [\"-Xss64m\", \"-Duser.home=" + System.getProperty("user.home") + "\"]}");
  }

  @BeforeEach
  void applyPlugin() {
    project = ProjectBuilder.builder().withProjectDir(dir.toFile()).build();
    // Applying by id registers tasks such as pvsAnalyze and pvsCredentials on the project.
    project.getPluginManager().apply("com.pelsatec");
  }

  private PvsGradleTask task(String name, Map<String, String> properties) {
    // The properties must be set before the task reads them, so this happens before the lookup.
    project.getGradle().getStartParameter().setProjectProperties(properties);
    return (PvsGradleTask) project.getTasks().getByName(name);
  }

  /**
   * Runs every action of the task in order on the test thread while capturing System.out, which is
   * put back even if an action throws, and returns the failure recorded in the task's state.
   */
  private Throwable run(PvsGradleTask task) {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try {
      for (var action : task.getActions()) {
        action.execute(task);
      }
    } finally {
      System.setOut(out);
    }
    output = bytes.toString(StandardCharsets.UTF_8);
    return task.getState().getFailure();
  }

  private PvsJavaPluginConfig pluginConfig(String name, AnalyzerConfig global, Map<String, String> properties) throws Exception {
    PvsGradleTask task = task(name, properties);
    // Builds the plug-in config from the task's folder, plug-in type, property config and
    // build-script config, with the test's own global config in place of one read from disk.
    return task.pvsJavaPluginConfig(task.projectFolderAbsolutePath(), task.pluginType(),
        task.configFromProperties(), task.configFromBuildSystemScript(), global);
  }

  @Test
  void analyzeRunsTheCoreOnTheJavaSourceSetsAndFailsOnTheRefusedLicence() throws Exception {
    // The java plug-in supplies the src/main/java source set that pvsAnalyze passes to the core.
    project.getPluginManager().apply("java");
    Path sources = Files.createDirectories(dir.resolve("src/main/java"));
    Files.writeString(sources.resolve("A.java"), "class A { int f(int x) { return x / 0; } }");
    // An empty value for verbose is enough to switch it on, as the property test also shows.
    PvsGradleTask task = task("pvsAnalyze", Map.of("verbose", "", "username", "user", "license-key", "KEY"));

    Throwable failure = run(task);

    // The task fails with its own message, and the cause ends with the core's exit code 52.
    assertEquals(task.taskFailedMessage(), failure.getMessage());
    assertTrue(failure.getCause().getMessage().endsWith("Java analyzer return code: 52"), failure.getCause().getMessage());
    assertTrue(output.contains("Invalid License"), output);
    String projectFile = Files.readString(dir.resolve(JsonProject.FILENAME));
    // The JSON project file is written into the project folder with the absolute source folder,
    // even though the analysis then fails.
    assertTrue(projectFile.contains(sources.toFile().getAbsolutePath()), projectFile);
  }

  @Test
  void credentialsAreCheckedByTheCoreWhichRefusesThem() throws Exception {
    Path licence = dir.resolve("lic");
    // license-path names where an accepted licence would be written.
    PvsGradleTask task = task("pvsCredentials", Map.of("username", "user", "license-key", "KEY", "license-path", licence.toString()));

    Throwable failure = run(task);

    assertEquals(task.taskFailedMessage(), failure.getMessage());
    assertTrue(failure.getCause().getMessage().endsWith("Java analyzer return code: 52"), failure.getCause().getMessage());
    assertTrue(output.contains("Invalid License"), output);
    // Refused credentials leave no licence file behind.
    assertFalse(Files.exists(licence));
  }

  @Test
  void propertiesWinOverTheGlobalConfigAndTheProjectFolderOverBoth() throws Exception {
    AnalyzerConfig global = AnalyzerConfig.blankConfig();
    // threads is also given as a property and must lose to it, while javaPath has no property and
    // must survive.
    global.threadsNum = 8;
    global.javaPath = "/global/java";

    // disable is split on commas into a set, quiet is given as false, and project names another
    // folder that must be ignored.
    PvsJavaPluginConfig config = pluginConfig("pvsAnalyze", global, Map.of("threads", "2", "output-type", "xml",
        "disable", "V6001,V6002", "verbose", "", "quiet", "false", "project", "/elsewhere", "name", "app"));

    assertEquals(2, config.threadsNum);
    assertEquals("xml", config.outputType);
    assertEquals(Set.of("V6001", "V6002"), config.disabledWarnings);
    assertTrue(config.verbose);
    assertFalse(config.quiet);
    assertEquals("/global/java", config.javaPath);
    // No layer in the test sets a timeout, so the 10 comes from the defaults.
    assertEquals(10, config.timeout);
    // The project folder comes from the Gradle project, not from the 'project' property;
    // toRealPath on both sides evens out symbolic links in the temp path.
    assertEquals(dir.toRealPath(), Path.of(config.projectPath).toRealPath());
    // Configs built by the plug-in are marked as Gradle launches.
    assertEquals(AnalyzerConfig.LaunchMode.GRADLE, config.launchMode);
  }

  @Test
  void licencePathWithCredentialsIsOnlyForTheCredentialsTask() throws Exception {
    Map<String, String> properties = Map.of("license-path", dir.resolve("lic").toString(), "username", "user", "license-key", "KEY");

    // Credentials together with license-path are refused by any other task, and the message sends
    // the user to pvsCredentials.
    PelsaTecException e = assertThrows(PelsaTecException.class,
        () -> pluginConfig("pvsAnalyze", AnalyzerConfig.blankConfig(), properties));
    assertTrue(e.getMessage().contains("'pvsCredentials' task"), e.getMessage());

    // The credentials task accepts the same properties and keeps the credentials in its config.
    PvsJavaPluginConfig config = pluginConfig("pvsCredentials", AnalyzerConfig.blankConfig(), properties);
    assertEquals("user", config.getUserName());
    assertEquals("KEY", config.getLicenseKey());
  }

  @Test
  void androidClasspathIsTheJarsOfTheDebugCompileClasspath() throws Exception {
    Path jar = Files.createFile(dir.resolve("lib.jar"));
    project.getConfigurations().create("debugCompileClasspath");
    // The configuration holds an empty jar and a classes entry that is never created on disk.
    project.getDependencies().add("debugCompileClasspath", project.files(jar.toFile(), dir.resolve("classes").toFile()));

    // Only the jar comes back from the debugCompileClasspath configuration.
    assertEquals(Set.of(jar.toFile()), new ClasspathResolver4().resolve(project));
  }
}
