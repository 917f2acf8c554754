/*
 * Writes warnings as tab-separated task lines of file, line, level tag, then code with message and
 * any extra positions. Warnings marked as false alarms are skipped. It answers to the names
 * "tasks" and "tasklist".
 */
package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TasksFormat implements WarningsOutput {

    @Override
    public @NotNull String[] names() {
        return new String[]{"tasks", "tasklist"};
    }

    @Override
    public @NotNull String[] extensions() {
        return new String[]{"tasks"};
    }

    @Override
    public void write(@Nullable String projectPath,
                      @NotNull WarningsSet warnings,
                      @NotNull BufferedWriter writer) throws IOException {
        for (Warning w : warnings) {
            // A null falseAlarm counts as a real warning; only an explicit true skips it.
            if (w.falseAlarm != null && w.falseAlarm) continue;
            String suffix = "";
            String file = null;
            int line = 1;

            if (!w.positions.isEmpty()) {
                file = w.positions.get(0).file;
                line = w.positions.get(0).line;
            }

            // Only warnings with two or more positions can get the "Check lines" suffix, and only
            // when getAdditionalLinesString yields a value.
            if (w.positions.size() > 1) {
                suffix = w.getAdditionalLinesString().map(lines -> String.format(" Check lines: %s.", lines)).orElse("");
            }

            String securityPrefix = "";
            // A CWE of null or 0 means none, so no prefix is added.
            if (w.cwe != null && w.cwe != 0) {
                securityPrefix = String.format("[CWE-%d] ", w.cwe);
            }
            writer.write(String.format("%s\t%d\t%s\t%s %s%s%n",
                    file != null ? file : "pvs-studio",
                    line,
                    w.level.<String>match("err", "warn", "note"),
                    w.code,
                    String.format("%s%s", securityPrefix, w.message),
                    suffix));
        }
    }
}
