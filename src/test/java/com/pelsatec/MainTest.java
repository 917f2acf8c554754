/*
 * Each test writes small Java sources into a temp project, runs an analysis in the test JVM
 * through analyze, and then checks the warnings found, the exit code kept in rc, or the files the
 * run writes. Every source holds a password literal, so a plain run yields one V5305 per file.
 * found reduces warnings to 'code file-name' strings, so the expected sets are short to state.
 * Tests that touch static state (the Benchmark switch, System.in, System.out) restore it in
 * finally blocks so later tests start clean.
 */
package com.pelsatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.inject.Guice;
import com.pelsatec.runner.AnalysisCancelledException;
import com.pelsatec.runner.AnalyzerProgress;
import com.pelsatec.runner.AnalyzerRunner;
import com.pelsatec.runner.Benchmark;
import com.pelsatec.runner.RepeatedRunner;
import com.pelsatec.warnings.SuppressBase;
import com.pelsatec.warnings.Warning;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The modes that lie behind the licence check: each test builds the configuration with Main's own
 * reading of the command line and goes on where Main goes after the check (analysis, then the
 * output phase with its exit code).
 */
class MainTest {

  @TempDir
  Path project;

  /**
   * The exit code from the output phase of the last analyze call; it has no meaning before analyze
   * has run.
   */
  private int rc;

  /**
   * Writes src/<name>.java holding a class of that name whose only method assigns a password
   * literal, and returns the file's path.
   */
  private Path source(String name) throws Exception {
    Path file = project.resolve("src").resolve(name + ".java");
    Files.createDirectories(file.getParent());
    return Files.writeString(file, String.join("\n",
        "public class " + name + " {",
        "    void f() {",
        "        String password = \"hunter2\";",
        "    }",
        "}",
        ""));
  }

  private AnalyzerConfig config(String... args) throws Exception {
    // Every run gets the temp project as its project path and '-j 1' for one thread; the test's
    // own arguments are appended after these.
    List<String> all = new ArrayList<>(List.of("-p", project.toString(), "-j", "1"));
    all.addAll(List.of(args));
    // Goes through Main's own reading of the command line, so a config file named with -c is read
    // here, and a missing one fails with PelsaTecException.
    return Main.getNormalizedConfig(all.toArray(new String[0]));
  }

  private AnalyzerRunner analyze(String... args) throws Exception {
    AnalyzerConfig config = config(args);
    // A fresh injector for each run, so no runner state carries over between two analyze calls in
    // the same test.
    AnalyzerRunner runner = Guice.createInjector(new AnalyzerModule(config)).getInstance(RepeatedRunner.class);
    Main.runAnalysis(config, runner, AnalyzerProgress.getInstance());
    // rc is whatever writeResults returns, which Main would use as its exit code.
    rc = Main.writeResults(config, runner, AnalyzerProgress.getInstance(), 0, System.currentTimeMillis());
    return runner;
  }

  private static Set<String> found(AnalyzerRunner runner) {
    // A warning without positions maps to its code, a space and an empty name; the TreeSet drops
    // duplicates, so two equal warnings in one file count once.
    return runner.getWarnings().stream()
        .map(w -> w.code + " " + (w.positions.isEmpty() ? "" : Path.of(w.positions.get(0).file).getFileName()))
        .collect(Collectors.toCollection(TreeSet::new));
  }

  @Test
  void configFileAloneDescribesTheRunAndItsReport() throws Exception {
    source("A");
    Path report = project.resolve("report.xml");
    // The JSON uses single quotes and unquoted keys, and it alone names the sources, the output
    // type and the report path.
    Path cfg = Files.writeString(project.resolve("cfg.json"), String.format(
        "{src: ['%s'], 'output-type': 'xml', output: '%s'}", project.resolve("src"), report));
    assertEquals(Set.of("V5305 A.java"), found(analyze("-c", cfg.toString())));
    assertEquals(0, rc);
    assertTrue(Files.readString(report).contains("<ErrorCode>V5305</ErrorCode>"));

    // A config file that does not exist makes configuration fail with PelsaTecException.
    assertThrows(PelsaTecException.class, () -> Main.getNormalizedConfig(new String[] {"-c", project.resolve("none.json").toString()}));
  }

