/*
 * Writes warnings as compiler-style text lines and skips those marked as false alarms. Each
 * warning prints one line with its first position, level label, code and message. It then prints a
 * see also line for each further position that differs in line or file from the first.
 */
package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ErrorfileFormat implements WarningsOutput {
    @NotNull
    @Override
    public String[] names() {
        return new String[]{"errorfile"};
    }

    @NotNull
    @Override
    public String[] extensions() {
        return new String[]{"err"};
    }

    @Override
    public void write(@Nullable String projectPath, @NotNull WarningsSet warnings, @NotNull BufferedWriter writer) throws IOException {
        for (var w : warnings) {
            if (w.falseAlarm != null && w.falseAlarm)
                continue;
            var type = w.level.match("error", "warning", "note");
            var securityPrefix = "";
            // A non-zero CWE prefixes the message, for example [CWE-79] followed by the text.
            if (w.cwe != null && w.cwe != 0) {
                securityPrefix = String.format("[CWE-%d] ", w.cwe);
            }

            var message = String.format("%s%s", securityPrefix, w.message);

            // A warning with no positions prints without the location prefix.
            if (w.positions.isEmpty()) {
                writer.write(String.format("%s: %s %s%n", type, w.code, message));
                continue;
            }

            var positions = w.positions;
            writer.write(String.format("%s: %s: %s %s%n", positions.get(0), type, w.code, message));

            for (var position : positions.subList(1, positions.size())) {
                // A later position is skipped only when both its line and its file equal the first
                // position's; the same line in another file is still listed.
                if (position.line == positions.get(0).line && Objects.equals(position.file, positions.get(0).file)) {
                    continue;
                }
                writer.write(String.format("%s: see also%n", position));
            }
        }
    }

}
