/*
 * Writes a warnings set as an XML document that has a NewDataSet root and one
 * PVS-Studio_Analysis_Log element for each warning not marked as a false alarm. Each element takes
 * its file and line from the warning's first position only, and adds CWE and line-extension
 * elements only when the values allow.
 */
package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XMLOutput implements WarningsOutput {
    @NotNull
    @Override
    public String[] names() {
        // Because the name and the extension are both xml, the factory finds this format through
        // either lookup.
        return new String[]{"xml"};
    }

    @NotNull
    @Override
    public String[] extensions() {
        return new String[]{"xml"};
    }

    /**
     * '&' is replaced first so entities produced later are not escaped twice. "<" becomes "&lt;",
     * not "&amp;lt;".
     */
    private String EscapeHtml(String src) {
        // The characters being replaced have no special meaning in a regular expression, so
        // replaceAll treats them literally.
        src = src.replaceAll("&" , "&amp;");
        src = src.replaceAll("\"", "&quot;");
        src = src.replaceAll("<" , "&lt;");
        src = src.replaceAll(">" , "&gt;");
        return src;
    }

    @Override
    public void write(@Nullable String projectPath,
                      @NotNull WarningsSet warnings,
                      @NotNull BufferedWriter writer) throws IOException {
        writer.write(String.format("%s%n%s%n",
                "<?xml version=\"1.0\"?>",
                "<NewDataSet>"));

        for (var w: warnings) {
            if (w.falseAlarm) {
                continue;
            }

            String file = "";
            int line = 0;

            if (!w.positions.isEmpty()) {
                file = w.positions.get(0).file;
                line = w.positions.get(0).line;
            }

            // The level is written as its enum ordinal. A null file is passed to %s unescaped and
            // comes out as the text null.
            StringBuilder formatString = new StringBuilder(String.format(
                "  <PVS-Studio_Analysis_Log>%n" +
                    "    <Level>%d</Level>%n" +
                    "    <ErrorCode>%s</ErrorCode>%n" +
                    "    <Message>%s</Message>%n" +
                    "    <Line>%d</Line>%n" +
                    "    <File>%s</File>%n",
                w.level.ordinal(), w.code, EscapeHtml(w.message), line, file == null ? null : EscapeHtml(file)
            ));

            // A cwe value of 0 means none, and then no CWECode element is written.
            if (w.cwe != 0) {
                formatString.append(String.format("    <CWECode>CWE-%d</CWECode>%n", w.cwe));
            }

            final Optional<String> addLines = w.getAdditionalLinesString();
            // The extra lines are written only if they contain no letters, and their spaces are
            // removed, so 12, 15 becomes 12,15.
            if (addLines.isPresent() && addLines.get().chars().noneMatch(Character::isLetter)) {
                formatString.append(
                    String.format("    <LineExtension>%s</LineExtension>%n",
                        addLines.get().replaceAll(" ", ""))
                );
            }
            
            formatString.append("  </PVS-Studio_Analysis_Log>\n");
            writer.write(formatString.toString());
        }
        
        writer.write(String.format("%s%n", "</NewDataSet>"));
    }
}