  @Test
  void suppressBaseDropsTheWarningsItHolds() throws Exception {
    source("A");
    source("B");
    AnalyzerRunner first = analyze("-s", project.resolve("src").toString());
    SuppressBase base = new SuppressBase();
    // Only the warnings of A.java go into the base, so the second run must report B.java alone.
    base.addAll(first.getWarnings().stream().filter(w -> w.positions.get(0).file.endsWith("A.java")).collect(Collectors.toList()));
    Path suppress = project.resolve("suppress.json");
    try (Writer writer = Files.newBufferedWriter(suppress)) {
      // Gson writes the base to the file that the next run reads through --suppress-base.
      new GsonBuilder().create().toJson(base, writer);
    }
    assertEquals(Set.of("V5305 B.java"), found(analyze("-s", project.resolve("src").toString(), "--suppress-base", suppress.toString())));
  }

  @Test
  void failOnWarningsEndsWith53WhenTheReportHoldsWarnings() throws Exception {
    source("A");
    analyze("-s", project.resolve("src").toString(), "--fail-on-warnings");
    // 53 is the exit code when the report holds warnings and --fail-on-warnings is set; the same
    // source without the flag gives 0, as in the config file test.
    assertEquals(53, rc);
  }

  @Test
  void benchmarkWritesItsTimingsAndMergesThemIntoAnEarlierFile() throws Exception {
    source("A");
    // The earlier file holds a step from a prior run, which the merge must keep while adding this
    // run's steps.
    Path merged = Files.writeString(project.resolve("merged.json"), "{\"steps\": {\"Earlier run\": 5}}");
    try {
      analyze("-s", project.resolve("src").toString(), "--benchmark",
          "--benchmark-path", project.resolve("bench.json").toString(), "--merge-benchmark", merged.toString());
    } finally {
      // Benchmark's switch is static and stays on after --benchmark, so it is turned off here even
      // when the analysis throws.
      Benchmark.setActive(false);
    }
    assertEquals(0, rc);
    // The file named by --benchmark-path receives this run's own timings.
    assertTrue(Files.readString(project.resolve("bench.json")).contains("\"Project evaluation\""));
    String mergedText = Files.readString(merged);
    assertTrue(mergedText.contains("\"Earlier run\"") && mergedText.contains("\"Static analysis\""), mergedText);
  }

  @Test
  void benchmarkMergesIntoAnEmptyEarlierFile() throws Exception {
    source("A");
    // An empty earlier file must not stop the merge; afterwards it holds this run's steps.
    Path merged = Files.writeString(project.resolve("merged.json"), "");
    try {
      analyze("-s", project.resolve("src").toString(), "--benchmark", "--merge-benchmark", merged.toString());
    } finally {
      Benchmark.setActive(false);
    }
    assertEquals(0, rc);
    assertTrue(Files.readString(merged).contains("\"Static analysis\""));
  }

