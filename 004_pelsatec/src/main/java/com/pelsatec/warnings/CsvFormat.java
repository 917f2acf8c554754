/*
 * Writes warnings as a semicolon-separated table: a header row followed by one row per warning.
 * Values that contain separators, quotes or line breaks are wrapped in quotes. write copies the
 * given set into the instance field allWarnings; printTableCaption then writes the header and
 * printMessages builds each row column by column in the header's order. An empty set writes a
 * single notice instead of a table.
 */
package com.pelsatec.warnings;

import com.pelsatec.Utils;
import com.pelsatec.WarningCategorizer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CsvFormat implements WarningsOutput {

    private final WarningsSet allWarnings = WarningsSet.createNew();
    /**
     * Column separator used by every row and checked by escapeCsv.
     */
    private static String CSVSeparator = ";";

    @NotNull
    @Override
    public String[] names() {
        return new String[]{"csv"};
    }

    @NotNull
    @Override
    public String[] extensions() {
        return new String[]{"csv"};
    }

    /**
     * Quotes a value and doubles its inner quotes when it contains the separator, a quote, a line
     * break or a comma; for example a"b;c becomes "a""b;c". Null becomes an empty field.
     */
    private static String escapeCsv(String value) {
        if (value == null) return "";

        if (value.contains(CSVSeparator) || value.contains("\"")
            || value.contains("\n") || value.contains("\r")
            || value.contains(",")) {
            var escaped = value.replace("\"", "\"\"");
            return "\"" + escaped + "\"";
        }
        return value;
    }

    private void printTableBody(@NotNull BufferedWriter writer) throws IOException {
        printMessages(writer, allWarnings);
    }

    private void printTableCaption(@NotNull BufferedWriter writer) throws IOException {
        // Thirteen column names, each followed by the separator; no line break is written here
        // because each row starts with one.
        StringBuilder csvContent = new StringBuilder();
        csvContent.append("Favorite"+ CSVSeparator);
        csvContent.append("Level"+ CSVSeparator);
        csvContent.append("Warning"+ CSVSeparator);
        csvContent.append("CWE"+ CSVSeparator);
        csvContent.append("SAST ID"+ CSVSeparator);
        csvContent.append("Message"+ CSVSeparator);
        csvContent.append("Projects"+ CSVSeparator);
        csvContent.append("Short file"+ CSVSeparator);
        csvContent.append("Line"+ CSVSeparator);
        csvContent.append("False Alarm"+ CSVSeparator);
        csvContent.append("File"+ CSVSeparator);
        csvContent.append("Diagnostic group"+ CSVSeparator);
        csvContent.append("Analyzed source files(s)"+ CSVSeparator);

        writer.write(csvContent.toString());
    }

    private void printMessages(@NotNull BufferedWriter writer, @NotNull WarningsSet warning) throws IOException {
        if (warning.isEmpty())
            return;

        for (var w : warning) {
            var wp = w.getFirstPosition().orElse(null);
            StringBuilder warningStr = new StringBuilder();

            // Boolean columns print true only for a non-null true, so a null flag prints false.
            warningStr.append((w.favorite !=null && w.favorite == true) + CSVSeparator);

            // LEVEL_0 and LEVEL_1 both map to error; any other unlisted level leaves the column
            // empty.
            switch (w.level) {
                case LEVEL_0:
                case LEVEL_1:
                    warningStr.append("error" + CSVSeparator);
                    break;
                case LEVEL_2:
                    warningStr.append("warning"+ CSVSeparator);
                    break;
                case LEVEL_3:
                    warningStr.append("note"+ CSVSeparator);
                    break;
                default:
                    warningStr.append(CSVSeparator);
                    break;
            }

            warningStr.append(w.code + CSVSeparator);

            // A null or zero CWE leaves the column empty; a CWE of 79 would print CWE-79.
            if (w.cwe != null && w.cwe != 0) {
                var cweFormatted = String.format("CWE-%d", w.cwe);
                warningStr.append(String.format(cweFormatted + CSVSeparator));
            } else {
                warningStr.append(CSVSeparator);
            }

            if (!StringUtils.isBlank(w.sastId)) {
               warningStr.append(w.sastId + CSVSeparator);
            }else {
                warningStr.append(CSVSeparator);
            }

            warningStr.append(escapeCsv(w.message)+ CSVSeparator);

            // Names are joined with "%" after each one. Null projects leave the column empty.
            if (w.projects != null) {
                printListString(w.projects, warningStr, "%");
            } else {
                warningStr.append(CSVSeparator);
            }
            // With no position, the short file, line and file columns stay empty. A position
            // without a file writes one fixed text in the short file column.
            if (wp != null && wp.file != null) {
                // Short file
                warningStr.append(escapeCsv(Utils.getFileName(wp.file)) + CSVSeparator);
                warningStr.append(wp.line + CSVSeparator);
            } else {
                // The two separators keep the short file and line columns aligned.
                warningStr.append((wp != null ? "File Not Found!" : "") + CSVSeparator + CSVSeparator);
            }
            warningStr.append((w.falseAlarm !=null && w.falseAlarm == true)+ CSVSeparator);
            warningStr.append((wp != null ? escapeCsv(wp.file) : "") + CSVSeparator);

            // The diagnostic group column uses the name of the left element of the pair returned
            // for the code.
            var group = WarningCategorizer.byName(w.code);
            warningStr.append(escapeCsv(group.getLeft().name())+CSVSeparator);

            if (w.analyzedSourceFiles != null) {
                printListString(w.analyzedSourceFiles, warningStr, "|");
            }
            // The line break is written before each row, so the header line ends here and the
            // output has no trailing line break.
            writer.write(System.lineSeparator());
            writer.write(warningStr.toString());
        }
    }

    /**
     * Each item is escaped and followed by the given separator, then the column ends with the CSV
     * separator; for example, a and b with | give a|b|; .
     */
    private void printListString(List<String> itemsList, StringBuilder warningStr ,String separator) {
        for (var item : itemsList) {
            warningStr.append(escapeCsv(item)+separator);
        }
        warningStr.append(CSVSeparator);
    }

    @Override
    public void write(@Nullable String projectPath, @NotNull WarningsSet warnings, @NotNull BufferedWriter writer) throws IOException {
        // For an empty set, only the notice, a platform line break and one separator are written,
        // with no header.
        if (warnings.isEmpty()) {
            var csvContent = String.format("No messages generated%n") + CSVSeparator;
            writer.write(csvContent);
        } else {
            // allWarnings is cleared first so the same instance can write several reports without
            // mixing them.
            allWarnings.clear();
            for (var w : warnings) {
                allWarnings.add(w);
            }
            printTableCaption(writer);
            printTableBody(writer);
        }
    }
}
