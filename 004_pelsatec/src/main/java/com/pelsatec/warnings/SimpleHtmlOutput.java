/*
 * Renders a set of warnings as one standalone HTML page holding a single table. write emits the
 * fixed head, then sorts the warnings by group into three instance-level sets: GA, OWASP, and
 * everything else. It then prints the header row and one section per non-empty set, in the order
 * info, GA, OWASP, before closing the page. The sets are cleared only at the start of a non-empty
 * write, so they keep the last call's warnings and are shared by all calls on one instance.
 */
package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleHtmlOutput implements WarningsOutput {
  /**
   * Column widths in percent, written into both the header cells and the row cells.
   */
  private final int defaultCweColumnWidth = 6;
  private final int defaultOwaspColumnWidth = 9;
  private final int defaultMessageColumnWidth = 65;

  private final WarningsSet info = WarningsSet.createNew();
  private final WarningsSet ga = WarningsSet.createNew();
  private final WarningsSet owasp = WarningsSet.createNew();

  @Override
  @NotNull
  public String[] names() {
    return new String[]{"html"};
  }

  @Override
  @NotNull
  public String[] extensions() {
    return new String[]{"html"};
  }

  /**
   * replaceAll takes a regular expression, but none of these four characters is special in a
   * regex, so each is replaced literally; a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null
   * input becomes empty text.
   */
  private String escapeHtml(@Nullable String src) {
    if (src == null) return "";
    // & must be replaced first. Replacing it later would turn the &quot;, &lt; and &gt; produced
    // here into &amp;quot; and so on.
    return src.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
  }

  private void printTableCaption(@NotNull final BufferedWriter writer) throws IOException {
    // The doubled percent sign in the inner formats emits a literal one, so the CWE header gets
    // width: 6%.
    writer.write(String.format("%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s",
                               "    <caption style=\"font-weight: bold;background: #fff;color: #000;border: none !important;\">MESSAGES</caption>",
                               "    <tr style=\"background: black; color: white;\">",
                               "      <th style=\"width: 30%;\">Location</th>",
                               "      <th style=\"width: 5%;\">Code</th>",
                               String.format("      <th style=\"width: %d%%;\">CWE</th>", defaultCweColumnWidth),
                               String.format("      <th style=\"width: %d%%;\">SAST</th>", defaultOwaspColumnWidth),
                               String.format("      <th style=\"width: %d%%;\">Message</th>", defaultMessageColumnWidth),
                               "    </tr>"));
  }

  void printMessages(@NotNull final BufferedWriter writer, @NotNull final WarningsSet warnings, @NotNull final String caption) throws IOException {
    // An empty group produces no section at all, not even its caption row.
    if (warnings.isEmpty()) return;

    // The caption cell spans five columns, matching the five header cells.
    writer.write(String.format("%s%n%s%n%s%n",
                               "    <tr style='background: lightcyan;'>",
                               String.format("      <td colspan='5' style='color: red; text-align: center; font-size:1.2em;'>%s</td>", caption),
                               "    </tr>"));

    for (final Warning w : warnings) {
      final WarningPosition wp = w.getFirstPosition().orElse(null);
      StringBuilder warningStr = new StringBuilder(String.format("%s%n%s%n%s%n",
                                                                 "    <tr>",
                                                                 String.format("      <td style='width: 30%%;'><div title=\"%s\">%s %s</div></td>",
                                                                               wp != null ? escapeHtml(wp.file) : "File Not Found!",
                                                                               wp != null && wp.file != null ? escapeHtml(new File(wp.file).getName()) : "",
                                                                               wp != null ? "(" + wp.line + ")" : ""),
                                                                 String.format("      <td style='width: 5%%;'><a target=\"_blank\" href='%s'>%s</a></td>",
                                                                               w.getVivaUrl().orElse("Page Not Found!"), w.code)));
      // A zero or missing CWE still emits an empty cell, so every row keeps the same column count.
      if (w.cwe != null && w.cwe != 0)
        warningStr.append(String.format("      <td style='width: %d%%;'><a target=\"_blank\" href='%s'>%s</a></td>%n",
                                        defaultCweColumnWidth, w.getUrlCWE().orElse("Page Not Found!"),
                                        String.format("CWE-%d", w.cwe)));
      else
        warningStr.append(String.format("      <th style=\"width: %d%%;\"></th>%n", defaultCweColumnWidth));
      // An empty cell likewise stands in for a blank or null SAST id.
      if (!StringUtils.isBlank(w.sastId))
        warningStr.append(String.format("      <td style='width: %d%%;'>%s</td>",
                                        defaultOwaspColumnWidth, escapeHtml(w.sastId)));
      else
        warningStr.append(String.format("      <th style=\"width: %d%%;\"></th>%n", defaultOwaspColumnWidth));

      warningStr.append(String.format("%s%n%s%n",
                                      String.format("      <td style='width: %d%%;'>%s</td>",
                                                    defaultMessageColumnWidth - 9, escapeHtml(w.message)),
                                      "    </tr>"));
      writer.write( warningStr.toString() );
    }
  }

  void printTableBody(@NotNull final BufferedWriter writer) throws IOException {
    printMessages(writer, info, "Fails/Info");
    printMessages(writer, ga, "General Analysis (GA)");
    printMessages(writer, owasp, "OWASP");
  }

  @Override
  public void write(@Nullable final String projectPath, @NotNull final WarningsSet warnings, @NotNull final BufferedWriter writer)
    throws IOException {
    writer.write(String.format("%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n",
                               "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">",
                               "<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"en\">",
                               "<head>",
                               "  <title>Messages</title>",
                               "  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />",
                               "  <style type=\"text/css\">",
                               "    td {",
                               "      padding: 0;",
                               "      text-align: left;",
                               "      vertical-align: top;",
                               "    }",
                               "",
                               "    legend {",
                               "      color: blue;",
                               "      font: 1.2em bold Comic Sans MS Verdana;",
                               "      text-align: center;",
                               "    }",
                               "  </style>",
                               "</head>",
                               "<body>",
                               "  <table style=\"width: 100%; font: 12pt normal Century Gothic;\">"));

    // With no warnings the page has no header row, only this text inside the table.
    if (warnings.isEmpty()) {
      writer.write(String.format("No messages generated%n"));
    }
    else {
      info.clear();
      ga.clear();
      owasp.clear();
      // Warnings whose group is neither GA nor OWASP go into the Fails/Info set.
      for (final Warning w : warnings) {
        switch (w.getGroup()) {
          case GA:
            ga.add(w);
            break;
          case OWASP:
            owasp.add(w);
            break;
          default:
            info.add(w);
            break;
        }
      }

      // The header row must be written before the body so the section rows follow it inside the
      // table.
      printTableCaption(writer);
      printTableBody(writer);
    }

    writer.write(String.format("%s%n%s%n%s%n",
                               "  </table>",
                               "</body>",
                               "</html>"));
  }
}