  @Test
  void writeToStdoutStreamsEachWarningAndTheStdinTokenCancels() throws Exception {
    source("A");
    // write-to-stdout, given in a config file, makes each warning appear on standard output as a
    // JSON line.
    Path cfg = Files.writeString(project.resolve("cfg.json"), "{'write-to-stdout': true}");
    String[] args = {"-s", project.resolve("src").toString(), "-c", cfg.toString()};
    InputStream stdin = System.in;
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      // An empty standard input, so nothing can cancel this first run.
      System.setIn(new ByteArrayInputStream(new byte[0]));
      System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
      analyze(args);
      // Restored before the assertion, so a failure message is printed to the real console.
      System.setOut(stdout);
      assertTrue(out.toString(StandardCharsets.UTF_8).lines().anyMatch(l -> l.startsWith("{") && l.contains("\"V5305\"")), out.toString());

      // For the second run, standard input carries the cancel token followed by a newline.
      System.setIn(new ByteArrayInputStream((PelsaTecInvoker.CANCEL_UID + "\n").getBytes(StandardCharsets.UTF_8)));
      AnalyzerConfig config = config(args);
      AnalyzerRunner runner = Guice.createInjector(new AnalyzerModule(config)).getInstance(RepeatedRunner.class);
      // The cancel flag is set without runAnalysis being called, so the loop polls for it up to
      // 100 times 50 ms, five seconds in all.
      for (int i = 0; i < 100 && !runner.progress.isCancelled(); i++) {
        LockSupport.parkNanos(50_000_000L);
      }
      // A run whose progress is already cancelled throws AnalysisCancelledException instead of
      // producing warnings.
      assertThrows(AnalysisCancelledException.class, () -> Main.runAnalysis(config, runner, AnalyzerProgress.getInstance()));
    } finally {
      // Clears any interrupt flag left on the test thread, so later tests do not start in an
      // interrupted state.
      Thread.interrupted();
      System.setIn(stdin);
      System.setOut(stdout);
    }
  }

  @Test
  void incrementalRunAnalysesOnlyTheFilesChangedSinceTheLastOne() throws Exception {
    source("A");
    Path b = source("B");
    String src = project.resolve("src").toString();
    assertEquals(Set.of("V5305 A.java", "V5305 B.java"), found(analyze("-s", src, "-i")));
    // Moving B's modification time a minute into the future marks it as changed since the last
    // incremental run; setLastModified returns false if the file system refuses.
    assertTrue(b.toFile().setLastModified(System.currentTimeMillis() + 60_000));
    // Only B is analysed again, so only its warning comes back.
    assertEquals(Set.of("V5305 B.java"), found(analyze("-s", src, "-i")));
  }

  @Test
  void analyzeOnlyListKeepsTheListedExistingFiles() throws Exception {
    source("A");
    Path b = source("B");
    // The list holds B's path in double quotes and a path with leading spaces to a file that does
    // not exist; A is not listed. Only B must be analysed, so the quotes and spaces are stripped
    // and the missing file is dropped.
    Path list = Files.writeString(project.resolve("list.txt"), "\"" + b + "\"\n  " + project.resolve("gone.java") + "\n");
    assertEquals(Set.of("V5305 B.java"), found(analyze("-s", project.resolve("src").toString(), "--analyze-only-list", list.toString())));
  }

  @Test
  void sonarQubeDataListsTheSourcesBesideTheProject() throws Exception {
    Path a = source("A");
    Path b = source("B");
    analyze("-s", project.resolve("src").toString(), "--sonarqubedata", "sonar.properties");
    List<String> lines = Files.readAllLines(project.resolve("sonar.properties"));
    // The file was named relatively and is written into the project folder; its first line gives
    // that folder as sonar.projectBaseDir.
    assertEquals("sonar.projectBaseDir=" + project, lines.get(0));
    // Each source takes one line, with a comma and backslash continuation after every one but the
    // last, so the fourth and fifth lines hold A and B in either order.
    assertEquals(List.of("sonar.java.binaries=.", "sonar.sources=\\"), lines.subList(1, 3));
    assertTrue(lines.get(3).endsWith(",\\"));
    assertEquals(Set.of(a.toString(), b.toString()), Set.of(lines.get(3).replace(",\\", ""), lines.get(4)));
  }

  @Test
  void userAnnotationFileThatIsMissingIsReportedAsV019() throws Exception {
    source("A");
    Path missing = project.resolve("db.annotations.json");
    AnalyzerRunner runner = analyze("-s", project.resolve("src").toString(), "--annotation-files", missing.toString());
    // A missing user annotation file becomes a V019 warning naming that file, and the run does not
    // fail.
    Warning warning = runner.getWarnings().stream().filter(w -> w.code.equals(Warning.V019)).findFirst().orElseThrow();
    assertTrue(warning.message.contains(missing.toString()));
  }

  @Test
  void timeoutStopsTheAnalysisOfAFileWithAWarningAtIt() throws Exception {
    source("A");
    // A timeout of zero stops the analysis of the file at once, and the resulting warning points
    // at the file that was being analysed.
    AnalyzerRunner runner = analyze("-s", project.resolve("src").toString(), "--timeout", "0");
    Warning warning = runner.getWarnings().stream().filter(w -> w.message.contains("stopped by timeout")).findFirst().orElseThrow();
    assertEquals(Set.of("A.java"), Set.of(Path.of(warning.positions.get(0).file).getFileName().toString()));
  }
}
