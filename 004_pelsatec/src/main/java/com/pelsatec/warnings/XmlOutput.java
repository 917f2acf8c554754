package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlOutput implements WarningsOutput {

  @Override
  @NotNull
  public String[] names() {
    return new String[] { "xml" };
  }

  @Override
  @NotNull
  public String[] extensions() {
    return new String[]{ "xml" };
  }

  /**
   * "&" is replaced first so the entities added by the later replacements are not escaped again;
   * for example, "<" becomes "&lt;", not "&amp;lt;".
   */
  private String escapeHtml(String src) {
    return src.replaceAll("&", "&amp;")
        .replaceAll("\"", "&quot;")
        .replaceAll("<", "&lt;")
        .replaceAll(">", "&gt;");
  }

  @Override
  public void write(
      @Nullable final String projectPath,
      @NotNull final WarningsSet warnings,
      @NotNull final BufferedWriter writer
  ) throws IOException {

    writer.write(String.format("%s%n%s%n", "<?xml version=\"1.0\"?>", "<NewDataSet>"));

    final String warningFormat =
        "  <PVS-Studio_Analysis_Log>%n" +
        "    <Level>%d</Level>%n" +
        "    <ErrorCode>%s</ErrorCode>%n" +
        "    <Message>%s</Message>%n" +
        "    <Line>%d</Line>%n" +
        "    <File>%s</File>%n";

    String file;
    int line;
    for (final Warning w: warnings) {
      // A null falseAlarm counts as a real warning. Only explicit false alarms are left out of the
      // output.
      if (w.falseAlarm != null && w.falseAlarm) {
        continue;
      }

      file = "";
      line = 0;
      // Only the first position is written. A warning with no positions gets an empty file and
      // line 0.
      if (!w.positions.isEmpty()) {
        file = w.positions.get(0).file;
        line = w.positions.get(0).line;
      }

      StringBuilder formatString = new StringBuilder(String.format(
          warningFormat,
          w.level.ordinal(),
          w.code,
          escapeHtml(w.message),
          line,
          file == null ? null : escapeHtml(file)
      ));

      if (w.cwe != null && w.cwe != 0)
        formatString.append(String.format("    <CWECode>CWE-%d</CWECode>%n", w.cwe));

      final Optional<String> addLines = w.getAdditionalLinesString();
      // The extension is written only when the additional-lines text contains no letters, and its
      // spaces are removed first.
      if (addLines.isPresent() && addLines.get().chars().noneMatch(Character::isLetter)) {
        formatString.append(String.format(
            "    <LineExtension>%s</LineExtension>%n",
            addLines.get().replaceAll(" ", "")
        ));
      }

      formatString.append("  </PVS-Studio_Analysis_Log>\n");
      writer.write(formatString.toString());
    }

    writer.write(String.format("%s%n", "</NewDataSet>"));
  }
}
