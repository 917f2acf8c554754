package com.pelsatec.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.AnalyzerModule;
import com.pelsatec.projects.BasicProjectEvaluator;
import com.pelsatec.projects.Project;
import com.pelsatec.runner.AnalyzerProgress;
import com.pelsatec.runner.AnalyzerRunner;
import com.pelsatec.runner.RepeatedRunner;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import picocli.CommandLine;

/**
 * Each folder {@code src/test/resources/rules/Vxxxx} holds the main sources of a small project that
 * triggers rule Vxxxx; a line that must be reported ends with the comment {@code // Vxxxx}. The
 * project is analysed as Main sets an analysis up (behind the licence check), with only that rule
 * enabled, and the rule's warnings must stand exactly at the marked lines. A file {@code args} in the
 * folder holds command-line options that the rule needs (e.g. V6078's compatibility settings).
 */
class RuleSnippetsTest {
  private static final Pattern MARK = Pattern.compile("//\\s*(V\\d{4})\\s*$");

  static Stream<String> snippets() throws IOException, URISyntaxException {
    Path root = Path.of(Objects.requireNonNull(RuleSnippetsTest.class.getResource("/rules")).toURI());
    try (Stream<Path> folders = Files.list(root)) {
      return folders.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList()).stream();
    }
  }

  @ParameterizedTest
  @MethodSource("snippets")
  void ruleReportsAtTheMarkedLines(String rule, @TempDir Path projectDir) throws Exception {
    Path sources = Path.of(Objects.requireNonNull(getClass().getResource("/rules/" + rule)).toURI());
    Set<String> expected = new TreeSet<>();
    try (Stream<Path> files = Files.walk(sources)) {
      for (Path file : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
        List<String> lines = Files.readAllLines(file);
        for (int i = 0; i < lines.size(); i++) {
          Matcher m = MARK.matcher(lines.get(i));
          if (m.find() && m.group(1).equals(rule)) {
            expected.add(file.getFileName() + ":" + (i + 1));
          }
        }
      }
    }

    AnalyzerConfig config = AnalyzerConfig.defaultConfig();
    config.projectPath = projectDir.toString();
    config.sources = Set.of(sources.toString());
    config.enabledWarnings = Set.of(rule);
    config.threadsNum = 1;
    config.suppressBase = null;
    Path args = sources.resolve("args");
    if (Files.exists(args)) {
      CommandLine.populateCommand(config, Files.readString(args).trim().split("\\s+"));
    }
    config.normalize();
    Project project = new BasicProjectEvaluator().evaluate(config, AnalyzerProgress.getInstance());
    AnalyzerRunner runner = Guice.createInjector(new AnalyzerModule(config)).getInstance(RepeatedRunner.class);
    runner.run(project);

    Set<String> found = runner.getWarnings().stream()
        .filter(w -> !w.positions.isEmpty())
        .map(w -> w.code + " " + Path.of(w.positions.get(0).file).getFileName() + ":" + w.positions.get(0).line)
        .collect(Collectors.toCollection(TreeSet::new));
    Set<String> expectedWithCode = expected.stream().map(e -> rule + " " + e)
        .collect(Collectors.toCollection(TreeSet::new));
    assertEquals(expectedWithCode, found);
  }
}
