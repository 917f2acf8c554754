package com.pelsatec.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Stand-in for the full HTML report renderer of the analysis-core library. It writes one plain
 * page, fullhtml/index.html in the output folder, with a table row for each warning it is given:
 * code, message, level, the mapped codes (CWE) and the positions.
 */
public class OutputReport {
  private final OutputOptions options;
  private final StringBuilder rows = new StringBuilder();
  private int count;

  public OutputReport(OutputOptions options) {
    this.options = options;
  }

  public void start() {
    rows.setLength(0);
    count = 0;
  }

  public void write(Warning warning) {
    count++;
    rows.append("<tr><td>").append(escape(warning.getCode()))
        .append("</td><td>").append(escape(warning.getMessage()))
        .append("</td><td>").append(warning.getLevel()).append("</td>");
    if (mapsCwe()) {
      rows.append("<td>").append(warning.getCwe() == 0 ? "" : "CWE-" + warning.getCwe()).append("</td>");
    }
    rows.append("<td>");
    WarningPosition[] positions = warning.getPositions();
    for (int i = 0; positions != null && i < positions.length; i++) {
      rows.append(i == 0 ? "" : "<br>").append(escape(positions[i].getFile()))
          .append(':').append(positions[i].getLine()).append(':').append(positions[i].getColumn());
    }
    rows.append("</td></tr>\n");
  }

  public void finish() {
    String page = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>PelsaTec report</title></head>\n"
        + "<body>\n<h1>PelsaTec report</h1>\n<p>Warnings: " + count + "</p>\n<table border=\"1\">\n"
        + "<tr><th>Code</th><th>Message</th><th>Level</th>" + (mapsCwe() ? "<th>CWE</th>" : "")
        + "<th>Position</th></tr>\n" + rows + "</table>\n</body>\n</html>\n";
    try {
      Path folder = Paths.get(options.output, "fullhtml");
      Files.createDirectories(folder);
      Files.write(folder.resolve("index.html"), page.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private boolean mapsCwe() {
    return Arrays.asList(options.codeMappings).contains("CWE");
  }

  private static String escape(String text) {
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;");
  }
}
