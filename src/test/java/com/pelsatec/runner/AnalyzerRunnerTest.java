/*
 * Runs a full analysis on one generated source file with default settings and checks which rule
 * codes are reported and on which lines. The config is filled in and normalized first. A Guice
 * injector built from AnalyzerModule then supplies the runner, the basic evaluator builds the
 * project that the runner analyses, and the warnings are read back from the runner afterwards.
 */
package com.pelsatec.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.AnalyzerModule;
import com.google.inject.Injector;
import com.pelsatec.projects.BasicProjectEvaluator;
import com.pelsatec.projects.Project;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnalyzerRunnerTest {

  @Test
  void anAnalysisReportsTheWarningsOfAstRulesAtTheirLines(@TempDir Path dir) throws IOException {
    Path source = dir.resolve("src/A.java");
    Files.createDirectories(source.getParent());
    Files.writeString(source, String.join("\n",
        "import java.io.IOException;",
        "public class A {",
        "    void f() throws IOException { }",
        "    void g() {",
        "        try {",
        "            f();",
        "        } catch (IOException e) {",
        "        }",
        "        String password = \"hunter2\";",
        "        new IllegalArgumentException(\"x\");",
        "    }",
        "    int h(int[] values, java.util.List<String> names) {",
        "        int sum = 0;",
        "        outer:",
        "        for (int i = 0; i < values.length; i++) {",
        "            for (int v : values) {",
        "                if (v < 0) continue outer;",
        "                if (v > 100) break outer;",
        "                sum += v > 10 ? v : -v;",
        "            }",
        "        }",
        "        names.forEach(n -> System.out.println(Integer.parseInt(n)));",
        "        while (sum > 1000) { sum /= 2; }",
        "        return sum;",
        "    }",
        "}",
        ""));
    AnalyzerConfig config = AnalyzerConfig.defaultConfig();
    config.projectPath = dir.toString();
    config.sources = Set.of(source.getParent().toString());
    config.threadsNum = 1;
    config.suppressBase = null;
    config.normalize();

    Injector injector = Guice.createInjector(new AnalyzerModule(config));
    Project project = new BasicProjectEvaluator().evaluate(config, AnalyzerProgress.getInstance());
    // RepeatedRunner is requested instead of AnalyzerRunner so that this analysis still runs after
    // others in the same JVM.
    AnalyzerRunner runner = injector.getInstance(RepeatedRunner.class);
    runner.run(project);

    // Each warning becomes code:line of its first position, or 0 when it has none. The TreeSet
    // merges a code reported twice on the same line.
    Set<String> found = runner.getWarnings().stream()
        .map(w -> w.code + ":" + (w.positions.isEmpty() ? 0 : w.positions.get(0).line))
        .collect(Collectors.toCollection(TreeSet::new));
    // Exact equality means any additional rule reported anywhere in the file fails the test.
    assertEquals(Set.of("V5301:7", "V5303:10", "V5305:9"), found);
  }
}
