/*
 * Reports progress, warnings and errors by printing to standard output, one line per event apart
 * from stack traces.
 */
package com.pelsatec.runner;

import com.google.common.base.Strings;
import com.pelsatec.warnings.RawJson;
import com.pelsatec.warnings.Warning;

import org.jetbrains.annotations.NotNull;

public class StdOutProgress extends AnalyzerProgress {
    public StdOutProgress() {}

    @Override
    public void progressModule(long percents, @NotNull String name) {
        // %3d pads the percentage to three characters, so 5 and core print "[  5%] Analyze module
        // core".
        System.out.printf("[%3d%%] Analyze module %s%n", percents, name);
    }

    @Override
    public void progressClass(long percents, @NotNull String name) {
        System.out.printf("[%3d%%] Analyze %s%n", percents, name);
    }

    @Override
    public void printAsRawJson(@NotNull Warning warning) {
        // Each warning becomes one line of JSON through the shared Gson instance of RawJson.
        System.out.println(RawJson.GSON.toJson(new RawJson(warning)));
    }

    @Override
    public void handleException(@NotNull Throwable exception, @NotNull String position, boolean showStackTrace) {
        System.out.println("Error: " + exception.getMessage());
        // The position line is skipped when position is null or empty.
        if (!Strings.isNullOrEmpty(position)) {
            System.out.println("at " + position);
        }
        if (showStackTrace) {
            exception.printStackTrace();
        }
    }
}
