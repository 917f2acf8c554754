/*
 * Writes warnings as compiler-style error lines: one per warning, plus "see also" lines for extra
 * locations. False alarms are skipped.
 */
package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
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
		for (Warning w: warnings) {
			if (w.falseAlarm) continue;

			final String type = w.level.match("error", "warning", "note");

			String securityPrefix = "";
			// A CWE of 0 means none; otherwise, for example, 119 gives the prefix "[CWE-119] "
			// before the message.
			if (w.cwe != 0)
				securityPrefix = String.format("[CWE-%d] ", w.cwe);

			final String message = String.format("%s%s", securityPrefix, w.message);

			// Without a position the line starts with the type, e.g. "warning: V501 text";
			// otherwise it starts with the first position's text.
			if (w.positions.isEmpty()) {
				writer.write(String.format("%s: %s %s%n", type, w.code, message));
			} else {
				final List<WarningPosition> positions = w.positions;
				writer.write(String.format("%s: %s: %s %s%n", positions.get(0), type, w.code, message));
				for (WarningPosition p: positions.subList(1, positions.size()))
				{
					// An extra position on the same line and file as the first would repeat it, so
					// only other locations get a "see also" line.
					if (p.line != positions.get(0).line || !Objects.equals(p.file, positions.get(0).file))
						writer.write(String.format("%s: see also%n", p));
				}
			}
		}
	}
}
