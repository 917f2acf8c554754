/*
 * Runs the built jar as a child process and checks the exit codes and output a user sees: 0 for
 * help, version, licence check and conversion, 51 for usage errors, and 52 when analysis or
 * activation meets refused credentials. Each test puts its inputs into a fresh temp folder that is
 * the child's working directory. run keeps the child's merged output in the output field for the
 * assertions that follow it. The global config is written once before all tests, so it is in place
 * before the first child starts.
 */
package com.pelsatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts {@code java -jar target/pelsatec.jar} as a user does. Every JVM of a run (the program, its
 * re-launch and its licence check) keeps its per-user folder in {@code target/it-home}: the global
 * config hands the home on to the children through its JVM arguments.
 */
class MainIT {
  /**
   * The test JVM's home is passed on unchanged, so every child reads and writes the same per-user
   * folders as the test itself.
   */
  private static final String HOME = System.getProperty("user.home");
  /**
   * Made absolute here because the child runs in the temp folder, where the relative path would no
   * longer resolve.
   */
  private static final Path JAR = Path.of("target", "pelsatec.jar").toAbsolutePath();

  @TempDir
  Path dir;

  private String output;

  @BeforeAll
  static void globalConfig() throws Exception {
    Path global = Path.of(AnalyzerConfig.PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH);
    // The parent folder may not exist in a fresh home, so it is created before the file is
    // written.
    Files.createDirectories(global.getParent());
    // -Xss64m enlarges the thread stack of the child JVMs, and -Duser.home repeats HOME so that
    // re-launched JVMs keep the same home.
    Files.writeString(global, "{\"jvm-arguments\": [\"-Xss64m\", \"-Duser.home=" + HOME + "\"]}");
  }

  private int run(String... args) throws Exception {
    // Uses the java binary of the JVM that runs the tests rather than whatever is on the PATH.
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Duser.home=" + HOME, "-jar", JAR.toString()));
    cmd.addAll(List.of(args));
    // Stderr is merged into stdout so that error messages land in output, and relative paths such
    // as 'src' or 'out.txt' resolve inside the temp folder.
    Process process = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    // Reads the stream to its end before waiting, so the child cannot block on a full pipe; the
    // read returns once the child closes its output.
    output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // Fails the test if the child is still running after two minutes; the assertion comes before
    // exitValue, which throws on a live process.
    assertTrue(process.waitFor(2, TimeUnit.MINUTES));
    return process.exitValue();
  }

  /**
   * Copies the whole example folder into the temp folder and returns its src subfolder; tests that
   * pass '-s src' rely only on the copy.
   */
  private Path example() throws Exception {
    FileUtils.copyDirectory(new File("example"), dir.toFile());
    return dir.resolve("src");
  }

  @Test
  void helpVersionAndUsageErrors() throws Exception {
    assertEquals(0, run("-h"));
    assertTrue(output.contains("--src DIR|FILE"), output);
    // With no arguments at all, the program prints quick usage examples and ends with 51, the same
    // code as an unknown option.
    assertEquals(51, run());
    assertTrue(output.contains("Quick usage examples:"), output);
    assertEquals(51, run("--no-such-option"));
    assertTrue(output.startsWith("Error: Unknown option: '--no-such-option'"), output);
    assertEquals(0, run("--version"));
    // --version prints only the version string, which is compared after its line ending is
    // stripped.
    assertEquals(Version.CURRENT_VERSION, output.strip());
  }

  @Test
  void sourcesAnalysisEndsWithTheRefusedLicenceInTheReport() throws Exception {
    example();
    // Explicit credentials are refused, yet the text report is still written with the licence
    // error as its message, and the run ends with 52.
    assertEquals(52, run("-s", "src", "-o", "out.txt", "-O", "text", "--username", "user", "--license-key", "KEY"));
    assertTrue(output.contains("Error: Invalid License"), output);
    assertTrue(Files.readString(dir.resolve("out.txt")).contains("Invalid License."));

    // Without any credentials, the JSON report carries a 'Trial' code, while the exit code is
    // still 52.
    assertEquals(52, run("-s", "src", "-o", "trial.json"));
    assertTrue(Files.readString(dir.resolve("trial.json")).contains("\"code\": \"Trial\""));
  }

  @Test
  void jsonProjectEndsWithTheRefusedLicenceInTheReport() throws Exception {
    Path src = example();
    JsonProject project = new JsonProject();
    // A single module rooted at the temp folder, with the copied src as its only source folder and
    // an empty fourth set.
    project.modules.add(new JsonModule("example", dir.toString(), Set.of(src.toString()), Set.of()));
    // JsonProject.FILENAME may name a path inside a subfolder, so its parent is created before the
    // file is written.
    Files.createDirectories(dir.resolve(JsonProject.FILENAME).getParent());
    Files.writeString(dir.resolve(JsonProject.FILENAME), new Gson().toJson(project));

    // '-p .' points at the child's working directory, which holds the project file just written.
    assertEquals(52, run("-t", "json", "-p", ".", "-o", "out.xml", "-O", "xml", "--username", "user", "--license-key", "KEY"));
    assertTrue(Files.readString(dir.resolve("out.xml")).contains("<Message>Invalid License.</Message>"));
  }

  @Test
  void checkLicensePrintsTheRefusedLicenceAndActivationWritesNoFile() throws Exception {
    assertEquals(0, run("--check-license", "--username", "user", "--license-key", "KEY"));
    // The check itself exits with 0 and prints the licence status as one JSON line; with refused
    // credentials every field is zero, empty or false.
    assertTrue(output.contains("{\"timeout\":0,\"type\":\"\",\"status\":\"\",\"valid\":false}"), output);
    assertTrue(output.contains(AnalyzerConfig.LICENSE_FILE), output);

    assertEquals(52, run("--activate-license", "--username", "user", "--license-key", "KEY", "--license-path", "my.lic"));
    assertTrue(output.contains("Error: Invalid License"), output);
    // A refused activation writes neither the requested licence file nor the default one.
    assertFalse(Files.exists(dir.resolve("my.lic")));
    assertFalse(Files.exists(Path.of(AnalyzerConfig.LICENSE_FILE)));
  }

  @Test
  void convertsAJsonReportToFullHtmlAndIntoASuppressFileWithoutLicence() throws Exception {
    Path report = dir.resolve("report.json");
    Files.copy(Path.of("src/test/resources/warnings/report.json"), report);
    // The suppress file already holds one warning; converting into it must keep that entry
    // alongside the warnings of the report.
    Files.writeString(dir.resolve("suppress.json"), "{\"warnings\": [{\"FileName\": \"Hello.java\", \"ErrorCode\": \"V5305\","
        + " \"Message\": \"m\", \"CodePrev\": 0, \"CodeCurrent\": 0, \"CodeNext\": 0}], \"version\": 1}");

    assertEquals(0, run("--convert", "toFullhtml", "--src-convert", "report.json", "--dst-convert", "html"));
    // The full HTML report is written into a fullhtml subfolder of the destination.
    assertTrue(Files.readString(dir.resolve("html/fullhtml/index.html")).contains("V6008"));

    assertEquals(0, run("--convert", "toSuppress", "--src-convert", "report.json", "--dst-convert", "suppress.json"));
    String suppress = Files.readString(dir.resolve("suppress.json"));
    // The entry that was already held and the report's codes must all end up in the same file.
    for (String code : List.of("V5305", "V6008", "V6001", "V061", "V6022")) {
      assertTrue(suppress.contains("\"ErrorCode\": \"" + code + "\""), suppress);
    }
  }
}
