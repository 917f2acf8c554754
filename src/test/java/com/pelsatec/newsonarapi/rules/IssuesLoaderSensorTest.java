/*
 * Checks the sensor that turns analyzer reports into Sonar issues and per-file measures. A
 * subclass calls the report-reading steps directly to get past the checks for an installed
 * analyzer and a licence, and one test shows execute stopping at the first check. Each other test
 * writes warnings to a JSON or XML report in the temporary base folder, points the report-path
 * setting at it, imports it, then reads issues and measures back from the test context. Files are
 * added to the context's file system beforehand so report positions can be matched to them.
 */
package com.pelsatec.newsonarapi.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsatec.measures.PvsMetrics;
import com.pelsatec.rules.JavaRulesRepoInfo;
import com.pelsatec.rules.JavaScriptRulesRepoInfo;
import com.pelsatec.warnings.JsonFormat;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;
import com.pelsatec.warnings.WarningsOutput;
import com.pelsatec.warnings.WarningsSet;
import com.pelsatec.warnings.XmlOutput;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.fs.internal.TestInputFileBuilder;
import org.sonar.api.batch.rule.Severity;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.internal.SensorContextTester;
import org.sonar.api.batch.sensor.issue.Issue;
import org.sonar.api.issue.impact.SoftwareQuality;
import org.sonar.api.measures.Metric;

class IssuesLoaderSensorTest {

  /** Starts behind the sensor's gates: the native analyzer and its licence check, which refuse here. */
  static class ReportImport extends IssuesLoaderSensor {
    /**
     * Gives the sensor the configuration, file system and active rules of the test context.
     */
    ReportImport(SensorContextTester context) {
      super(context.config(), context.fileSystem(), context.activeRules());
    }

    /**
     * Sets the inherited context field first, then reads the configured reports and saves their
     * results into that context.
     */
    void importReports(SensorContext sensorContext) {
      context = sensorContext;
      parseAndSaveResults(getReports());
    }
  }

  @TempDir
  Path baseDir;
  private SensorContextTester context;
  private InputFile javaFile;
  private InputFile jsFile;

  @BeforeEach
  void setUp() {
    // A new tester per test, so issues, measures and settings never carry over.
    context = SensorContextTester.create(baseDir);
    javaFile = addFile("src/A.java", "java");
    jsFile = addFile("web/a.js", "js");
  }

  private InputFile addFile(String path, String language) {
    InputFile file = TestInputFileBuilder.create("project", path).setModuleBaseDir(baseDir).setLanguage(language)
        .setType(InputFile.Type.MAIN).setContents("line 1\nline 2\nline 3\n").build();
    context.fileSystem().add(file);
    return file;
  }

  /**
   * Adds one position per given line, each on a single line, columns 1 to 2; the XML tests show
   * the first becomes the issue's location and later ones its flow.
   */
  private static Warning warning(String code, WarningLevel level, InputFile file, int... lines) {
    Warning warning = new Warning(code, "message of " + code, level);
    for (int line : lines) {
      warning.addSourcePosition(new WarningPosition(file.absolutePath(), line, line, 1, 2, null));
    }
    return warning;
  }

  /**
   * Writes the warnings to a report relative to the base folder, points the report-path setting at
   * its name, then returns a new sensor.
   */
  private ReportImport sensorFor(String reportName, WarningsOutput format, Warning... warnings) throws Exception {
    WarningsSet set = WarningsSet.createNew();
    set.addAll(List.of(warnings));
    try (BufferedWriter writer = Files.newBufferedWriter(baseDir.resolve(reportName))) {
      format.write(baseDir.toString(), set, writer);
    }
    context.settings().setProperty(com.pelsatec.rules.IssuesLoaderSensor.REPORT_PATH_KEY, reportName);
    return new ReportImport(context);
  }

  /**
   * Throws, failing the test, when no issue has that rule key.
   */
  private Issue issue(String rule) {
    return context.allIssues().stream().filter(i -> i.ruleKey().toString().equals(rule)).findFirst().orElseThrow();
  }

  private int measure(InputFile file, Metric<Integer> metric) {
    return context.measure(file.key(), metric).value();
  }

  @Test
  void theSensorStopsAtTheNativeAnalyzerAndLicenceGates() throws Exception {
    ReportImport sensor = sensorFor("report.json", new JsonFormat(), warning("V6001", WarningLevel.LEVEL_1, javaFile, 2));

    // The native analyzer is not on the search path here, so execute throws before any report is
    // read.
    IllegalStateException notInstalled = assertThrows(IllegalStateException.class, () -> sensor.execute(context));

    assertTrue(notInstalled.getMessage().endsWith("not found in the PATH system variable!"));
    // The licence check also answers no in this environment.
    assertFalse(sensor.isEnterpriseLicence());
    assertTrue(context.allIssues().isEmpty());
  }

