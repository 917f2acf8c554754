/*
 * Writes each warning that is not a false alarm as one plain-text line. The line holds a level
 * word, the code, an optional CWE tag, the message and the positions list, and ends with the
 * platform line separator. It is selected by the name "txt" or "text".
 */
package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextFormat implements WarningsOutput {

    @Override
    public @NotNull String[] names() {
        return new String[]{"txt", "text"};
    }

    @Override
    public @NotNull String[] extensions() {
        return new String[]{"txt"};
    }

    @Override
    public void write(@Nullable String projectPath,
                      @NotNull WarningsSet warnings,
                      @NotNull BufferedWriter writer) throws IOException {
        for (Warning w : warnings) {
            if (w.falseAlarm != null && w.falseAlarm) {
                continue;
            }

            String message = w.message;
            String code = w.code;
            // A Renew warning has its click instruction replaced by a link reference, and its code
            // is written as "Renew.".
            if (code.equals("Renew")) {
                message = w.message.replace("Click 'Renew'", "Follow the link `https://vendor.example/en/renewal/`");
                code = code + ".";
            }
            String type = w.level.<String>match("Fail", "High", "Medium", "Low");
            writer.write(type);
            writer.write(": ");
            writer.write(code);
            writer.write(" ");
            // A null or 0 CWE writes no tag, so the message follows the code after a single space.
            if (w.cwe != null && w.cwe != 0) {
                writer.write(String.format("[CWE-%d] ", w.cwe));
            }
            writer.write(message);
            writer.write(" ");
            // Positions are printed through the list's toString, so their layout depends on each
            // element's toString.
            writer.write(w.positions.toString());
            writer.write(System.lineSeparator());
        }
    }
}
