package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes warnings as "<#~>"-separated records, one per line. False alarms are kept and flagged in
 * their own field.
 */
public class RawLogFormat implements WarningsOutput {
    @NotNull
    @Override
    public String[] names() {
        return new String[] {"log"};
    }

    @NotNull
    @Override
    public String[] extensions() {
        return new String[] {"log"};
    }

    @Override
    public void write(@Nullable String projectPath, @NotNull WarningsSet warnings, @NotNull BufferedWriter writer) throws IOException {
        for (Warning w : warnings) {
            // Additional lines get their own field only when they all lie in the same file
            String embed = w.isSameAdditionalLinesFile() ? w.getAdditionalLinesString().orElse("") : "";
            // The additional-lines text is always appended to the message, even when it also goes
            // into the embed field.
            String suffix = w.getAdditionalLinesString().map(s -> String.format(" Check lines: %s.", s)).orElse("");

            String file = null;
            // Without positions the record uses line 1 and the file name "pvs-studio".
            int line = 1;

            if (!w.positions.isEmpty()) {
                file = w.positions.get(0).file;
                line = w.positions.get(0).line;
            }

			String securityPrefix = "";
			// Unlike the errorfile output, this field has no brackets, for example "CWE-476".
			if (w.cwe != 0) securityPrefix = String.format("CWE-%d", w.cwe);
			
            writer.write(String.format(
                "Viva64-EM<#~>full<#~>%s<#~>%s<#~>error<#~>%s<#~>%s%s<#~>%s<#~>%d<#~>%s<#~>%s<#~>%s<#~>%s<#~>%s%n",
                line, file != null ? file : "pvs-studio", w.code, w.message, suffix,
                w.falseAlarm ? "true" : "false",
                w.level.ordinal(),
                0,
                0,
                0,
                embed,
                securityPrefix
            ));
        }
    }
}