  @Test
  void aJsonReportBecomesIssuesAndMeasuresOfEachLanguage() throws Exception {
    sensorFor("report.json", new JsonFormat(), warning("V6001", WarningLevel.LEVEL_1, javaFile, 2),
        warning("V7001", WarningLevel.LEVEL_2, jsFile, 3)).importReports(context);

    // Issue keys join the language's repository key and the warning code.
    Issue java = issue(JavaRulesRepoInfo.REPO_KEY + ":V6001");
    assertEquals(javaFile, java.primaryLocation().inputComponent());
    assertEquals(2, java.primaryLocation().textRange().start().line());
    assertEquals("V6001: message of V6001", java.primaryLocation().message());
    // Level 1 is expected to give a critical severity and a high reliability impact; the XML test
    // shows level 2 giving major.
    assertEquals(Severity.CRITICAL, java.overriddenSeverity());
    assertEquals(Map.of(SoftwareQuality.RELIABILITY, org.sonar.api.issue.impact.Severity.HIGH), java.overridenImpacts());
    assertEquals(3, issue(JavaScriptRulesRepoInfo.REPO_KEY + ":V7001").primaryLocation().textRange().start().line());
    // Besides the two warnings, exactly one issue with the rule Renew is saved.
    assertEquals(1, context.allIssues().stream().filter(i -> i.ruleKey().rule().equals("Renew")).count());
    // Measures are kept per file: one warning each in the Java and JavaScript files.
    assertEquals(1, measure(javaFile, PvsMetrics.PVS_ALL_WARNINGS));
    assertEquals(1, measure(javaFile, PvsMetrics.PVS_GA_WARNINGS));
    assertEquals(1, measure(jsFile, PvsMetrics.PVS_GA_WARNINGS));
  }

  @Test
  void anXmlReportKeepsTheCweAndTheFurtherLines() throws Exception {
    Warning injection = warning("V5309", WarningLevel.LEVEL_2, javaFile, 2, 3);
    // With a CWE id and the display setting on, the warning's message is prefixed with its id and
    // it counts in the CWE measure.
    injection.cwe = 89;
    context.settings().setProperty(com.pelsatec.rules.IssuesLoaderSensor.PVS_DISPLAY_CWE_KEY, "true");

    sensorFor("report.xml", new XmlOutput(), injection).importReports(context);

    Issue issue = issue(JavaRulesRepoInfo.REPO_KEY + ":V5309");
    assertEquals("[CWE-89] V5309: message of V5309", issue.primaryLocation().message());
    assertEquals(Severity.MAJOR, issue.overriddenSeverity());
    assertEquals(3, issue.flows().get(0).locations().get(0).textRange().start().line());
    assertEquals(1, measure(javaFile, PvsMetrics.PVS_CWE_WARNINGS));
    // The same warning also counts under the OWASP measure, while the file's GA measure stays 0.
    assertEquals(1, measure(javaFile, PvsMetrics.PVS_OWASP_WARNINGS));
    assertEquals(0, measure(javaFile, PvsMetrics.PVS_GA_WARNINGS));
  }

  @Test
  void anEmptyLineExtensionDropsNoWarning() throws Exception {
    // Two warnings whose further lines are 3 and 2.
    sensorFor("report.xml", new XmlOutput(), warning("V6001", WarningLevel.LEVEL_1, javaFile, 2, 3),
        warning("V6002", WarningLevel.LEVEL_1, javaFile, 3, 2));
    Path report = baseDir.resolve("report.xml");
    // Blanks the line list '2,3' in the written XML, leaving the first warning with an empty
    // further-lines element.
    Files.writeString(report, Files.readString(report).replace(">2,3<", "><"));

    // A new sensor reads the edited report through the same setting.
    new ReportImport(context).importReports(context);

    assertEquals(2, issue(JavaRulesRepoInfo.REPO_KEY + ":V6001").primaryLocation().textRange().start().line());
    assertEquals(2, issue(JavaRulesRepoInfo.REPO_KEY + ":V6002").flows().get(0).locations().get(0).textRange().start().line());
  }

  @Test
  void anXmlReportWithoutAnalyzerWarningsIsRefused() throws Exception {
    // A report whose only warning has the code X1 is refused as a whole with an exception, and no
    // issue is saved.
    ReportImport sensor = sensorFor("report.xml", new XmlOutput(), warning("X1", WarningLevel.LEVEL_1, javaFile, 2));

    assertThrows(IllegalStateException.class, () -> sensor.importReports(context));
    assertTrue(context.allIssues().isEmpty());
  }
}
