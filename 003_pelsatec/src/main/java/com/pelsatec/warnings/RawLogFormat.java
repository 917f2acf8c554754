package com.pelsatec.warnings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes warnings as "<#~>"-separated records, one per line, and reads them back. False alarms are
 * kept and flagged in their own field.
 */
public class RawLogFormat implements WarningsInput, WarningsOutput {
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
			if (w.cwe != null && w.cwe != 0) securityPrefix = String.format("CWE-%d", w.cwe);
			
            writer.write(String.format(
                "Viva64-EM<#~>full<#~>%s<#~>%s<#~>error<#~>%s<#~>%s%s<#~>%s<#~>%d<#~>%s<#~>%s<#~>%s<#~>%s<#~>%s%n",
                line, file != null ? file : "pvs-studio", w.code, w.message, suffix,
                w.falseAlarm != null && w.falseAlarm ? "true" : "false",
                w.level.ordinal(),
                0,
                0,
                0,
                embed,
                securityPrefix
            ));
        }
    }

    /**
     * Records are separated by line breaks or by Warning.RAW_FILE_LINES_SEPARATOR. There is no
     * version to check.
     */
    @NotNull
    @Override
    public WarningsSet read(@NotNull BufferedReader reader, @Nullable BiConsumer<Integer, Integer> onIncorrectVersion) throws IOException {
        WarningsSet warnings = WarningsSet.createNew();
        String line;
        while ((line = reader.readLine()) != null) {
            for (String record : StringUtils.split(line, Warning.RAW_FILE_LINES_SEPARATOR)) {
                if (!StringUtils.isBlank(record)) {
                    warnings.add(parse(record));
                }
            }
        }
        return warnings;
    }

    /**
     * Reverses write: the file "pvs-studio" stands for no position, the embedded lines become
     * further positions in the same file, and the "Check lines" suffix they gave the message is
     * taken off again.
     */
    @NotNull
    private static Warning parse(@NotNull String record) throws IOException {
        String[] fields = StringUtils.splitByWholeSeparatorPreserveAllTokens(record, Warning.ERROR_INFO_FIELD_SEPARATOR);
        try {
            Warning w = new Warning();
            w.code = fields[5];
            w.message = fields[6];
            w.falseAlarm = Boolean.parseBoolean(fields[7]);
            w.level = WarningLevel.values()[Integer.parseInt(fields[8])];
            String embed = fields[12];
            if (!fields[3].equals("pvs-studio")) {
                int line = Math.max(Integer.parseInt(fields[2]), 1);
                w.addSourcePosition(new WarningPosition(fields[3], line, line, 1, 1, null));
                for (String additionalLine : StringUtils.split(embed, ", ")) {
                    int n = Integer.parseInt(additionalLine);
                    if (n != line) {
                        w.addSourcePosition(new WarningPosition(fields[3], n, n, 1, 1, null));
                    }
                }
            }
            if (!embed.isEmpty()) {
                w.message = StringUtils.removeEnd(w.message, String.format(" Check lines: %s.", embed));
            }
            if (!fields[13].isEmpty()) {
                w.cwe = Integer.parseInt(StringUtils.removeStart(fields[13], "CWE-"));
            }
            return w;
        } catch (RuntimeException e) {
            throw new IOException("Invalid raw log record: " + record, e);
        }
    }
}
