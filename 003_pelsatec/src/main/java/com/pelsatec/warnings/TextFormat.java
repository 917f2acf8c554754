/*
 * Writes each warning not marked as a false alarm as one line of the form "severity: code [CWE-n]
 * message positions", where the positions part is the list's own toString.
 */
package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextFormat implements WarningsOutput {
	@Override
	public @NotNull String[] names() {
		return new String[] { "txt", "text" };
	}

	@Override
	public @NotNull String[] extensions() {
		return new String[] { "txt" };
	}

	@Override
	public void write(@Nullable String projectPath, @NotNull WarningsSet warnings, @NotNull BufferedWriter writer)
			throws IOException {
		for (Warning w : warnings) {
			if (w.falseAlarm)
				continue;

			// The four-argument match gives LEVEL_0 its own label "Fail", and levels 1 to 3 map to
			// High, Medium and Low.
			String type = w.level.match("Fail", "High", "Medium", "Low");

			String securityPrefix = "";
			if (w.cwe != 0) {
				securityPrefix = String.format("[CWE-%d] ", w.cwe);
			}

			writer.write(String.format("%s: %s %s %s%n", type, w.code, String.format("%s%s", securityPrefix, w.message), w.positions));
		}
	}
}
