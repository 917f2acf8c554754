/*
 * Reads a report fixture of four warnings through the JSON format and writes it through each
 * output format chosen by name. It then checks what each format records for a warning with two
 * positions (V6008), a position-less internal failure (V061) and a warning marked as a false alarm
 * (V6022). readReport and byCode are also used by the suppress-base test. write always passes "/p"
 * as the project root, which shows up as the prefix of the file paths in the outputs.
 */
package com.pelsatec.warnings;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class WarningsFormatsTest {

  /**
   * The version callback fails the test, so the fixture must carry the version the JSON format
   * expects.
   */
  static WarningsSet readReport() throws IOException {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        WarningsFormatsTest.class.getResourceAsStream("/warnings/report.json"), UTF_8))) {
      return WarningsFormatFactory.getFormatByName("json", WarningsInput.class)
          .read(reader, (found, expected) -> fail("version " + found));
    }
  }

  /**
   * Returns the first warning with the code. orElseThrow fails the calling test when none has it.
   */
  static Warning byCode(WarningsSet warnings, String code) {
    return warnings.stream().filter(w -> w.code.equals(code)).findFirst().orElseThrow();
  }

  /**
   * Closing the BufferedWriter in the try block flushes its buffer into the StringWriter before
   * the text is read.
   */
  private static String write(String formatName, WarningsSet warnings) throws IOException {
    StringWriter out = new StringWriter();
    try (BufferedWriter writer = new BufferedWriter(out)) {
      WarningsFormatFactory.getFormatByName(formatName, WarningsOutput.class).write("/p", warnings, writer);
    }
    return out.toString();
  }

  /**
   * A one-warning set is used to see how a format handles a report that holds only that warning.
   */
  private static WarningsSet only(WarningsSet warnings, String code) {
    WarningsSet set = WarningsSet.createNew();
    set.add(byCode(warnings, code));
    return set;
  }

  @Test
  void jsonReportIsWrittenAndReadBackUnchanged() throws IOException {
    WarningsSet warnings = readReport();
    assertEquals(4, warnings.size());
    // The round trip is compared as sets, so the order of the warnings does not matter.
    WarningsSet again = new JsonFormat().read(new BufferedReader(new StringReader(write("json", warnings))), null);
    assertEquals(new HashSet<>(warnings), new HashSet<>(again));
  }

  @Test
  void reportOfAnotherVersionGoesToTheVersionCallback() {
    List<Integer> versions = new ArrayList<>();
    // Version 0 differs from the expected version 3. The callback receives found then expected,
    // and no warning is read from the list.
    WarningsSet warnings = new JsonFormat().read(
        new BufferedReader(new StringReader("{\"version\": 0, \"warnings\": [{\"code\": \"V6001\"}]}")),
        (found, expected) -> versions.addAll(List.of(found, expected)));
    assertEquals(List.of(0, 3), versions);
    assertTrue(warnings.isEmpty());
  }

  @Test
  void lineFormatsWriteRealWarningsWithTheirPositions() throws IOException {
    WarningsSet warnings = readReport();
    String text = write("text", warnings);
    // In text output a warning shows its level, code, CWE and message, with its positions in
    // brackets. V061 appears as Fail with empty brackets, and the false alarm V6022 is left out of
    // this and the next three formats.
    assertTrue(text.contains("High: V6008 [CWE-476] Potential null dereference of 'name'. "
        + "[/p/src/main/App.java:10, /p/src/main/App.java:14]"), text);
    assertTrue(text.contains("Fail: V061 An internal error has occurred. []"), text);
    assertFalse(text.contains("V6022"), text);
    String tasks = write("tasks", warnings);
    assertTrue(tasks.contains("/p/src/main/App.java\t10\terr\tV6008 [CWE-476] Potential null dereference of 'name'. "
        + "Check lines: 10, 14."), tasks);
    assertTrue(tasks.contains("pvs-studio\t1\terr\tV061 An internal error has occurred."), tasks);
    assertFalse(tasks.contains("V6022"), tasks);
    String errors = write("errorfile", warnings);
    // Errorfile output puts the first position as an error line and each further position as a
    // "see also" line.
    assertTrue(errors.contains("/p/src/main/App.java:10: error: V6008 [CWE-476] Potential"), errors);
    assertTrue(errors.contains("/p/src/main/App.java:14: see also"), errors);
    assertTrue(errors.contains("error: V061 An internal error has occurred."), errors);
    assertFalse(errors.contains("V6022"), errors);
    String xml = write("xml", warnings);
    assertTrue(xml.contains("<ErrorCode>V6008</ErrorCode>"), xml);
    assertTrue(xml.contains("<CWECode>CWE-476</CWECode>"), xml);
    assertTrue(xml.contains("<LineExtension>10,14</LineExtension>"), xml);
    assertTrue(xml.contains("<Line>0</Line>"), xml);
    assertFalse(xml.contains("V6022"), xml);
  }

  @Test
  void csvKeepsEveryColumnUnderItsCaption() throws IOException {
    WarningsSet warnings = readReport();
    // The CSV is the caption line plus one line per warning: 1 + 4 = 5. Unlike the line formats,
    // it keeps the false alarm.
    String[] lines = write("csv", warnings).split(System.lineSeparator());
    assertEquals(5, lines.length);
    // A limit of -1 keeps trailing empty fields, so each row's columns line up with the caption's
    // indices.
    List<String> caption = Arrays.asList(lines[0].split(";", -1));
    Map<String, String[]> rows = Arrays.stream(lines).skip(1)
        .map(line -> line.split(";", -1))
        .collect(Collectors.toMap(row -> row[2], row -> row));
    int shortFile = caption.indexOf("Short file");
    int file = caption.indexOf("File");
    int group = caption.indexOf("Diagnostic group");
    assertEquals("App.java", rows.get("V6008")[shortFile]);
    assertEquals("10", rows.get("V6008")[caption.indexOf("Line")]);
    assertEquals("GA", rows.get("V6008")[group]);
    // A file name containing a comma is expected to be quoted in both the short-file and file
    // columns.
    assertEquals("\"My,Class.java\"", rows.get("V6001")[shortFile]);
    assertEquals("\"/p/src/main/My,Class.java\"", rows.get("V6001")[file]);
    // The position-less V061 has an empty short file and belongs to the FAILS group.
    assertEquals("", rows.get("V061")[shortFile]);
    assertEquals("FAILS", rows.get("V061")[group]);
    assertEquals("true", rows.get("V6022")[caption.indexOf("False Alarm")]);

    // A set holding only V061 gives the caption and one row.
    assertEquals(2, write("csv", only(warnings, "V061")).split(System.lineSeparator()).length);
  }

  @Test
  void htmlPutsFailsBeforeGeneralAnalysis() throws IOException {
    WarningsSet warnings = readReport();
    String html = write("html", warnings);
    // The Fails/Info heading must come before V061, which must come before the General Analysis
    // heading, which must come before V6008.
    int fails = html.indexOf("Fails/Info");
    int ga = html.indexOf("General Analysis (GA)");
    assertTrue(0 <= fails && fails < html.indexOf(">V061<") && html.indexOf(">V061<") < ga, html);
    assertTrue(ga < html.indexOf(">V6008<"), html);

    assertFalse(write("html", only(warnings, "V061")).contains("V6008"));
  }

  @Test
  void rawLogIsReadBackAsTheWarningsItWasWrittenFrom() throws IOException {
    WarningsSet warnings = readReport();
    // The raw log written by the log format is parsed back by RawLogFormat itself.
    WarningsSet read = new RawLogFormat().read(new BufferedReader(new StringReader(write("log", warnings))), null);
    assertEquals(4, read.size());
    Warning v6008 = byCode(read, "V6008");
    assertEquals(byCode(warnings, "V6008").message, v6008.message);
    // Both positions survive in order, along with the CWE number, the level and the false-alarm
    // flag.
    assertEquals(List.of(10, 14), v6008.positions.stream().map(p -> p.line).collect(Collectors.toList()));
    assertEquals(476, v6008.cwe);
    assertEquals(WarningLevel.LEVEL_1, v6008.level);
    assertTrue(byCode(read, "V061").positions.isEmpty());
    assertTrue(byCode(read, "V6022").falseAlarm);

    // A record the parser cannot accept must fail with IOException rather than produce a warning.
    assertThrows(IOException.class, () -> new RawLogFormat().read(
        new BufferedReader(new StringReader("Viva64-EM<#~>full<#~>1")), null));
  }
}
