/*
 * Writes a warnings set as a report through the core output layer under the format name fullhtml.
 * write loads the native library, sets options with the output path and a CWE code mapping, starts
 * the report, writes each warning not marked as a false alarm, then finishes. Each warning is
 * copied field by field into the core warning type, with nullable fields replaced by defaults.
 */
package com.pelsatec.formats;

import com.pelsatec.core.OutputOptions;
import com.pelsatec.core.OutputReport;
import com.pelsatec.core.WarningPosition;
import com.pelsatec.runner.NativeLoader;
import com.pelsatec.warnings.NavigationInfo;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningsOutput;
import com.pelsatec.warnings.WarningsSet;

import java.io.BufferedWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HtmlOutput implements WarningsOutput {

    @Override
    @NotNull
    public String[] names() {
        return new String[] {"fullhtml"};
    }

    @Override
    @NotNull
    public String[] extensions() {
        return new String[] {"fullhtml"};
    }

    @Override
    public void write(
            @Nullable String outputPath, @NotNull WarningsSet warnings, @Nullable BufferedWriter writer) {
        if (outputPath == null) return;

        // Runs before any core output object is created.
        NativeLoader.load();

        OutputOptions options = new OutputOptions();
        options.setOutput(outputPath);
        options.setCodeMappings(new String[] {"CWE"});

        // start and finish bracket every write of this report.
        OutputReport outputReport = new OutputReport(options);
        outputReport.start();

        warnings
                .stream()
                .filter(warn -> warn.falseAlarm == null || !warn.falseAlarm)
                .forEach(warn -> outputReport.write(convertToCoreWarning(warn)));

        outputReport.finish();
    }

    public void write(@Nullable String projectPath, @NotNull WarningsSet warnings) {
        this.write(projectPath, warnings, null);
    }

    private com.pelsatec.core.Warning convertToCoreWarning(Warning warning) {
        com.pelsatec.core.Warning coreWarning = new com.pelsatec.core.Warning();
        coreWarning.setCode(warning.code);
        coreWarning.setMessage(warning.message);

        // One core position per warning position, kept in the same order and index.
        WarningPosition[] warningPositions = new WarningPosition[warning.positions.size()];
        for (int i = 0; i < warning.positions.size(); i++) {
            WarningPosition warningPosition = new WarningPosition();
            warningPosition.setFile(warning.positions.get(i).file);
            warningPosition.setLine(warning.positions.get(i).line);
            warningPosition.setColumn(warning.positions.get(i).column);
            warningPosition.setEndLine(warning.positions.get(i).endLine);
            warningPosition.setEndColumn(warning.positions.get(i).endColumn);

            // Navigation is optional; when null the core position gets none.
            NavigationInfo warnNavigationInfo = warning.positions.get(i).navigation;
            if (warnNavigationInfo != null) {
                com.pelsatec.core.NavigationInfo coreNavigationInfo = new com.pelsatec.core.NavigationInfo();
                coreNavigationInfo.setPreviousLine(warnNavigationInfo.previousLine);
                // Each line number is also stored as text through String.valueOf, e.g. 17 becomes
                // "17".
                coreNavigationInfo.setPreviousLineString(String.valueOf(warnNavigationInfo.previousLine));
                coreNavigationInfo.setCurrentLine(warnNavigationInfo.currentLine);
                coreNavigationInfo.setCurrentLineString(String.valueOf(warnNavigationInfo.currentLine));
                coreNavigationInfo.setNextLine(warnNavigationInfo.nextLine);
                coreNavigationInfo.setNextLineString(String.valueOf(warnNavigationInfo.nextLine));
                coreNavigationInfo.setColumns(warnNavigationInfo.columns);

                warningPosition.setNavigation(coreNavigationInfo);
            }

            warningPositions[i] = warningPosition;
        }

        coreWarning.setPositions(warningPositions);

        // A null stacktrace leaves the field unset, whereas null projects below become an empty
        // array.
        if (warning.stacktrace != null) {
            coreWarning.setStacktrace(warning.stacktrace.toArray(new String[warning.stacktrace.size()]));
        }

        coreWarning.setProjects(warning.projects != null ? warning.projects.toArray(new String[0]) : new String[0]);
        // A missing CWE becomes 0, and the level is written as its enum ordinal, so reordering
        // that enum changes the number written.
        coreWarning.setCwe(warning.cwe != null ? warning.cwe : 0);
        coreWarning.setLevel(warning.level.ordinal());
        // Boolean.TRUE.equals turns null into false without unboxing.
        coreWarning.setFavorite(Boolean.TRUE.equals(warning.favorite));
        coreWarning.setFalseAlarm(Boolean.TRUE.equals(warning.falseAlarm));

        return coreWarning;
    }
}
