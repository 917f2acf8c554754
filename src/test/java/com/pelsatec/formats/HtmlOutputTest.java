/*
 * Writes one reported warning and one false alarm through the "fullhtml" output format into a
 * temporary directory. It then reads fullhtml/index.html, checks the reported warning's table row
 * cell by cell, and checks that the false alarm does not appear anywhere on the page.
 */
package com.pelsatec.formats;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;
import com.pelsatec.warnings.WarningsFormatFactory;
import com.pelsatec.warnings.WarningsOutput;
import com.pelsatec.warnings.WarningsSet;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlOutputTest {

  @Test
  void fullhtmlWritesOnePageWithTheWarningsThatAreNoFalseAlarms(@TempDir Path dir) throws IOException {
    WarningsSet warnings = WarningsSet.createNew();
    Warning reported = new Warning("V6001", "Identical <sub-expressions>", WarningLevel.LEVEL_1,
        new WarningPosition("src/A.java", 12, 12, 5, 20, null));
    // Set after construction; the page is expected to render it as CWE-570.
    reported.cwe = 570;
    warnings.add(reported);
    Warning falseAlarm = new Warning("V6002", "Suppressed", WarningLevel.LEVEL_2,
        new WarningPosition("src/B.java", 3, 3, 1, 2, null));
    // Marked as a false alarm, so the page must leave this warning out.
    falseAlarm.falseAlarm = true;
    warnings.add(falseAlarm);

    WarningsFormatFactory.getFormatByName("fullhtml", WarningsOutput.class).write(dir.toString(), warnings, null);

    String page = Files.readString(dir.resolve("fullhtml/index.html"), UTF_8);
    assertTrue(page.contains("<td>V6001</td><td>Identical &lt;sub-expressions&gt;</td><td>1</td><td>CWE-570</td><td>src/A.java:12:5</td>"), page);
    assertFalse(page.contains("V6002"), page);
  }
}
